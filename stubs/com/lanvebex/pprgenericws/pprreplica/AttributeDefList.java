// Stand-in for the portal server's replica model: a list of AttributeDefs.
package com.lanvebex.pprgenericws.pprreplica;

public class AttributeDefList extends ItemList<AttributeDef> {
}
