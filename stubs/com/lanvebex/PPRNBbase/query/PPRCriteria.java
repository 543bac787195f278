// Stand-in for the portal server's search criteria: WECs of a type about some uids.
package com.lanvebex.PPRNBbase.query;

public class PPRCriteria {
    private final String[] uids;
    private final String type;
    private final int mode;

    /** mode 2: about every one of the uids; another mode: about any of them. */
    public PPRCriteria(String[] uids, String type, int mode) {
        this.uids = uids;
        this.type = type;
        this.mode = mode;
    }

    public String[] getUids() {
        return uids;
    }

    public String getType() {
        return type;
    }

    public int getMode() {
        return mode;
    }
}
