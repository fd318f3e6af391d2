/*
 * Converts a pjsua pj_str_t to a Java String, returning "" for null, empty or unreadable input.
 */
package com.norlara.api.sip.pjsip;

import com.norlara.api.sip.Log;

import org.pjsip.pjsua.pj_str_t;

/**
 * pjsip utility class
 */
public class Utils {
    private static final String THIS_FILE = "pjsip.Utils";

    /**
     * The length is clamped to the characters available; e.g. slen 10 with pointer text "abc"
     * yields "abc".
     */
    public static String pjStrToString(pj_str_t pjstr) {
        if (pjstr != null) {
            try {
                int len = (int) pjstr.getSlen();
                if (len > 0 && pjstr.getPtr() != null) {
                    if (pjstr.getPtr().length() < len) {
                        len = pjstr.getPtr().length();
                    }
                    if (len > 0) {
                        return pjstr.getPtr().substring(0, len);
                    }
                }
            } catch (StringIndexOutOfBoundsException e) {
                Log.e(THIS_FILE, "Impossible to retrieve string from pjsip ", e);
            }
        }
        return "";
    }
}
