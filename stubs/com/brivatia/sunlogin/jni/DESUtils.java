// Java stand-in for the native engine's DES helper (not available): DES encryption is done with
// javax.crypto. The callers pass no key, so the engine's key is this install's own: a DES key
// made once with KeyGenerator and kept in the engine config (ConfigUtils "deskey"), so the same
// password always encrypts to the same text on this install.
package com.brivatia.sunlogin.jni;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.brivatia.sunlogin.util.ConfigUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DESUtils {

    private static final String TAG = "DESUtils";
    private static final String KEY_CONFIG = "deskey";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static volatile DESUtils sInstance;

    private SecretKey mKey;

    public static DESUtils getInstance() {
        if (sInstance == null) {
            synchronized (DESUtils.class) {
                if (sInstance == null) {
                    sInstance = new DESUtils();
                }
            }
        }
        return sInstance;
    }

    private DESUtils() {
    }

    /**
     * Encrypts the UTF-8 text with DES and returns it Base64 encoded (no line breaks). Empty text
     * stays empty; "" is returned if encryption fails.
     */
    public String encryptDES(String text) {
        if (TextUtils.isEmpty(text)) {
            return text == null ? "" : text;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key());
            byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "encryptDES failed", e);
            return "";
        }
    }

    private synchronized SecretKey key() throws GeneralSecurityException {
        if (mKey != null) {
            return mKey;
        }
        String saved = "";
        try {
            saved = ConfigUtils.getConfig(KEY_CONFIG);
        } catch (RuntimeException e) {
            Log.w(TAG, "config not readable, key kept in memory only", e);
        }
        if (!TextUtils.isEmpty(saved)) {
            byte[] raw = Base64.decode(saved, Base64.NO_WRAP);
            if (raw.length == 8) {
                mKey = new SecretKeySpec(raw, "DES");
                return mKey;
            }
        }
        mKey = KeyGenerator.getInstance("DES").generateKey();
        try {
            ConfigUtils.setConfig(KEY_CONFIG, Base64.encodeToString(mKey.getEncoded(), Base64.NO_WRAP));
        } catch (RuntimeException e) {
            Log.w(TAG, "config not writable, key kept in memory only", e);
        }
        return mKey;
    }
}
