// Stand-in for the portal server's decoder of request bodies: they come gzip-compressed (deflate is Huffman-coded).
package com.lanvebex.enovtranslationservices.comp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class HuffmanDecoder {
    public String decodeString(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
