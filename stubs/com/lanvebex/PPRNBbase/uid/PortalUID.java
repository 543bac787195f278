// Stand-in for the portal server's object uid, written UID/<portal>/<server>/<id>?<name>=<value>&...
package com.lanvebex.PPRNBbase.uid;

import com.lanvebex.PPRNBbase.utils.EncodeDecodeString;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class PortalUID {
    private final String portal;
    private final String server;
    private final String id;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    private PortalUID(String portal, String server, String id) {
        this.portal = portal;
        this.server = server;
        this.id = id;
    }

    /** The type is not part of the uid's text. */
    public static PortalUID getPortalUID(String portal, String server, String id, String type) {
        return new PortalUID(portal, server, id);
    }

    /** Reads back what toString writes. */
    public static PortalUID getPortalUID(String text) {
        String[] parts = text.split("/", 4);
        String[] idAndParameters = parts[3].split("\\?", 2);
        PortalUID uid = new PortalUID(parts[1], parts[2], EncodeDecodeString.decode(idAndParameters[0]));
        if (idAndParameters.length > 1) {
            for (String parameter : idAndParameters[1].split("&")) {
                String[] pair = parameter.split("=", 2);
                uid.addParameter(EncodeDecodeString.decode(pair[0]), EncodeDecodeString.decode(pair[1]));
            }
        }
        return uid;
    }

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    public String toString() {
        StringBuilder text = new StringBuilder("UID/").append(portal).append('/').append(server).append('/').append(encode(id));
        char separator = '?';
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            text.append(separator).append(encode(parameter.getKey())).append('=').append(encode(parameter.getValue()));
            separator = '&';
        }
        return text.toString();
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    public boolean equals(Object other) {
        return other instanceof PortalUID && toString().equals(other.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }
}
