// Stand-in for the portal server's replica model: an attribute of a class.
package com.lanvebex.pprgenericws.pprreplica;

public class AttributeDef {
    private final String attributeName;
    private final AttributeType type;

    public AttributeDef(String attributeName, AttributeType type) {
        this.attributeName = attributeName;
        this.type = type;
    }

    public String getAttributeName() {
        return attributeName;
    }
}
