/*
 * Hashes the UTF-8 bytes of a string with SHA-1 and returns the 40-character hex string.
 */
package com.cyrarix.qianxun.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {

    /**
     * @return 小写十六进制的 SHA1
     */
    public static String SHA1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x pads each byte to two digits and prints a negative byte as its unsigned
                // value, so -1 becomes ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must offer SHA-1, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
