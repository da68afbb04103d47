package com.brivatia.sunlogin.util;

import android.text.TextUtils;
import android.util.Base64;

import com.brivatia.sunlogin.bean.RenewBean;
import com.brivatia.sunlogin.socket.SecurityUtils;
import com.brivatia.sunlogin.socket.WebSocketUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 处理json相关的工具类
 */

public class JSONUtils {

    private static final String TYPE = "type";
    private static final String CODE = "code";
    private static final String _KEY = "_key";
    private static final String SIGN = "sign";
    private static final String AUTH_SERVER = "auth_server";
    private static final String REMOTE_ID = "remoteid";
    private static final String MAC = "mac";
    private static final String T = "t";
    private static final String UUID = "uuid";
    private static final String MEDIUM = "medium";
    private static final String MOBILE = "mobile";
    private static final String EVENT = "event";
    private static final String STATE = "state";
    private static final String IS_FORCE = "isforce";
    private static final String TIME = "time";
    private static final String TIMESTAMP = "timestamp";
    private static final String TERMINAL_NAME = "terminal_name";
    private static final String INTERVAL_TIME = "intervalTime";
    private static final String VERIFY_TYPE = "verifytype";
    private static final String BASIC = "basic";
    private static final String ACCOUNT_TYPE = "accounttype";
    private static final String AUTHORIZATION_CODE = "authorization_code";
    private static final String INTERNAL = "internal";
    private static final String ORKJ = "orkj";
    private static final String ISFORCEBINDMOBILE = "isforcebindmobile";
    private static final String INTERNALINFO = "internalinfo";
    private static final String RPA_LOG_SUCCESS_NUM = "success";
    private static final String RPA_LOG_EXECUTE_STATUS = "execute";
    private static final String OAUTH_TOKEN = "oauth-token";
    private static final String INTERVAL = "interval";
    private static final String IS_EXECUTE_NOW = "isExecuteNow";
    private static final String EXTERNAL = "external";
    private static final String AUTHORIZE = "authorize";
    private static final String OAUTH = "oauth";
    private static final String AGREEMENT = "agreement";
    private static final String PRIVACY = "privacy";
    private static final String EMAIL = "email";
    private static final String IS_MD5 = "ismd5";
    private static final String ACCOUNT = "account";
    private static final String CREATE_TIME = "createtime";
    private static final String RPA_OPERATION_NAME = "rpaOperationName";
    private static final String ORAY_LOGIN = "oray-login";
    private static final String PROVIDER = "provider";
    private static final String BLACKLIST_USER_ID = "blacklist_user_id";
    private static final String NULL_VALUE = "null";
    private static final String PARSE_JSON_ERROR = "PARSE_JSON_ERROR";

    public static final String PASSWORD = "password";
    public static final String FAST_CODE = "fastcode";
    public static final String TTL = "loginserver_ttl";
    public static final String SID = "sid";
    public static final String EVENT_CALL = "call";
    public static final String EVENT_HEADSET = "headset";
    public static final String RPA_LOG_ID = "logId";

    public static String generationJSON(Map<String, Object> map) {
        String jsonStr = "";
        if (map != null && map.size() > 0) {
            try {
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
                jsonStr = jsonObject.toString();
            } catch (JSONException e) {
                LogUtil.i("SunloginClient", "generationJSON error" + e.getMessage());
            }
        }
        return jsonStr;
    }

