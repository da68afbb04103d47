package com.brivatia.sunlogin.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getPublicKeyNormal(){
        return "PLACEHOLDER_KEY_";
    }

    public static String encrypt(String content, String publicKey) throws Exception {
        if (publicKey.length() >= 16 && !TextUtils.isEmpty(content)) {
            String publicTrimKey = publicKey.substring(0, 16);
            byte[] keyBytes = publicTrimKey.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(publicTrimKey.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            byte[] encrypted = cipher.doFinal(content.getBytes());
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } else {
            return "";
        }
    }

    public static String getRandomPublicKey(String seed) {
        String md5Result =MD5.string2Md5(randomHex() + seed);
        if(!TextUtils.isEmpty(md5Result)){
            if(md5Result.length()>16){
                return md5Result.substring(0,16);
            }
        }
        return md5Result;
    }

    private static String randomHex() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

}
