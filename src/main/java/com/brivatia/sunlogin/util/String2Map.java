package com.brivatia.sunlogin.util;

import java.util.HashMap;

/**
 * Turns a flat XML reply (e.g. of the register/validation requests) into a map of tag name to
 * text; attributes fill names no element gave.
 */
public class String2Map {

    private static final String TAG = "String2Map";

    private String2Map() {
    }

    /**
     * @return never null; empty for empty or unreadable XML
     */
    public static HashMap<String, String> Xml2Map(String xml) {
        return LicenseToMap.parse(xml, TAG);
    }
}
