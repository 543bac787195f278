// Stand-in for the portal server's servlet base class: the host calls request() for each HTTP request.
package com.lanvebex.catjsystem;

import java.io.IOException;

public abstract class CATServlet {
    public abstract void request(String path, CATSession session, CATServletRequest request) throws IOException;
}
