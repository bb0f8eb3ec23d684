package com.uzmap.pkg.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Null and zero length both count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Base64 of the UTF-8 bytes of the text, without line wrap.
     */
    public static String encode(String text) {
        // Text must not be null. NO_WRAP leaves out the line breaks Base64 adds by default.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

}
