// Stand-in for the portal server's session. There is no sign-in: the user is the one the host runs as.
package com.lanvebex.catjsystem;

import com.lanvebex.catjsystem.catjsyenv.CATEnvironment;

public class CATSession {
    private static final ThreadLocal<CATSession> current = new ThreadLocal<>();
    private final CATEnvironment env = new CATEnvironment();

    /** The session of the request being served on this thread. */
    public static CATSession getCurrentSession() {
        return current.get();
    }

    public void makeCurrent() {
        current.set(this);
    }

    public String getUserID() {
        return System.getProperty("user.name");
    }

    public CATEnvironment getEnv() {
        return env;
    }
}
