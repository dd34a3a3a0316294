/*
 * Encrypts a hex string with AES/ECB/PKCS5Padding and Base64 DEFAULT, which appends a line break.
 * The test name says this matches how the update server sends it. AesCrypto.decrypt must return
 * the string under the same key, and an empty string rather than an exception under another key.
 */
package com.norvarel.framework.core.crypto;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class AesCryptoTest {

    @Test
    public void decryptsTheMd5AsTheUpdateServerSendsIt() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_MD5_AES_KEY".getBytes(), "AES"));
        String sent = Base64.encodeToString(cipher.doFinal("0c9669ec677a29edba9daea8a68227df".getBytes()), Base64.DEFAULT);

        assertEquals("0c9669ec677a29edba9daea8a68227df", AesCrypto.decrypt("YOUR_MD5_AES_KEY", sent));
        // A different key of the same 16-byte length must give "" instead of throwing.
        assertEquals("", AesCrypto.decrypt("ANOTHER_KEY_1234", sent));
    }
}
