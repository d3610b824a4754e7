/*
 * Checks the EX-Sign encryption by decrypting its Base64 output independently with standard JCE
 * AES/CBC/PKCS5Padding, using the 16-character secret as the AES-128 key and the 16-digit
 * timestamp as the IV, and confirms a short secret yields null.
 */
package com.selvolio.chainup.common;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The EX-Sign header: the token under AES/CBC with the 16-character secret and the 16-digit timestamp. */
@RunWith(RobolectricTestRunner.class)
public class AesEncryptorTest {

    @Test
    public void signatureCarriesTheToken() throws Exception {
        String token = "seed-token-0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
        String sign = AesEncryptor.getInstance().encrypt(token, "YOUR_SIGN_SECRET", "1700000000000000");
        // The 91-character token pads to 96 bytes under PKCS5, and 96 bytes encode to 128 Base64
        // characters.
        assertTrue(sign.length() >= 128);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Decrypts outside AesEncryptor, so a mismatch in key, IV, padding or encoding would show
        // as a failure here.
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_SIGN_SECRET".getBytes(), "AES"), new IvParameterSpec("1700000000000000".getBytes()));
        assertEquals(token, new String(c.doFinal(Base64.decode(sign, Base64.NO_WRAP)), "utf-8"));
        // A secret shorter than 16 characters is refused with null rather than an exception.
        assertNull(AesEncryptor.getInstance().encrypt(token, "short", "1700000000000000"));
    }
}
