// Stand-in for the portal server's registry of services; the host registers them at its start.
package com.lanvebex.catjwsinfra;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CATServiceManager {
    private static final CATServiceManager instance = new CATServiceManager();
    private final Map<String, Object> services = new ConcurrentHashMap<>();

    public static CATServiceManager getInstance() {
        return instance;
    }

    public void addService(String name, Object service) {
        services.put(name, service);
    }

    public Object findService(String name) throws CATServiceException {
        Object service = services.get(name);
        if (service == null) throw new CATServiceException(1, "Unknown service : " + name);
        return service;
    }
}
