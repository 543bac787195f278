// Stand-in for the portal server's replica model: the types of attributes.
package com.lanvebex.pprgenericws.pprreplica;

public enum AttributeType {
    String, Binary
}
