// Stand-in for the portal server's replica model: a list of Instances.
package com.lanvebex.pprgenericws.pprreplica;

public class InstanceSet extends ItemList<Instance> {
}
