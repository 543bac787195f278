// Stand-in for the portal server's replica model: the instances of one class.
package com.lanvebex.pprgenericws.pprreplica;

public class Model {
    private final ClassDef classDef;
    private final InstanceSet instances = new InstanceSet();

    public Model(ClassDef classDef) {
        this.classDef = classDef;
    }

    public Instance createInstance() {
        Instance instance = new Instance(classDef);
        instances.add(instance);
        return instance;
    }

    public InstanceSet getInstances() {
        return instances;
    }
}
