// Stand-in for the portal server's identifier of a created object.
package com.lanvebex.pprgenericws;

public class Identifier {
    private byte[] identifier;

    public void setIdentifier(byte[] identifier) {
        this.identifier = identifier;
    }
}
