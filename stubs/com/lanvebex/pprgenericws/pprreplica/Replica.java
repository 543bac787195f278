// Stand-in for the portal server's replica: models of classes and their instances.
package com.lanvebex.pprgenericws.pprreplica;

public class Replica {
    private final String name;
    private final ModelSet models = new ModelSet();

    public Replica(String name) {
        this.name = name;
    }

    public ModelSet getModels() {
        return models;
    }
}
