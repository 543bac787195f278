// Stand-in for the portal server's access to the workspace's document table.
package com.lanvebex.enovcollaborativeworkspace.enovcwsinterfaces;

public class PPRAccessFactory {
    private static final PPRAccess access = new PPRAccess();

    public static PPRAccess getAccess() {
        return access;
    }
}
