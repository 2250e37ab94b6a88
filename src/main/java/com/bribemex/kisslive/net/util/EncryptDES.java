package com.bribemex.kisslive.net.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) keyed with the 8 characters handed to getInstance; the request body and
 * the response options of every API call go through it.
 */
public class EncryptDES {

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private final SecretKey key;

    private EncryptDES(String key) {
        try {
            this.key = SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalArgumentException("bad DES key", e);
        }
    }

    public static EncryptDES getInstance(String key) {
        return new EncryptDES(key);
    }

    public byte[] encryptor(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    /**
     * Decrypts to UTF-8 text; bytes that are no DES block of this key throw IllegalStateException.
     */
    public String decryptor(byte[] data) {
        return new String(run(Cipher.DECRYPT_MODE, data), StandardCharsets.UTF_8);
    }

    private byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException("DES failed", e);
        }
    }
}
