/*
 * Decodes a Base64 string with the default flags and reads the bytes as UTF-8 text.
 */
package com.torrito.zyybd.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64解码
 */
public class Base64Utils {

    public static String decodeToString(String str) {
        byte[] bytes = Base64.decode(str, Base64.DEFAULT);
        return new String(bytes, Charset.forName("UTF-8"));
    }
}
