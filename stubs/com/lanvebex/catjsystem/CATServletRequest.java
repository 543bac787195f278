// Stand-in for the portal server's request: wraps one HTTP exchange of the host.
package com.lanvebex.catjsystem;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CATServletRequest {
    private final HttpExchange exchange;
    boolean answered;

    CATServletRequest(HttpExchange exchange) {
        this.exchange = exchange;
    }

    public String getMethod() {
        return exchange.getRequestMethod();
    }

    /** The request's Content-Length, -1 without one. */
    public int getContentLength() {
        String length = exchange.getRequestHeaders().getFirst("Content-Length");
        return length == null ? -1 : Integer.parseInt(length);
    }

    public InputStream getInput() {
        return exchange.getRequestBody();
    }

    /** Sends status 200 with an answer of that length. */
    public void setContentLength(int length) throws IOException {
        exchange.sendResponseHeaders(200, length);
        answered = true;
    }

    public OutputStream getOutput() {
        return exchange.getResponseBody();
    }
}
