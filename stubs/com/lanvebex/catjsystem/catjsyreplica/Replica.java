// Stand-in for the portal server's search result: the uids of the objects found.
package com.lanvebex.catjsystem.catjsyreplica;

import com.lanvebex.PPRNBbase.uid.PortalUID;

import java.util.ArrayList;
import java.util.List;

public class Replica {
    private final List<PortalUID> objects = new ArrayList<>();

    public void add(PortalUID uid) {
        objects.add(uid);
    }

    public List<PortalUID> getObjects() {
        return objects;
    }
}
