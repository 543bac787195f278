// Stand-in for the portal server's servlet manager: the host that serves a servlet over HTTP on 127.0.0.1.
package com.lanvebex.catjsystem;

import com.lanvebex.catjwsinfra.CATServiceManager;
import com.lanvebex.pprgenericws.WorkspaceServicesImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class CATServletManager {
    private static int port;

    /** Arguments: the port (8080 without one, 0 for a free one) and the servlet's class name. */
    public static void main(String[] args) throws Exception {
        String className = args.length > 1 ? args[1] : "com.lanvebex.enovwebpublishservlet.ENOVWebPublish";
        CATServlet servlet = (CATServlet) Class.forName(className).getDeclaredConstructor().newInstance();
        CATServiceManager.getInstance().addService("WorkspaceServicesImpl", new WorkspaceServicesImpl());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
        port = server.getAddress().getPort();
        HttpHandler handler = exchange -> serve(servlet, exchange);
        server.createContext("/", handler);
        server.createContext("/" + servlet.getClass().getSimpleName(), handler);
        server.start();
        System.out.println("Serving " + className + " at " + getURI(null, servlet.getClass().getSimpleName()));
    }

    private static void serve(CATServlet servlet, HttpExchange exchange) throws IOException {
        CATSession session = new CATSession();
        session.makeCurrent();
        CATServletRequest request = new CATServletRequest(exchange);
        try {
            servlet.request(exchange.getRequestURI().getPath(), session, request);
            if (!request.answered) exchange.sendResponseHeaders(200, -1);
        } catch (Exception e) {
            e.printStackTrace();
            if (!request.answered) exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The host's own base address followed by path. */
    public static String getURI(CATSession session, String path) {
        return "http://127.0.0.1:" + port + "/" + path;
    }
}
