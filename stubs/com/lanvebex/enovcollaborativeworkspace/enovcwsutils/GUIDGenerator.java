// Stand-in for the portal server's generator of unique ids.
package com.lanvebex.enovcollaborativeworkspace.enovcwsutils;

import java.util.UUID;

public class GUIDGenerator {
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
