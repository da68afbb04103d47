package com.brivatia.sunlogin.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class MD5 {
    /**
     * Returns the 32-character lowercase hex MD5 of data, or null if the digest cannot be
     * computed.
     */
    public static String getMD5(byte[] data) {
        String result = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            byte[] hash = digest.digest();
            char[] hex = new char[32];

            for (int i = 0; i < 16; ++i) {
                byte b = hash[i];
                // The byte widens to a sign-extended int, so the mask keeps each nibble in 0..15;
                // byte -85 (0xab) gives 'a' then 'b'.
                hex[i * 2] = digits[b >>> 4 & 15];
                hex[i * 2 + 1] = digits[b & 15];
            }

            result = new String(hex);
        } catch (Exception ignored) {
            // failure yields null
        }

        return result;
    }

    public static String string2Md5(String str) {
        // Null or empty input returns "" rather than a hash. Other strings are encoded with the
        // platform default charset.
        return !TextUtils.isEmpty(str) ? getMD5(str.getBytes()) : "";
    }

    public static String md5sum(String filename) {
        return md5sum(new File(filename));
    }

    /**
     * Streams the file in 1 KiB chunks so large files are never held in memory whole. Returns null
     * if it cannot be read, and the stream is closed in every case.
     */
    public static String md5sum(File file) {
        FileInputStream in = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[1024];

            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }

            return byte2HexString(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    private static String byte2HexString(byte[] bytes) {
        char[] str = new char[bytes.length * 2];
        int k = 0;

        for (int i = 0; i < bytes.length; ++i) {
            byte byte0 = bytes[i];
            str[k++] = digits[byte0 >>> 4 & 15];
            str[k++] = digits[byte0 & 15];
        }

        return new String(str);
    }

    public static final char[] digits = "0123456789abcdef".toCharArray();

}
