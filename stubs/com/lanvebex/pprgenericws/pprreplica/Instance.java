// Stand-in for the portal server's replica model: the values of one object.
package com.lanvebex.pprgenericws.pprreplica;

import java.util.HashMap;
import java.util.Map;

public class Instance {
    private final ClassDef classDef;
    private final Map<String, Object> values = new HashMap<>();

    Instance(ClassDef classDef) {
        this.classDef = classDef;
    }

    public void setValue(String attribute, Object value) {
        values.put(attribute, value);
    }

    public Object getValue(String attribute) {
        return values.get(attribute);
    }

    public ClassDef getClassDef() {
        return classDef;
    }
}
