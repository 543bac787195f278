// Stand-in for the portal server's environment of a session: the settings are read through CATSetting.
package com.lanvebex.catjsystem.catjsyenv;

public class CATEnvironment {
}
