/*
 * Computes MD5 digests of a file's contents or of a string's UTF-8 bytes, both rendered by toHex,
 * and yields null instead of an exception on any failure.
 */
package com.norvarel.framework.core.crypto;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 as 32 lower-case hex digits.
 */
public class FileHashUtil {

    /**
     * MD5 of the file's bytes, or null when it cannot be read.
     */
    public static String getFileMd5(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The file is digested in 8 KB chunks, so its size does not bound memory use.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    public static String getStringMd5(String text) {
        try {
            // A null text throws inside the try and so returns null.
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns the signed byte into 0 to 255, so -1 becomes "ff" rather
            // than a sign-extended value, and %02x pads 10 to "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
