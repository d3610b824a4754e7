package com.selvolio.chainup.common;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {
    
    private static AesEncryptor instance;
    
    private AesEncryptor() {
    }
    
    /**
     * Creates the shared instance on first call; the class keeps no state between calls, so every
     * caller uses the same object.
     */
    public static AesEncryptor getInstance() {
        if (instance == null) {
            instance = new AesEncryptor();
        }
        return instance;
    }
    
    /**
     * Returns null, not an exception, when the secret is null or not exactly 16 characters. The IV
     * string is used as raw bytes; HttpClientManager passes a 16-digit timestamp, e.g.
     * 1700000000000000.
     */
    public String encrypt(String dataToEncrypt, String secret, String IV) throws Exception {
        if (secret == null) {
            return null;
        }
        if (secret.length() != 16) {
            return null;
        }
        // Get a cipher object.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Create a key specification based on the secret string.
        byte[] secretByteAry = secret.getBytes();
        SecretKeySpec secretKeySpec = new SecretKeySpec(secretByteAry, "AES");
        // Create an initialization vector.
        IvParameterSpec ivParameterSpec = new IvParameterSpec(IV.getBytes());
        // Initialize the cipher for encryption.
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
        // Get the bytes of the string to encrypt.
        byte[] dataToEncryptByteAry = dataToEncrypt.getBytes("utf-8");
        // Encrypt the data.
        byte[] encryptedData = cipher.doFinal(dataToEncryptByteAry);
        // Return the encrypted bytes as a string.
        return Base64Utils.encode(encryptedData);
    }
}
