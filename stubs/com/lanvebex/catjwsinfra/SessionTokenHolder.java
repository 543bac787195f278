// Stand-in for the portal server's holder of the token that a login hands back.
package com.lanvebex.catjwsinfra;

public class SessionTokenHolder {
    public SessionToken value;

    public SessionToken getValue() {
        return value;
    }
}
