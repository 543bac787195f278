// Stand-in for the portal server's exception of its services.
package com.lanvebex.catjwsinfra;

public class CATServiceException extends Exception {
    private final int code;

    public CATServiceException(int code, String message) {
        super(message);
        this.code = code;
    }
}