    /**
     * 生成验证密码登录的json串
     *
     * @param userId   账号
     * @param password 密码
     * @return 返回验证密码登录的json串
     */
    public static String generationVerifyPasswordJSON(String userId, String password) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(TYPE, PASSWORD);
            jsonObject.put(ACCOUNT, userId);
            jsonObject.put(PASSWORD, MD5.string2Md5(password));
            jsonObject.put(IS_MD5, true);
        } catch (JSONException e) {
            LogUtil.i("SunloginClient", "generationVerifyPasswordJSON >>>" + e.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * 获取json中对应的value
     *
     * @param jsonString json字符串
     * @param name       json的key
     * @return 返回json中对应的值
     */
    public static String getJSONStringInfo(String jsonString, String name) {
        String value = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            value = jsonObject.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取JSONObject
     *
     * @param value json串
     * @param name  名字
     * @return 返回JSONObject
     */
    public static JSONObject parseJSONObject(String value, String name) {
        JSONObject jsonObject = null;
        try {
            JSONObject object = new JSONObject(value);
            if (object.has(name)) {
                jsonObject = object.getJSONObject(name);
            }
        } catch (Exception e) {
            LogUtil.i("SunloginClient", "parseJSONObject fail " + e.getMessage());
        }
        return jsonObject;
    }

    public static RenewBean parseJSONResult(String value) {
        RenewBean renewBean = new RenewBean();
        try {
            JSONObject root = new JSONObject(value);
            int code = root.getInt("code");
            if (code == 0) {
                if (root.has("data")) {
                    JSONObject data = root.getJSONObject("data");
                    String renewurl = data.has("renewurl") ? data.getString("renewurl")
                            : "";
                    String upgradeurl = data.has("upgradeurl") ? data
                            .getString("upgradeurl") : "";

                    String serviceTitle = data.has("service_title") ? data.getString("service_title")
                            : "";
                    String serviceTip = data.has("service_tips") ? data.getString("service_tips")
                            : "";
                    String serviceConfirmTips = data.has("service_button") ? data.getString("service_button") : "";
                    String serviceUpgradeUrl = data.has("service_url") ? data.getString("service_url") : "";
                    renewBean.setRenewurl(renewurl);
                    renewBean.setUpgradeurl(upgradeurl);
                    renewBean.setServiceTip(serviceTip);
                    renewBean.setServiceTitle(serviceTitle);
                    renewBean.setServiceConfirmTips(serviceConfirmTips);
                    renewBean.setServiceUpgradeUrl(serviceUpgradeUrl);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return renewBean;
    }

    /**
     * 获取登录json数据
     *
     * @param userId    用户名
     * @param smsCode   手机短信验证码
     * @param type      登录类型
     * @param medium    接受短信验证码的类型
     * @param timeStamp 时间戳
     * @return 返回登录json
     */
    public static String generationPhoneNumberLogin(String userId, String smsCode, String type, String medium, String timeStamp) {
        Map<String, Object> map = new HashMap<>();
        map.put(TYPE, type);
        map.put(ACCOUNT, userId);
        map.put(CODE, smsCode);
        if (!TextUtils.isEmpty(timeStamp)) {
            map.put(TIMESTAMP, timeStamp);
        }
        if (!TextUtils.isEmpty(medium)) {
            map.put(MEDIUM, medium);
        }
        return generationJSON(map);
    }

    public static String parseJsonString(String value, String key) {
        return parseJsonString(value, key, "");
    }

    public static String parseJsonString(JSONObject jsonObject, String key) {
        try {
            return getJSONResult(jsonObject, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    private static String parseJsonString(String value, String key, String defaultValue) {
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                return getJSONResult(jsonObject, key, defaultValue);
            } catch (JSONException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static Flowable<String> flatMapJSONString(String value, String key) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            if (jsonObject.has(key)) {
                return Flowable.just(jsonObject.getString(key));
            } else {
                return generationDefaultError();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return generationDefaultError();
        }
    }

    public static <T> Flowable<T> generationDefaultError() {
        return Flowable.error(new Throwable(PARSE_JSON_ERROR));
    }

    public static int parseJsonInt(String value, String key) {
        return parseJsonInt(value, key, -1);
    }

    private static int parseJsonInt(String value, String key, int defaultValue) {
        int numberValue = defaultValue;
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.has(key)) {
                    numberValue = jsonObject.getInt(key);
                }
            } catch (JSONException ignored) {

            }
        }
        return numberValue;
    }

    public static long parseJsonLong(String value, String key) {
        return parseJsonLong(value, key, -1);
    }

    private static long parseJsonLong(String value, String key, int defaultValue) {
        long longValue = defaultValue;
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.has(key)) {
                    longValue = jsonObject.getLong(key);
                }
            } catch (JSONException e) {
                return longValue;
            }
        }
        return longValue;
    }

    public static boolean parseJsonBoolean(String value, String key) {
        boolean isValue = false;
        try {
            JSONObject jsonObject = new JSONObject(value);
            if (jsonObject.has(key)) {
                isValue = jsonObject.getBoolean(key);
            }
        } catch (Exception ignored) {

        }
        return isValue;
    }

    public static boolean parseJsonBoolean(JSONObject jsonObject, String key) {
        boolean isValue = false;
        try {
            if (jsonObject.has(key)) {
                isValue = jsonObject.getBoolean(key);
            }
        } catch (Exception ignored) {

        }
        return isValue;
    }

    public static String getJSONResult(JSONObject jsonObject, String name, String defaultValue) throws JSONException {
        String value = defaultValue;
        if (jsonObject.has(name) && !NULL_VALUE.equals(jsonObject.getString(name))) {
            value = jsonObject.getString(name);
        }
        return value;
    }

    public static String generationJSon(Map<String, Object> map) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    public static HashMap<String, String> parseJSONSimple(String jsonString, String... keys) {
        HashMap<String, String> resultMap = new HashMap<>();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                for (String key : keys) {
                    String value = getNotEmptyInfo(jsonObject, key);
                    resultMap.put(key, value);
                }
            } catch (JSONException e) {
                setJSONDefaultErrorCode(resultMap);
            }
        } else {
            setJSONDefaultErrorCode(resultMap);
        }
        return resultMap;
    }

    public static String getNotEmptyInfo(JSONObject jsonObject, String key) throws JSONException {
        String value = "";
        if (jsonObject.has(key)) {
            value = jsonObject.getString(key);
        }
        return !NULL_VALUE.equals(value) ? value : "";
    }

    private static void setJSONDefaultErrorCode(Map<String, String> resultMap) {
        resultMap.put(CODE, String.valueOf(-1024));
    }

    /**
     * 生成手机注册json数据
     *
     * @param smsCode 短信验证码
     * @param type    校验类型 1代表短信验证码 2代表语音验证码
     * @return 返回手机注册的json数据
     */
    public static String generationMobileRegisterJSON(String account, String phoneNumber, String smsCode, String password, int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(VERIFY_TYPE, MOBILE);
            jsonObject.put(TIME, System.currentTimeMillis());
            jsonObject.put(ACCOUNT_TYPE, BASIC);
            jsonObject.put(ACCOUNT, account);
            jsonObject.put(MOBILE, phoneNumber);
            jsonObject.put(PASSWORD, password);
            jsonObject.put(CODE, smsCode);
            jsonObject.put(MEDIUM, type == 1 ? "sms" : "voice");
            JSONObject privacyObject = new JSONObject();
            privacyObject.put(AGREEMENT, true);
            jsonObject.put(PRIVACY, privacyObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String generationEmailRegisterJSON(String account, String email, String smsCode, String password) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(VERIFY_TYPE, EMAIL);
            jsonObject.put(TIME, System.currentTimeMillis());
            jsonObject.put(ACCOUNT_TYPE, BASIC);
            jsonObject.put(ACCOUNT, account);
            jsonObject.put(EMAIL, email);
            jsonObject.put(PASSWORD, password);
            jsonObject.put(CODE, smsCode);
            JSONObject privacyObject = new JSONObject();
            privacyObject.put(AGREEMENT, true);
            jsonObject.put(PRIVACY, privacyObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String generationMobileRegisterJSON(String mobile, String verifyCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(VERIFY_TYPE, INTERNAL);
            jsonObject.put(ACCOUNT_TYPE, ORKJ);
            jsonObject.put(ACCOUNT, mobile);
            jsonObject.put(MOBILE, mobile);
            jsonObject.put(TIME, System.currentTimeMillis());
            jsonObject.put(CODE, verifyCode);
            JSONObject privacyObject = new JSONObject();
            privacyObject.put(AGREEMENT, true);
            jsonObject.put(PRIVACY, privacyObject);
            JSONObject internalObject = new JSONObject();
            internalObject.put(ISFORCEBINDMOBILE, true);
            jsonObject.put(INTERNALINFO, internalObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String generationPhoneSmsJson(String phoneNumber) {
        long timeMillis = System.currentTimeMillis() / 1000;
        String content = phoneNumber + ORAY_LOGIN + timeMillis;
        char[] contentChar = content.toCharArray();
        Arrays.sort(contentChar);
        String enContent = Base64.encodeToString((new String(contentChar)).getBytes(), Base64.NO_WRAP);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(TYPE, ORAY_LOGIN);
            jsonObject.put(MOBILE, phoneNumber);
            jsonObject.put(ACCOUNT, phoneNumber);
            jsonObject.put(TIMESTAMP, String.valueOf(timeMillis));
            jsonObject.put(_KEY, enContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static Flowable<String> parsePhoneSms(String value) {
        String medium = parseJsonString(value, MEDIUM);
        return Flowable.create(emitter -> {
            if (!TextUtils.isEmpty(medium) && !emitter.isCancelled()) {
                emitter.onNext(medium);
                emitter.onComplete();
            } else if (TextUtils.isEmpty(medium) && !emitter.isCancelled()) {
                emitter.onError(new Throwable(PARSE_JSON_ERROR));
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * 生成一键登录json数据
     *
     * @param oauthToken token
     * @return 返回一键登录json数据
     */
    public static String generationOneKeyLoginJSON(String oauthToken) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(TYPE, EXTERNAL);
            JSONObject authObject = new JSONObject();
            authObject.put(TYPE, OAUTH);
            authObject.put(OAUTH_TOKEN, oauthToken);
            jsonObject.put(AUTHORIZE, authObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 一键登录——同意隐私协议
     */
    public static String generationAgreePrivacyJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("privacyid", "11871");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static Iterator<String> parseJsonKeys(String jsonData) {
        Iterator<String> keys = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            keys = jsonObject.keys();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return keys;
    }

    /**
     * 生成耳机状态机json数据
     *
     * @param state true -->耳机开 false-->耳机关
     * @return 返回耳机状态json数据
     */
    public static String generationHeadsetStatusJSON(boolean state) {
        JSONObject jsonObject = new JSONObject();
        int pluginIndex = UserActionRecorderClient.getInstance().getDesktopPluginIndex();
        if (pluginIndex == -1) {
            return jsonObject.toString();
        }
        String controlId = ConfigUtils.getConfig(REMOTE_ID);
        String userId = ConfigUtils.getConfig("userid");
        String controlSid = RemotePluginInfoUtils.getInstance().getControlSid(pluginIndex);
        try {
            jsonObject.put("userid", DataFormatUtils.string2Int(userId));
            jsonObject.put(REMOTE_ID, DataFormatUtils.string2Int(controlId));
            jsonObject.put(SID, DataFormatUtils.string2Long(controlSid));
            jsonObject.put(CREATE_TIME, System.currentTimeMillis() / 1000);
            jsonObject.put(EVENT, EVENT_HEADSET);
            jsonObject.put(STATE, state ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String generationInCallJSON() {
        JSONObject jsonObject = new JSONObject();
        int pluginIndex = UserActionRecorderClient.getInstance().getDesktopPluginIndex();
        if (pluginIndex == -1) {
            return jsonObject.toString();
        }
        String controlId = ConfigUtils.getConfig(REMOTE_ID);
        String userId = ConfigUtils.getConfig("userid");
        String controlSid = RemotePluginInfoUtils.getInstance().getControlSid(pluginIndex);
        try {
            jsonObject.put("userid", DataFormatUtils.string2Int(userId));
            jsonObject.put(REMOTE_ID, DataFormatUtils.string2Int(controlId));
            jsonObject.put(SID, DataFormatUtils.string2Long(controlSid));
            jsonObject.put(CREATE_TIME, System.currentTimeMillis() / 1000);
            jsonObject.put(EVENT, EVENT_CALL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String generationSettingRpaOperationJSON(int interval, long executeRpaTime, boolean isExecuteNow) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(INTERVAL, interval);
            jsonObject.put(INTERVAL_TIME, executeRpaTime);
            jsonObject.put(IS_EXECUTE_NOW, isExecuteNow);
        } catch (JSONException e) {
            LogUtil.i("SunloginClient", "generationSettingRpaOperationJSON >>>" + e.getMessage());
        }
        return jsonObject.toString();
    }

    public static String generationModifyRpaOperationNameJSON(String operationName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(RPA_OPERATION_NAME, operationName);
        } catch (JSONException e) {
            LogUtil.i("SunloginClient", "generationModifyRpaOperationNameJSON >>>" + e.getMessage());
        }
        return jsonObject.toString();
    }

    public static String generationUpdateRpaOperationLogJSON(int successNum, int executeStatus) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(RPA_LOG_SUCCESS_NUM, successNum);
            jsonObject.put(RPA_LOG_EXECUTE_STATUS, executeStatus);
        } catch (JSONException e) {
            LogUtil.i("SunloginClient", "generationUpdateRpaOperationLogJSON >>>" + e.getMessage());
        }
        return jsonObject.toString();
    }

    public static String generationAddUserRemoteBlackListJSON(String remoteId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(BLACKLIST_USER_ID, remoteId);
        } catch (JSONException e) {
            LogUtil.i("SunloginClient", "generationAddUserRemoteBlackListJSON >>>" + e.getMessage());
        }
        return jsonObject.toString();
    }

    public static String generationFatCodeLoginJSON(String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            String boxMac = DeviceInfoUtils.getDeviceUniqueId(ContextHolder.getContext());
            String uuid = SecurityUtils.getClientId();
            long t = System.currentTimeMillis() / 1000;
            String sign = boxMac + uuid + t + "sunlogin.com";
            jsonObject.put(JSONUtils.CODE, "");
            jsonObject.put(JSONUtils.FAST_CODE, !TextUtils.isEmpty(code) ? UIUtils.getFastCode(code) : "");
            jsonObject.put(JSONUtils.IS_FORCE, 0);
            jsonObject.put(MAC, boxMac);
            jsonObject.put(PASSWORD, "");
            jsonObject.put(SIGN, MD5.string2Md5(sign));
            jsonObject.put(T, t);
            jsonObject.put(UUID, SecurityUtils.getClientId());
        } catch (JSONException e) {
            LogUtil.i("SunloginClient", "generationFatCodeLoginJSON >>>" + e.getMessage());
        }
        return jsonObject.toString();
    }

    public static String generateAboardAuthJson(String authCode, String authServer) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(TYPE, AUTHORIZATION_CODE); // 认证方式
            jsonObject.put(TERMINAL_NAME, WebSocketUtils.getPhoneInfo());
            jsonObject.put(MAC, "");
            jsonObject.put(AUTH_SERVER, authServer);
            JSONObject jsonObjectCode = new JSONObject();
            jsonObjectCode.put(PROVIDER, "oray");
            jsonObjectCode.put(CODE, authCode);
            jsonObject.put(AUTHORIZATION_CODE, jsonObjectCode);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return jsonObject.toString();
    }

}
