package com.brivatia.sunlogin.util;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.HashMap;

/**
 * Turns the license XML reply of the login server into a map of tag name to text
 * (sysserviceid, httpsserver, slapi, loginserver, code, license, licensepwd, account, ...).
 */
public class LicenseToMap {

    private static final String TAG = "LicenseToMap";

    /**
     * Every element holding text only adds its trimmed text under its tag name (the first value
     * wins when a tag repeats). Attributes are added under their own name when no element gave
     * that name. Never returns null; on empty or malformed XML the map holds what was read before
     * the fault.
     */
    public HashMap<String, String> Xml2Map(String xml) {
        return parse(xml, TAG);
    }

    /** Shared by String2Map. */
    static HashMap<String, String> parse(String xml, String tag) {
        HashMap<String, String> result = new HashMap<String, String>();
        if (TextUtils.isEmpty(xml)) {
            return result;
        }
        HashMap<String, String> attributes = new HashMap<String, String>();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
            parser.setInput(new StringReader(xml.trim()));
            String currentTag = null;
            StringBuilder text = new StringBuilder();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    currentTag = parser.getName();
                    text.setLength(0);
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String name = parser.getAttributeName(i);
                        if (!attributes.containsKey(name)) {
                            attributes.put(name, parser.getAttributeValue(i));
                        }
                    }
                } else if (eventType == XmlPullParser.TEXT || eventType == XmlPullParser.CDSECT) {
                    if (currentTag != null) {
                        text.append(parser.getText());
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // currentTag is only still set at the end of a leaf element.
                    if (currentTag != null && currentTag.equals(parser.getName())
                            && !result.containsKey(currentTag)) {
                        result.put(currentTag, text.toString().trim());
                    }
                    currentTag = null;
                    text.setLength(0);
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            LogUtil.i(tag, "Xml2Map fail: " + e.getMessage());
        }
        for (java.util.Map.Entry<String, String> entry : attributes.entrySet()) {
            if (!result.containsKey(entry.getKey())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }
}
