// Stand-in for the portal server's holder of the identifiers of created objects.
package com.lanvebex.pprgenericws;

public class IdentifierArrayHolder {
    private Identifier[] value;

    public void setValue(Identifier[] value) {
        this.value = value;
    }
}
