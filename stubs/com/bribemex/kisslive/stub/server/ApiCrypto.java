// Stand-in for the app's REST backend: the wire encoding (DES, Base64, hex, MD5 sign) as the app's interceptor applies it.
package com.bribemex.kisslive.stub.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request: JSON bytes -> Base64 (line-wrapped or not) -> DES/ECB/PKCS5Padding (key = first 8 chars
 * of the token or of the fixed app key, UTF-8) -> hex, sent as form field "n".
 * Sign: MD5 hex of n + "&" + t + "&" + key (the whole key, not cut to 8).
 * Reply: options = hex of DES(JSON UTF-8 bytes), same key, no Base64.
 * Account fields ("phone;password", "email;password"): DES/ECB/PKCS5Padding with the fixed app key,
 * then plain Base64.
 */
final class ApiCrypto {
    /** The app's fixed pre-login key, as the code names it. */
    static final String APP_KEY = "YOUR_KEY";

    private ApiCrypto() {
    }

    static byte[] des(int mode, String key, byte[] data) {
        try {
            byte[] k = key.substring(0, 8).getBytes(StandardCharsets.UTF_8);
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(k, "DES"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException("des: " + e.getMessage(), e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
        }
        return sb.toString().toUpperCase();
    }

    static byte[] unhex(String s) {
        if (s.length() % 2 != 0) throw new IllegalArgumentException("odd hex");
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16), lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("bad hex");
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))).toLowerCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Field n of a request: hex -> DES decrypt -> Base64 decode -> JSON text. */
    static String openRequest(String n, String key) {
        byte[] b64 = des(Cipher.DECRYPT_MODE, key, unhex(n));
        return new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
    }

    /** The app's side of a request, for tests and tools that speak the protocol. */
    static String sealRequest(String json, String key) {
        byte[] b64 = Base64.getMimeEncoder().encode(json.getBytes(StandardCharsets.UTF_8));
        return hex(des(Cipher.ENCRYPT_MODE, key, b64));
    }

    static String sealReply(String json, String key) {
        return hex(des(Cipher.ENCRYPT_MODE, key, json.getBytes(StandardCharsets.UTF_8)));
    }

    static String openReply(String hex, String key) {
        return new String(des(Cipher.DECRYPT_MODE, key, unhex(hex)), StandardCharsets.UTF_8);
    }

    static String sign(String n, String t, String key) {
        return md5(n + "&" + t + "&" + key);
    }

    /** Decodes an account field: Base64 -> DES with the app key -> "id;password". */
    static String[] openAccount(String account) {
        String plain = new String(des(Cipher.DECRYPT_MODE, APP_KEY, Base64.getMimeDecoder().decode(account)),
                StandardCharsets.UTF_8);
        int i = plain.indexOf(';');
        if (i < 0) throw new IllegalArgumentException("account");
        return new String[]{plain.substring(0, i), plain.substring(i + 1)};
    }

    static String sealAccount(String id, String pwd) {
        return Base64.getEncoder().encodeToString(
                des(Cipher.ENCRYPT_MODE, APP_KEY, (id + ";" + pwd).getBytes(StandardCharsets.UTF_8)));
    }
}
