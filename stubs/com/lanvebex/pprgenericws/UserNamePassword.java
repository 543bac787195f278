// Stand-in for the portal server's login credentials.
package com.lanvebex.pprgenericws;

public class UserNamePassword {
    private final String userName;
    private final String password;

    public UserNamePassword(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }
}
