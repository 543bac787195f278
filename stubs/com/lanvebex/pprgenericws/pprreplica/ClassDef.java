// Stand-in for the portal server's replica model: a class and its attributes.
package com.lanvebex.pprgenericws.pprreplica;

public class ClassDef {
    private final String className;
    private final AttributeDefList attributes = new AttributeDefList();

    public ClassDef(String className) {
        this.className = className;
    }

    public AttributeDefList getAttributes() {
        return attributes;
    }

    public String getClassName() {
        return className;
    }
}
