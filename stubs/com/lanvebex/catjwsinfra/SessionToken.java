// Stand-in for the portal server's token of a workspace session.
package com.lanvebex.catjwsinfra;

public class SessionToken {
    private final String sessionId;

    public SessionToken(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
