package com.brivatia.sunlogin.util;

import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;

/**
 * 把简单的 XML 拍平成键值表：每个元素的属性记为 属性名 -> 值，只含文本的元素记为 标签名 -> 文本。
 * 例如 &lt;ctrlclient seats="1"&gt;&lt;sid&gt;x&lt;/sid&gt;&lt;/ctrlclient&gt; 得到 seats=1、sid=x。
 * 同名键以后出现的为准。
 */
public class XmlParse {
    private static final String TAG = "SunloginClient";

    /**
     * @return 解析结果，从不为 null；空串或格式错误时为空表（错误前已读到的项保留）
     */
    public static HashMap<String, String> parseXml(String xml) {
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(xml)) {
            return map;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            String currentTag = null;
            StringBuilder text = new StringBuilder();
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    currentTag = parser.getName();
                    text.setLength(0);
                } else if (type == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (type == XmlPullParser.END_TAG) {
                    if (currentTag != null && currentTag.equals(parser.getName())) {
                        map.put(currentTag, text.toString().trim());
                    }
                    currentTag = null;
                    text.setLength(0);
                }
                type = parser.next();
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "[XmlParse] parse fail: " + e.getMessage());
        }
        return map;
    }
}
