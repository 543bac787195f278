// Stand-in for the portal server's workspace service; WorkspaceServicesImpl implements it.
package com.lanvebex.pprgenericws;

import com.lanvebex.catjwsinfra.SessionTokenHolder;
import com.lanvebex.pprgenericws.pprreplica.Replica;

public interface IPPRGenericServices {
    void sessionLogin(UserNamePassword user, Replica replica, SessionTokenHolder holder);
}
