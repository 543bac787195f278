// Stand-in for the portal server's Base64 helper.
package com.lanvebex.catjsystem.catjsysso;

import java.util.Base64;

public class CATBase64Utils {
    /** MIME decoding, so that line breaks in the XML pass. */
    public static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
