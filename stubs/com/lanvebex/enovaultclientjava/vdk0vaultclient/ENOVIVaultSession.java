// Stand-in for the portal server's vault session. The vault is the folder named by the system property
// vault.folder (<java.io.tmpdir>/vault without one), a subfolder for each vault name.
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import java.io.File;

public class ENOVIVaultSession {
    public ENOVIVaultUserSession getUserSession(String vaultName, byte[] token) {
        String folder = System.getProperty("vault.folder", new File(System.getProperty("java.io.tmpdir"), "vault").getPath());
        return new ENOVIVaultUserSession(new File(folder, vaultName));
    }

    /** What the user session did not commit is dropped. */
    public void endUserSession(ENOVIVaultUserSession session) {
        session.documents.clear();
    }
}
