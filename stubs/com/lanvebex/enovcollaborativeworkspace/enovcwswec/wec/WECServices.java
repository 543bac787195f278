// Stand-in for the portal server's workspace store, held in the host process's memory.
package com.lanvebex.enovcollaborativeworkspace.enovcwswec.wec;

import com.lanvebex.PPRNBbase.uid.PortalUID;
import com.lanvebex.catjsystem.CATSession;
import com.lanvebex.enovcollaborativeworkspace.enovcwsutils.GUIDGenerator;

import java.util.LinkedHashMap;
import java.util.Map;

public class WECServices {
    static final Map<PortalUID, WEC> store = new LinkedHashMap<>();

    public static PortalUID saveAndBookmarkWEC(CATSession session, WEC wec) throws WECException {
        PortalUID uid = PortalUID.getPortalUID("Workspace", "default", GUIDGenerator.generate(), wec.type);
        synchronized (store) {
            store.put(uid, wec);
        }
        return uid;
    }

    /** The stored WEC, or null for a uid that is not held. */
    public static WEC restoreWEC(CATSession session, PortalUID uid) throws WECException {
        synchronized (store) {
            return store.get(uid);
        }
    }
}
