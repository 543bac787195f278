// Stand-in for the portal server's workspace object (WEC): its results and specifications are stored as given.
package com.lanvebex.enovcollaborativeworkspace.enovcwswec.wec;

import com.lanvebex.catjsystem.CATSession;

public class WEC {
    final String type;
    String[] metadata;
    private String name;
    private String description;
    private byte[] results;
    private byte[] specifications;

    public WEC(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setResults(CATSession session, byte[] results) {
        this.results = results;
    }

    public byte[] getResults(CATSession session) {
        return results;
    }

    public void setSpecifications(CATSession session, byte[] specifications) {
        this.specifications = specifications;
    }

    public byte[] getSpecifications(CATSession session) {
        return specifications;
    }

    /** The uids of the objects it is about. */
    public void setMetadata(String[] uids) {
        this.metadata = uids;
    }
}
