package com.brivatia.sunlogin.view.UUProUI;

import com.brivatia.sunlogin.bean.UUProUpgradeInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the UUPro firmware upgrade check answer, shaped like the other server answers:
 * {"code":0,"data":{"upgrade":true,"force":false,"url":"...","description":"...","version":"..."}}.
 * success is true only for code 0 with a "data" object; the data keys are all optional
 * ("download_url"/"downloadurl" are read as well as "url", "desc" as well as "description").
 */
public class UUProParse {

    private static final String CODE = "code";
    private static final String DATA = "data";

    public static UUProUpgradeInfo parseUpgradeInfo(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        UUProUpgradeInfo info = new UUProUpgradeInfo();
        int code = jsonObject.optInt(CODE, -1);
        info.setCode(code);
        JSONObject data = jsonObject.optJSONObject(DATA);
        if (code != 0 || data == null) {
            info.setSuccess(false);
            return info;
        }
        info.setSuccess(true);
        info.setUpgrade(readBoolean(data, "upgrade", "isupgrade"));
        info.setForce(readBoolean(data, "force", "isforce"));
        info.setDownloadUrl(readString(data, "url", "download_url", "downloadurl"));
        info.setDescription(readString(data, "description", "desc"));
        info.setVersion(readString(data, "version"));
        return info;
    }

    private static boolean readBoolean(JSONObject data, String... keys) {
        for (String key : keys) {
            if (data.has(key)) {
                Object value = data.opt(key);
                if (value instanceof Boolean) {
                    return (Boolean) value;
                }
                // Servers also send 0/1 or "0"/"1".
                return "1".equals(String.valueOf(value)) || "true".equalsIgnoreCase(String.valueOf(value));
            }
        }
        return false;
    }

    private static String readString(JSONObject data, String... keys) {
        for (String key : keys) {
            if (data.has(key) && !data.isNull(key)) {
                return data.optString(key);
            }
        }
        return "";
    }
}
