package com.brivatia.sunlogin.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import java.nio.charset.Charset;
import java.security.SecureRandom;

/**
 * String helpers: resources, random strings, colored spans and hex decoding.
 */
public class StringUtils {
    private static final String TAG = "StringUtils";
    private static final String RANDOM_CHARS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random string of letters and digits of the given length.
     */
    public static String getRandom(int length) {
        StringBuilder sb = new StringBuilder(Math.max(0, length));
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Resource string from the application context; "" when there is no context or no such id.
     */
    public static String getString(int resId) {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return "";
        }
        try {
            return context.getString(resId);
        } catch (Exception e) {
            LogUtil.i(TAG, "getString fail, id: " + resId);
            return "";
        }
    }

    /**
     * The strings of all ids joined together in order.
     */
    public static String getString(int[] resIds) {
        if (resIds == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int resId : resIds) {
            sb.append(getString(resId));
        }
        return sb.toString();
    }

    /**
     * Colors text[start, end) with the color resource. Out-of-range bounds leave the text plain.
     */
    public static Spannable makeColorSpannable(String text, int start, int end, int colorRes, Context context) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (context == null || start < 0 || end > spannable.length() || start >= end) {
            return spannable;
        }
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Decodes a hex string of UTF-16LE bytes, e.g. "41004200" -> "AB". Input that is not an even
     * run of hex digits is returned as it is.
     */
    public static String hexUTF16LE2String(String hex) {
        return decodeHex(hex, Charset.forName("UTF-16LE"));
    }

    /**
     * Decodes a hex string of UTF-8 bytes, e.g. "e4bda0" -> "你". Input that is not an even run of
     * hex digits is returned as it is.
     */
    public static String hexUTF82String(String hex) {
        return decodeHex(hex, Charset.forName("UTF-8"));
    }

    private static String decodeHex(String hex, Charset charset) {
        byte[] bytes = hexToBytes(hex);
        if (bytes == null) {
            return hex;
        }
        return new String(bytes, charset);
    }

    private static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        String s = hex.trim();
        if (s.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
