package com.baidu.superphone.utils;

import android.util.Base64;

/**
 * Base64 text on one line, as a data: URI needs it.
 */
public final class Base64Encoder {
    private Base64Encoder() {
    }

    public static String encode(byte[] data, int flags) {
        return Base64.encodeToString(data, flags | Base64.NO_WRAP);
    }
}
