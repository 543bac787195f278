// Stand-in for the portal server's vault document: what is written to it until close is committed as its file.
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ENOVIVaultDocument {
    final File file;
    byte[] content = new byte[0];
    private ByteArrayOutputStream written;

    ENOVIVaultDocument(File file) {
        this.file = file;
    }

    public void openWrite(int offset, boolean truncate) {
        written = new ByteArrayOutputStream();
    }

    public void write(byte[] data) throws IOException {
        written.write(data);
    }

    public void close() {
        content = written.toByteArray();
    }

    public int getSize() {
        return content.length;
    }

    public byte[] getURL() {
        return file.toURI().toString().getBytes(StandardCharsets.UTF_8);
    }
}
