// Stand-in for the portal server's document table of the workspace, held in the host's memory.
package com.lanvebex.enovcollaborativeworkspace.enovcwsinterfaces;

import java.util.LinkedHashMap;
import java.util.Map;

public class PPRAccess {
    private final Map<String, String[]> documents = new LinkedHashMap<>();

    /** Files a document under its owner. */
    public void CreateDoc(String token, String name, String url, String workspaceId, String owner, String checkState, String type) {
        file(token, owner, name, url, checkState, type);
    }

    /** Files a document in the folder of that type. */
    public void CreateDocDefaultUserFolder(String token, String name, String url, String folderType, String owner, String checkState, String type) {
        file(token, folderType, name, url, checkState, type);
    }

    private synchronized void file(String token, String folder, String name, String url, String checkState, String type) {
        documents.put(token, new String[] {folder, name, url, checkState, type});
        System.out.println("Document filed in " + folder + " : " + name + " " + url + " " + token);
    }
}
