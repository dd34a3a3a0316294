/*
 * Decrypts Base64 text with AES in ECB mode using PKCS5 padding, with the key taken directly from
 * the seed string's bytes. Every failure is caught, so callers receive an empty string rather than
 * an exception.
 */
package com.norvarel.framework.core.crypto;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding
 */
public class AesCrypto {

    /**
     * 解密
     */
    public static String decrypt(String seed, String ciphertext) {
        byte[] result;
        try {
            Key key = createKey(seed);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // The seed's bytes must be 16, 24 or 32 long to form a valid AES key. Any other length
            // makes init throw, and the catch below turns that into an empty result.
            result = cipher.doFinal(Base64.decode(ciphertext, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        if (result == null) {
            result = new byte[0];
        }
        // Bytes are decoded with the platform default charset. trim also drops leading and
        // trailing control characters.
        return new String(result).trim();
    }

    private static Key createKey(String seed) throws Exception {
        try {
            return new SecretKeySpec(seed.getBytes(), "AES");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
