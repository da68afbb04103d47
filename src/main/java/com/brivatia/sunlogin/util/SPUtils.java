package com.brivatia.sunlogin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Application settings kept in one SharedPreferences file. Keys are shared between writers and
 * readers (see entity/SPCode), so the same name must be used on both sides.
 * Objects are stored Java-serialized and Base64-encoded as strings.
 */
public class SPUtils {
    private static final String TAG = "SPUtils";
    /**
     * Name of the preference file.
     */
    public static final String FILE_NAME = "sunlogin_share_data";

    private static SharedPreferences getSp(Context context) {
        Context ctx = context != null ? context : ContextHolder.getContext();
        if (ctx == null) {
            return null;
        }
        return ctx.getApplicationContext() != null
                ? ctx.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                : ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value, Context context) {
        SharedPreferences sp = getSp(context);
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public static String getString(String key, String defValue, Context context) {
        SharedPreferences sp = getSp(context);
        if (sp == null) {
            return defValue;
        }
        try {
            return sp.getString(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static void putBoolean(String key, boolean value, Context context) {
        SharedPreferences sp = getSp(context);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        SharedPreferences sp = getSp(context);
        if (sp == null) {
            return defValue;
        }
        try {
            return sp.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static void putInt(String key, int value, Context context) {
        SharedPreferences sp = getSp(context);
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public static int getInt(String key, int defValue, Context context) {
        SharedPreferences sp = getSp(context);
        if (sp == null) {
            return defValue;
        }
        try {
            return sp.getInt(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static void putLong(String key, long value, Context context) {
        SharedPreferences sp = getSp(context);
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }

    public static long getLong(String key, long defValue, Context context) {
        SharedPreferences sp = getSp(context);
        if (sp == null) {
            return defValue;
        }
        try {
            return sp.getLong(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static void remove(String key, Context context) {
        SharedPreferences sp = getSp(context);
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }

    /**
     * The object must be Serializable (lists such as ArrayList are). A null object, or one that
     * cannot be serialized, removes the key.
     */
    public static void putObject(String key, Object object, Context context) {
        SharedPreferences sp = getSp(context);
        if (sp == null) {
            return;
        }
        if (!(object instanceof Serializable)) {
            sp.edit().remove(key).apply();
            return;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.flush();
            String value = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
            sp.edit().putString(key, value).apply();
        } catch (Exception e) {
            LogUtil.i(TAG, "putObject fail, key: " + key + " " + e.getMessage());
            sp.edit().remove(key).apply();
        } finally {
            CloseUtils.closeQuietly(oos, bos);
        }
    }

    /**
     * Returns null when nothing is stored under the key or the stored data cannot be read back
     * (for example after the class changed).
     */
    public static Object getObject(String key, Context context) {
        SharedPreferences sp = getSp(context);
        if (sp == null) {
            return null;
        }
        String value;
        try {
            value = sp.getString(key, null);
        } catch (ClassCastException e) {
            return null;
        }
        if (value == null || value.length() == 0) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            byte[] data = Base64.decode(value, Base64.NO_WRAP);
            ois = new ObjectInputStream(new ByteArrayInputStream(data));
            return ois.readObject();
        } catch (Exception e) {
            LogUtil.i(TAG, "getObject fail, key: " + key + " " + e.getMessage());
            return null;
        } finally {
            CloseUtils.closeQuietly(ois);
        }
    }
}
