package com.brivatia.sunlogin.util;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Language and region of the device, in the forms the servers and web pages expect.
 */
public class LanguageUtils {

    /**
     * "zh_CN" for simplified Chinese, "zh_TW" for traditional Chinese (Taiwan, Hong Kong, Macau or
     * the Hant script), otherwise the bare language code such as "en" or "ja".
     */
    public static String getLang() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            String script = BuildConfig.hasLollipop() ? locale.getScript() : "";
            if ("Hant".equals(script) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                return "zh_TW";
            }
            return "zh_CN";
        }
        return TextUtils.isEmpty(language) ? "en" : language;
    }

    /**
     * Region code of the device locale, e.g. "CN" or "US"; may be "".
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
