// Stand-in for the NoHttp library (com.yanzhenjie.nohttp, not served): header multimap of a request or of a
// response; a response's headers also carry its status code.
package com.yanzhenjie.nohttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Headers {
    public static final String HEAD_KEY_RESPONSE_CODE = "ResponseCode";
    public static final String HEAD_KEY_LOCATION = "Location";
    public static final String HEAD_KEY_CONTENT_TYPE = "Content-Type";
    public static final String HEAD_KEY_USER_AGENT = "User-Agent";

    /** Names compare case-insensitively, as HTTP header names do. */
    private final Map<String, List<String>> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public void add(String name, String value) {
        if (name == null || value == null) {
            return;
        }
        List<String> list = values.get(name);
        if (list == null) {
            list = new ArrayList<>();
            values.put(name, list);
        }
        list.add(value);
    }

    public void set(String name, String value) {
        if (name == null) {
            return;
        }
        values.remove(name);
        add(name, value);
    }

    public void remove(String name) {
        values.remove(name);
    }

    /** First value of the header, or null. */
    public String getValue(String name) {
        List<String> list = values.get(name);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public List<String> getValues(String name) {
        List<String> list = values.get(name);
        return list == null ? Collections.<String>emptyList() : Collections.unmodifiableList(list);
    }

    public Set<String> names() {
        return values.keySet();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** HTTP status of the response these headers came with; 0 when unknown. */
    public int getResponseCode() {
        String code = getValue(HEAD_KEY_RESPONSE_CODE);
        if (code == null) {
            return 0;
        }
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getLocation() {
        return getValue(HEAD_KEY_LOCATION);
    }

    public String getContentType() {
        return getValue(HEAD_KEY_CONTENT_TYPE);
    }

    /** {"Name":["v1","v2"],...} */
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<String, List<String>> entry : values.entrySet()) {
                object.put(entry.getKey(), new JSONArray(entry.getValue()));
            }
        } catch (JSONException ignored) {
            // keys and values are plain strings
        }
        return object.toString();
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
