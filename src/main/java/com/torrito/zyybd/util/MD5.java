/*
 * Hashes bytes with MD5 and spells the 16-byte digest as 32 lowercase hex characters.
 */
package com.torrito.zyybd.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 返回小写的十六进制摘要
     */
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
            char[] str = new char[md.length * 2];
            int k = 0;
            for (byte b : md) {
                // High nibble first, then low; byte 0xA5 gives "a5". The shift widens the signed
                // byte with sign bits, and the 0x0f mask keeps only the nibble.
                str[k++] = HEX[(b >>> 4) & 0x0f];
                str[k++] = HEX[b & 0x0f];
            }
            return new String(str);
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked, so callers need not handle the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
