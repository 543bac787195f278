// Stand-in for the portal server's search of the workspace store.
package com.lanvebex.enovcollaborativeworkspace.enovcwswec.wec;

import com.lanvebex.PPRNBbase.query.PPRCriteria;
import com.lanvebex.PPRNBbase.uid.PortalUID;
import com.lanvebex.catjsystem.CATSession;
import com.lanvebex.catjsystem.catjsyreplica.Replica;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class WECQueries {
    public static PPRCriteria computeCriteria(String[] uids, String wecType, int mode) {
        return new PPRCriteria(uids, wecType, mode);
    }

    /** Mode 2: the WECs about every uid. Another mode: a hit for each uid that a WEC is about. */
    public static Replica performSearch(CATSession session, PPRCriteria criteria) throws WECException {
        Replica found = new Replica();
        List<String> queried = Arrays.asList(criteria.getUids());
        synchronized (WECServices.store) {
            for (Map.Entry<PortalUID, WEC> entry : WECServices.store.entrySet()) {
                WEC wec = entry.getValue();
                if (!wec.type.equals(criteria.getType()) || wec.metadata == null) continue;
                List<String> about = Arrays.asList(wec.metadata);
                if (criteria.getMode() == 2) {
                    if (about.containsAll(queried)) found.add(entry.getKey());
                } else {
                    for (String uid : queried) if (about.contains(uid)) found.add(entry.getKey());
                }
            }
        }
        return found;
    }

    public static PortalUID[] extractWECUidsFromReplica(CATSession session, Replica replica) {
        return replica.getObjects().toArray(new PortalUID[0]);
    }
}
