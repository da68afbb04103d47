/*
 * Turns a server JSON reply into a ServerIconList holding a service level, a dark-theme service
 * value, a name, a VIP level and a two-slot background array. The fields are filled only when code
 * is 0 and a "data" object is present.
 */
package com.brivatia.sunlogin.util;

import com.brivatia.sunlogin.bean.ServerIconList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerLevelParse {

    private static final String CODE = "code";
    private static final String DATAS = "data";
    private static final String SERVICE = "service";
    private static final String SERVICE_NAME = "servicename";
    private static final String VIP = "vip";
    private static final String BACKGROUND = "background";
    private static final String SERVICE_DARK = "service_dark";

    /**
     * success is false when code is non-zero or there is no "data" key. The other fields are then
     * left unset. A missing code or text that is not a JSON object throws JSONException.
     */
    public static ServerIconList parseServerIcon(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        ServerIconList serverIconList = new ServerIconList();
        //如果请求失败code !=0
        serverIconList.setCode(jsonObject.getInt(CODE));
        if (jsonObject.getInt(CODE) == 0) {
            //如果请求成功，判断是否有数据
            if (jsonObject.has(DATAS)) {
                JSONObject data = jsonObject.getJSONObject(DATAS);
                serverIconList.setSuccess(true);
                // Each optional field falls back to "" when its key is missing; a null check on
                // the result is not needed.
                String serviceLevel = data.has(SERVICE) ? data.getString(SERVICE) : "";
                String serviceDark = data.has(SERVICE_DARK) ? data.getString(SERVICE_DARK) :
                        "";
                String serviceName = data.has(SERVICE_NAME) ? data.getString(SERVICE_NAME) :
                        "";
                String vipLevel = data.has(VIP) ? data.getString(VIP) : "";
                serverIconList.setServiceLevel(serviceLevel);
                serverIconList.setServiceDark(serviceDark);
                serverIconList.setServiceName(serviceName);
                serverIconList.setVipLevel(vipLevel);
                // Unlike the other fields, "background" is required: a missing key throws
                // JSONException. Its value is parsed as JSON array text.
                JSONArray background = new JSONArray(data.getString(BACKGROUND));
                // Two slots are fixed: with one entry, slot 1 stays null, and every entry must be
                // a string or the cast throws ClassCastException.
                String[] strings = new String[2];
                for (int i = 0; i < background.length(); i++) {
                    strings[i] = (String) background.get(i);
                }
                serverIconList.setBackground(strings);
            } else {
                serverIconList.setSuccess(false);
            }

        } else {
            serverIconList.setSuccess(false);
        }
        return serverIconList;
    }
}
