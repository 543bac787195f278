// Stand-in for the portal server's replica model: a list of Models.
package com.lanvebex.pprgenericws.pprreplica;

public class ModelSet extends ItemList<Model> {
}
