// Stand-in for the portal server's workspace service. Sign-in is not rebuilt: a login opens a session for the user.
package com.lanvebex.pprgenericws;

import com.lanvebex.catjwsinfra.SessionToken;
import com.lanvebex.catjwsinfra.SessionTokenHolder;
import com.lanvebex.enovcollaborativeworkspace.enovcwsutils.GUIDGenerator;
import com.lanvebex.pprgenericws.pprreplica.Replica;

public class WorkspaceServicesImpl implements IPPRGenericServices {
    public void sessionLogin(UserNamePassword user, Replica replica, SessionTokenHolder holder) {
        holder.value = new SessionToken(GUIDGenerator.generate());
        System.out.println("Session " + holder.value.getSessionId() + " opened for " + user.getUserName());
    }
}
