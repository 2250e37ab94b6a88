package com.bribemex.kisslive.net.util;

/**
 * Encrypts the account field ("phone;password") of login, register and password reset with the
 * fixed app key, the same DES that the request bodies use before login.
 */
public class SecretUtil {

    private static final String APP_KEY = "YOUR_KEY";

    public static byte[] encryptMode(byte[] src) {
        return EncryptDES.getInstance(APP_KEY.substring(0, 8)).encryptor(src);
    }
}
