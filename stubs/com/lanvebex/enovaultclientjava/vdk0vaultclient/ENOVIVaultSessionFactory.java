// Stand-in for the portal server's vault client: opens sessions on a vault held in a local folder.
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

public class ENOVIVaultSessionFactory {
    public static String getDefaultAliasName() {
        return "DefaultVault";
    }

    public static ENOVIVaultSession getVaultSession(String vaultToken, String ssoToken, String sessionToken,
            int multiUserMode, boolean createNewSession) {
        return new ENOVIVaultSession();
    }
}
