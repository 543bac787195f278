// Stand-in for the portal server's vault user session: what it commits is a file in its vault's folder.
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import com.lanvebex.enovcollaborativeworkspace.enovcwsutils.GUIDGenerator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ENOVIVaultUserSession {
    private final File folder;
    final List<ENOVIVaultDocument> documents = new ArrayList<>();

    ENOVIVaultUserSession(File folder) {
        this.folder = folder;
    }

    public ENOVIVaultDocument createDocument(String name, String description, String type,
            String originalFullName, String originalPathKey, String originalHostKey) {
        ENOVIVaultDocument document = new ENOVIVaultDocument(new File(folder, GUIDGenerator.generate() + "_" + name));
        documents.add(document);
        return document;
    }

    public void prepare() throws IOException {
        Files.createDirectories(folder.toPath());
    }

    public void commit() throws IOException {
        for (ENOVIVaultDocument document : documents) Files.write(document.file.toPath(), document.content);
        documents.clear();
    }
}
