/*
 * Encrypts a string with an RSA public key that is read from a PEM file in the app assets. It uses
 * PKCS#1 v1.5 padding and returns the ciphertext as Base64 without line breaks. The key text is
 * cached in a static field after the first read that gives a non-empty value. Empty input or any
 * failure yields an empty string instead of an exception.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    private static final String RSA = "RSA";
    private static final String sTransform = RSA + "/ECB/PKCS1Padding";
    // 公钥文件
    private static final String PUBLIC_PEM = "device_public.pem";
    /**
     * Holds the Base64 key body with the PEM header and footer lines removed. It stays empty after
     * a failed read, so the next call tries the asset again.
     */
    private static String cacheEncryptPublicKey;

    public static String encryptByPublic(Context context, String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        try {
            if (TextUtils.isEmpty(cacheEncryptPublicKey)) {
                cacheEncryptPublicKey = getPublicKeyFromAssets(context);
            }
            PublicKey publicKey = getPublicKeyFromX509(RSA, cacheEncryptPublicKey);
            Cipher cipher = Cipher.getInstance(sTransform);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // input.getBytes() uses the platform default charset. With PKCS#1 padding the input
            // may be at most the key length minus 11 bytes, for example 245 bytes for a 2048-bit
            // key. Longer input throws here, and the catch turns that into "".
            return Base64.encodeToString(cipher.doFinal(input.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String getPublicKeyFromAssets(Context context) {
        String publicKey = null;
        try (InputStreamReader inputStreamReader = new InputStreamReader(context.getResources().getAssets().open(PUBLIC_PEM));
             BufferedReader br = new BufferedReader(inputStreamReader)) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // Skips lines that start with '-', such as the BEGIN and END armor lines, and
                // joins the Base64 lines into one string.
                if (line.charAt(0) == '-') {
                    continue;
                } else {
                    sb.append(line);
                }
            }
            publicKey = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays null when the asset cannot be read.
        return publicKey;
    }

    private static PublicKey getPublicKeyFromX509(String algorithm, String bysKey) throws NoSuchAlgorithmException, Exception {
        // The text must be the DER SubjectPublicKeyInfo structure that X509EncodedKeySpec expects.
        byte[] decodedKey = Base64.decode(bysKey, Base64.DEFAULT);
        X509EncodedKeySpec x509 = new X509EncodedKeySpec(decodedKey);
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        return keyFactory.generatePublic(x509);
    }
}
