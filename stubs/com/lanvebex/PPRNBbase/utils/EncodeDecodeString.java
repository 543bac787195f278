// Stand-in for the portal server's URL decoding helper.
package com.lanvebex.PPRNBbase.utils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class EncodeDecodeString {
    public static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
