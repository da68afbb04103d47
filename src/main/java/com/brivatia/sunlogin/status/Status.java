/*
 * Enumerates login and network error codes, each paired with a string resource for display and a
 * fixed description. valueOf scans the constants in declaration order and returns the resource of
 * the first one whose errorCode matches. It handles code 1 as a special case and returns
 * R.string.login_fail when nothing matches. Several codes share a resource, and two constants
 * share 1100.
 */
package com.brivatia.sunlogin.status;

import com.brivatia.sunlogin.service.R;

public enum Status {
    ERROR_NET_ERROR(-1, R.string.enet_net_error, "网络错误"),
    ERROR_INVALID_ARGMENT(-4, R.string.enet_invalid_argment, "参数错误"),
    ERROR_NET_TIMEOUT(-6, R.string.enet_net_timeout, "网络超时"),
    ERROR_INVALID_SSL(-7, R.string.enet_invalid_ssl, "无效的ssl"),
    ERROR_INVALID_RESPONSE(-8, R.string.enet_invalid_response, "无效的应答"),
    ERROR_NET_PEER_CLOSE(-9, R.string.enet_net_peer_close, "对方关闭连接"),

    /**
     * The arithmetic evaluates to 91 and 92. The later 0x01 * n entries evaluate to n, from 2 up
     * to 9.
     */
    CLIENT_ERROR_ACCOUNT_AUTH_FAILED(0x01 * 10 * 9 + 1, R.string.ec_account_auth_fail, "验证失败(护照名和密码错误)"),
    CLIENT_ERROR_CODE_AUTH_FAILED(0x01 * 10 * 9 + 2, R.string.e_lic_not_exist, "验证失败(授权)"),
    CLIENT_ERROR_CONNECT_FAILED(0x01 * 2, R.string.ec_connectsrv_fail, "连接服务器失败"),
    CLIENT_ERROR_FORCED_OFFLINE(0x01 * 3, R.string.ec_forced_offline, "服务器强制下线"),
    CLIENT_ERROR_SERVICE_BUSY(0x01 * 5, R.string.ec_server_busy, "服务器忙"),
    CLIENT_ERROR_ERROR_MAC(0x01 * 6, R.string.ec_error_mac, "错误的mac地址"),
    CLIENT_ERROR_ERROR_FASTCODE(0x01 * 7, R.string.ec_error_fastcode, "错误的快速访问码"),
    CLIENT_ERROR_ERROR_DATA(0x01 * 8, R.string.ec_error_data, "错误的数据包格式"),
    CLIENT_ERROR_SERVER_RETURN_FAILED(0x01 * 9, R.string.ec_server_return_failed, "服务器返回告诉失败"),
    /**
     * These evaluate to 18 and 19.
     */
    CLIENT_ERROR_INVALID_SUNLOGINCODE(0x01 * 2 * 9, R.string.ec_invalid_sunlogincode, "无效的葵码"),
    CLIENT_ERROR_INVALID_LIC(0x01 * 2 * 9 + 1, R.string.ec_invalid_lic, "无效的授权或授权已经更新"),

    ERROR_AUTHORIZE_INVALID(1000, R.string.e_authorize_invalid, "授权码无效"),
    ERROR_MISSING_PARAMS(1001, R.string.e_missing_params, "缺少必要参数"),
    ERROR_PARAM_ERROR(1004, R.string.e_param_error, "参数错误"),
    ERROR_CREATE_HOST_FAIL(1100, R.string.e_create_host_fail, "主机创建失败"),
    ERROR_HOST_NOT_EXIST(1101, R.string.e_host_not_exist, "主机不存在或已经被删除"),
    ERROR_CREATE_CODE_FAIL(1102, R.string.e_create_code_fail, "葵码创建失败（创建主机时）"),
    /**
     * Shares 1100 with ERROR_CREATE_HOST_FAIL, which is declared first, so valueOf(1100) returns
     * e_create_host_fail and never this constant's resource.
     */
    ERROR_CREATE_SERVICE_FAIL(1100, R.string.e_create_service_fail, "服务创建失败（创建主机时）"),
    ERROR_LIC_NOT_EXIST(1200, R.string.e_lic_not_exist, "授权不存在"),
    ERROR_LIC_NOT_BELONG_USER(1201, R.string.e_lic_not_belong_user, "授权不属于当前请求用户"),
    ERROR_LIC_BINDBY_OTHERUSER(1202, R.string.e_lic_bindby_otheruser, "( 创建主机 ) 授权已被其他主机绑定"),
    ERROR_HOST_NOT_EXIST2(1204, R.string.e_host_not_exist2, "主机不存在"),
    ERROR_HOST_OUTOF_LIMIT(1213, R.string.update_service_message, "主机数超出限制"),
    ERROR_CREATE_SHORTCUT_FAIL(1220, R.string.e_create_shortcut_fail, "生成快速访问码失败"),
    ERROR_PACKAGE_PERMISSION_DENIED(1028, R.string.e_package_permission_denied, "该账号不属于定制包"),
    ERROR_PACKAGE_NOT_EXIST(1300, R.string.e_package_not_exist, "定制包不存在"),
    ERROR_PACKAGE_EXPIRED_NOT_EXIST(1301, R.string.e_package_expired_not_exist, "定制包已经被删除"),
    ERROR_PACKAGE_OUT_OFF_LIMIT(1302, R.string.e_package_out_of_limit, "超过可用主机数"),
    ERROR_PACKAGE_CREATE_HOST_FAILED(1303, R.string.e_package_create_host_failed, "定制创建主机失败"),
    ERROR_VERSION_LOW(2001, R.string.e_version_low, "登录客户端版本过旧"),

