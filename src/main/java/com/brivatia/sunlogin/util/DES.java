/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, and Base64-encodes the
 * ciphertext. The constructor derives the key once from a fixed string. On API 24+ it uses PBKDF2
 * with HMAC-SHA1 (1000 iterations, 64-bit output); on older releases it uses a KeyGenerator seeded
 * through SHA1PRNG. A BadPaddingException in either direction clears a named preferences file, and
 * every failure returns "".
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DES {

    private final Context m_context;
    /**
     * Stays null if setKey fails, and then every Cipher.init throws, which the public methods log
     * before returning "".
     */
    private Key key;

    public DES(Context context) {
        m_context = context;
        setKey("ENCRYPTION_KEY_PLACEHOLDER");
    }

    public void setKey(String strKey) {
        try {
            // A 64-bit PBKDF2 output gives 8 bytes, the length SecretKeySpec receives as the DES
            // key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                SecureRandom secureRandom = new SecureRandom();
                byte[] salt = new byte[8];
                PBEKeySpec pbeKeySpec = new PBEKeySpec(strKey.toCharArray(), salt, 1000, 64);
                SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                SecretKey tmpKey = factory.generateSecret(pbeKeySpec);
                byte[] rawBytes = tmpKey.getEncoded();
                key = new SecretKeySpec(rawBytes, "DES");
            } else {
                // The generator is seeded before its first use, so the key it produces depends on
                // strKey.
                SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
                sr.setSeed(strKey.getBytes());
                KeyGenerator kGen = KeyGenerator.getInstance("DES");
                kGen.init(sr);
                key = kGen.generateKey();
            }
        } catch (Exception e) {
            Log.e("DES", "Error setKey in DES.java" + " Cause:: " + e);
        }
    }

    /**
     * Output uses Base64 flag 0 (DEFAULT), which breaks lines and ends with a newline. Callers get
     * "" on any failure, with no exception.
     */
    public String getEncString(String str) {
        try {
            byte[] utf8 = str.getBytes(StandardCharsets.UTF_8);
            byte[] enc = getEncCode(utf8);
            return Base64.encodeToString(enc, 0, enc.length, 0);
        } catch (BadPaddingException e) {
            CleanConfig();
        } catch (Exception e) {
            Log.e("DES", "Exception in getEncString: " + e);
        }

        return "";
    }

    /**
     * Expects the Base64 text produced by getEncString. Invalid Base64 throws
     * IllegalArgumentException, which is logged and turned into "".
     */
    public String getDecString(String str) {
        try {
            byte[] dec = Base64.decode(str, 0);
            byte[] utf8 = getDecCode(dec);
            return new String(utf8, StandardCharsets.UTF_8);
        } catch (BadPaddingException e) {
            CleanConfig();
        } catch (Exception e) {
            Log.e("DES", "Exception in getDecString: " + e);
        }

        return "";
    }

    private byte[] getEncCode(byte[] code) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {
        // A new Cipher is created for each call, so calls share no cipher state.
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, key);
        return c.doFinal(code);
    }

    private byte[] getDecCode(byte[] code) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, key);
        return c.doFinal(code);
    }

    /**
     * 对应android4.2的bug，抓取异常，然后清除掉登录信息
     */
    private void CleanConfig() {
        Log.w("DES", "Got bad padding exception in android 4.2 and above, so clean config");
        // Removes every entry in that preferences file; commit writes the change synchronously
        // before returning.
        SharedPreferences preferences = m_context.getSharedPreferences("__ORAY_!@#328x8xed3__", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            editor.clear();
            editor.commit();
        }
    }
}
