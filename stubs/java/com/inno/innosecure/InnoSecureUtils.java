// Stand-in for the Inno payload-encryption SDK (com.inno.innosecure), which no registry serves.
// secureSo encrypts the text with AES/ECB/PKCS5Padding under the md5 (16 bytes) of the package
// name, so a back end that knows the package can read it.
package com.inno.innosecure;

import android.content.Context;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class InnoSecureUtils {

    public static byte[] secureSo(Context context, String text, String packageName) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(packageName.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(text.getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
