package com.brivatia.sunlogin.entity;

import android.text.TextUtils;

import com.brivatia.sunlogin.util.LogUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a flat XML reply from the server into a map of tag name to text, e.g.
 * {@code <response><code>0</code><message>ok</message></response>} gives {code=0, message=ok}.
 */
public class CustomXml2Map {

    private static final String TAG = "CustomXml2Map";

    /**
     * Every element that holds text (and no child elements) adds its trimmed text under its tag
     * name; when a tag repeats, the first value is kept. Attributes are added under their own name
     * when no element of that name gave a value, so {@code <response code="0"/>} also gives
     * {code=0}. The reply is read without a DTD and no entity is fetched.
     *
     * @param xml the reply
     * @param map the map to add to, or null for a new one
     * @return the map, never null; on empty or malformed XML it holds whatever was read before
     * the fault
     */
    public static Map<String, String> parseImageXml(String xml, Map<String, String> map) {
        Map<String, String> result = map != null ? map : new HashMap<String, String>();
        if (TextUtils.isEmpty(xml)) {
            return result;
        }
        Map<String, String> attributes = new HashMap<String, String>();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
            parser.setInput(new StringReader(xml.trim()));
            String currentTag = null;
            StringBuilder text = new StringBuilder();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        currentTag = parser.getName();
                        text.setLength(0);
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String name = parser.getAttributeName(i);
                            if (!attributes.containsKey(name)) {
                                attributes.put(name, parser.getAttributeValue(i));
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                    case XmlPullParser.CDSECT:
                        if (currentTag != null) {
                            text.append(parser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // currentTag is still set only for a leaf: a child's start replaced it and
                        // a child's end cleared it.
                        if (currentTag != null && currentTag.equals(parser.getName())
                                && !result.containsKey(currentTag)) {
                            result.put(currentTag, text.toString().trim());
                        }
                        currentTag = null;
                        text.setLength(0);
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "parseImageXml fail: " + e.getMessage());
        }
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            if (!result.containsKey(entry.getKey())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }
}
