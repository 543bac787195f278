// Stand-in for the portal server's map of attribute values.
package com.lanvebex.enovfederationaccess.enovfedeutils;

import java.util.HashMap;

public class ENOVMap extends HashMap<String, Object> {
}
