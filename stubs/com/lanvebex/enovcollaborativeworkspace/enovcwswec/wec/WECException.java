// Stand-in for the portal server's exception of the workspace store.
package com.lanvebex.enovcollaborativeworkspace.enovcwswec.wec;

public class WECException extends Exception {
}
