// Stand-in for the portal server's settings: <section>.<key> is read from the Java system properties.
package com.lanvebex.catjsystem;

import com.lanvebex.catjsystem.catjsyenv.CATEnvironment;

public class CATSetting {
    public CATSetting(CATEnvironment env, boolean writable) {
    }

    public String getString(String section, String key, String defaultValue) {
        return System.getProperty(section + "." + key, defaultValue);
    }
}