    ERROR_VERSION_DENIED(1501, R.string.e_version_denied, "该版本已经停止使用，请更新到新版本"),
    ERROR_VERSION_LOW2(1502, R.string.e_version_low2, "当前的版本过低，请更新到新版本"),

    ERROR_ANDROID_LICENSE_USELESS(1611, R.string.e_android_useless_permission, "没有安卓授权"),
    ERROR_ANDROID_LICENSE_EXPIRE(1612, R.string.e_android_license_expire, "安卓授权过期"),
    ERROR_ANDROID_LICENSE_NOT_ENOUGH(1613, R.string.e_android_permission_not_enouth, "授权不够 你的安卓授权数已用完。购买授权后可继续使用。"),
    /**
     * Shows the same message as 1613; LoginStatus gives it its own title and button.
     */
    ERROR_ANDROID_LICENSE_SWITCH(1614, R.string.e_android_permission_not_enouth, "安卓授权切换"),
    ERROR_ANDROID_ACCOUNT_LIMIT_YOUTH(1615, R.string.error_android_account_limit_youth, "行业青春版限制登录"),
    ERROR_ANDROID_ACCOUNT_DANGEROUS(1033, R.string.login_account_dangerous_tips, "高风险账号"),
    ERROR_ANDROID_PRELOGIN_LIMITED(1006, R.string.login_failed_error_frequent, "prelogin超出限制"),
    /**
     * HTTP-style status values sit alongside server codes, and 401 reuses the account-auth text of
     * code 91.
     */
    ERROR_LOGIN_STATUS_CODE_401(401, R.string.ec_account_auth_fail, "用户名密码错误"),
    ERROR_LOGIN_STATUS_CODE_429(429, R.string.login_failed_error_frequent, "请求频繁"),
    ERROR_ANDROID_PRELOGIN_DATA_LOST(1011, R.string.ec_error_data, "prelogin返回数据缺失"),
    ERROR_STATUS_NET_ERROR(411, R.string.error_tips_net_error, "网络异常");
    /**
     * errorCode is the value compared by valueOf and LoginStatus, and resourceId is the string
     * shown. message is a fixed description that the lookups here do not read.
     */
    public final int errorCode;
    public final int resourceId;
    public final String message;

    Status(int code, int id, String msg) {
        errorCode = code;
        resourceId = id;
        message = msg;
    }

    /**
     * Code 1 is checked before the scan because no constant has errorCode 1; isCode picks the
     * authorization text of 92 over the account text of 91. For example, valueOf(1213, false)
     * scans to ERROR_HOST_OUTOF_LIMIT and returns update_service_message.
     */
    public static int valueOf(int errorCode, boolean isCode) {
        if (1 == errorCode) {
            if (isCode) {
                return CLIENT_ERROR_CODE_AUTH_FAILED.resourceId;
            } else {
                return CLIENT_ERROR_ACCOUNT_AUTH_FAILED.resourceId;
            }
        }
        for (Status value : Status.values()) {
            if (value.errorCode == errorCode) {
                return value.resourceId;
            }
        }
        // Reached for any code not declared, for example 0 or 3000.
        return R.string.login_fail;
    }
}
