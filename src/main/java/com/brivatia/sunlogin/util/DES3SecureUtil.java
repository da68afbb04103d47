/*
 * Encrypts and decrypts strings with Triple-DES (DESede) and Base64-encodes the ciphertext. Each
 * call derives its key by appending additionKey to the caller's key string, hashing the result
 * with MD5.getMD5 and taking the first 24 bytes. The one-argument overloads use the fixed priKey
 * as the key string.
 */
package com.brivatia.sunlogin.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Function  DES3加密工具
 */

public class DES3SecureUtil {

    private static final String additionKey = "ENCRYPTION_KEY_PLACEHOLDER";
    private static final String priKey = "PRIVATE_KEY_PLACEHOLDER";
    private static final String Algorithm = "DESede";

    /**
     * Copies the first 24 bytes of the string returned by MD5.getMD5. If that string is shorter
     * than 24 bytes, the copy throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] build3DesKey(String keystr) {
        byte[] keys = (MD5.getMD5((keystr + additionKey).getBytes())).getBytes();
        int size = 24;
        byte[] key = new byte[size];

        for (int i = 0; i < size; i++) {
            key[i] = keys[i];
        }
        return key;
    }

    /**
     * Only the algorithm name is given, so the provider's default mode and padding apply.
     * getBytes() here and new String in decode3Des both use the platform default charset, so both
     * sides must share it.
     */
    public static String encode3Des(String key, String str) throws Exception {
        byte[] keybyte = build3DesKey(key);
        byte[] src = str.getBytes();
        SecretKey deskey = new SecretKeySpec(keybyte, Algorithm);
        Cipher c1 = Cipher.getInstance(Algorithm);
        c1.init(Cipher.ENCRYPT_MODE, deskey);
        return Base64.encodeToString(c1.doFinal(src),Base64.DEFAULT);
    }

    /**
     * Reverses encode3Des for the same key string, decoding the Base64 text before decrypting.
     */
    public static String decode3Des(String key, String str) throws Exception {

        byte[] keybyte = build3DesKey(key);
        byte[] src = Base64.decode(str,Base64.DEFAULT);
        SecretKey deskey = new SecretKeySpec(keybyte, Algorithm);
        Cipher c1 = Cipher.getInstance(Algorithm);
        c1.init(Cipher.DECRYPT_MODE, deskey);
        return new String((c1.doFinal(src)));

    }

    public static String encode3Des(String str) throws Exception {

        return encode3Des(priKey,str);
    }

    public static String decode3Des(String str) throws Exception {
        return decode3Des(priKey,str);
    }



}
