/*
 * Interface holding only string constants, implicitly public static final. The comment on
 * USER_POLICY_UPDATE calls them shared-preference keys. Code refers to a constant by name, but the
 * string value is the key itself, so changing a value means entries saved under the old string are
 * no longer found.
 */
package com.brivatia.sunlogin.entity;

public interface SPCode {
    /**
     * 程序是否第一次启动
     */
    String IS_FIRST_START = "first_start";

    String APP_LOCATIONS = "APP_LOCATIONS";

    /**
     * Values must stay unique across the interface, since two constants with the same string would
     * address the same entry.
     */
    String SUNLOGIN_CODE = "SUNLOGIN_CODE";

    String FAST_CODE = "FAST_CODE";

    String PSW_HINT = "fastcode_psw_hint";
    /**
     * 远程控制分辨率
     */
    String PARAM_HEIGHT = "p_height";

    String PARAM_WIDTH = "p_width";

    String PARAM_DEGREE = "p_degree";

    String TEST_PORT = "test_port";

    String TEST_IP = "test_ip";
    /**
     * 主题模式记录
     */
    String SKIN_MODE = "skin_mode";

    String SUNLOGIN_LICENSE = "SUNLOGIN_LICENSE";

    String PARAM_FORCESIZE = "p_forcesize";

    String PARAM_FORCEUINPUT = "p_force_uinput";

    String PARAM_FORCEDEGREE = "p_forcedegree";

    /**
     * This is a format template: String.format(CODEC_PARAM_BITRATE, 2) gives
     * "codec_param_bitrate12", so each int argument gets its own key.
     */
    String CODEC_PARAM_BITRATE = "codec_param_bitrate1%d";

    /**
     * Same template scheme as the bitrate key; for example, 0 gives "codec_param_frame10".
     */
    String CODEC_PARAM_FRAME = "codec_param_frame1%d";

    /**
     * Unlike the two keys above, this one is a plain key with no format placeholder.
     */
    String CODEC_PARAM_QUALITY = "param_quality";

    String CODEC_PARAM_SOFT_ENCODE = "codec_param_soft_encode";

    String RC_LOGIN_TIME = "RC_LOGIN_TIME";

    String RC_TTL = "RC_TTL";
    /**
     * 是否使用媒体编码
     */
    String IS_MEDIA_CODEC = "media_codec";
    /**
     * 当挂到后台的时候
     */
    String IS_MOVE_TO＿BACK = "isMoveToBack";

    String SP_DATE = "Date";

    String IS_AUTO_START = "is_AutoStart";

    String IS_CLOSE_CLIENT_RPA_FUNCTION_GUIDE_DIALOG = "IS_CLOSE_CLIENT_RPA_FUNCTION_GUIDE_DIALOG";

    String IS_SPECIAL_CAMERA = "is_special_camera";

    /**
     * The value is spelled differently from the constant name; lookups use the value exactly as
     * written here.
     */
    String IS_FORCE_ONLINE = "is_force_onlion";

    String IS_CROSS_SCREEN = "is_cross_screen";

    String IS_LOW_TRAFFIC = "is_low_traffic";

    String IS_INIT_CODECPARAM = "is_init_codec_param";//是否初始化编码参数

    String IS_REMOTE_CONTROL_PHONE = "is_remote_control_phone";//远程控制目标是否是手机

    String CALLLOGS_SYNC_STATE = "calllogs_sync_state";

    String CALLLOGS_SYNC_DENIED = "calllogs_sync_denied";

    String CALL_LOGS_LATEST_ITEM_TIME = "call_logs_latest_item_time";

    String CONTACT_SYNC_STATE = "contact_sync_state";

    String CONTACT_SYNC_DENIED = "contact_sync_denied";

    String CONTACTS_LATEST_ITEM_MD5 = "contacts_latest_md5";

    String REGISTER_USERNAME = "register_username";
    String REGISTER_PASSWORD = "register_password";

    String KEY_TIME_FORBID_CHECK = "time_forbid_check";

    String FAST_CODE_PW = "FAST_CODE_PW";

    String SAVE_VERSION_FORBID_NOTICE = "save_version_forbid_notice";

    String SAVE_MEDIA_PROJECTION = "SAVE_MEDIA_PROJECTION";

    String DFU_UPDATE_COUNT = "dfu_update_count";
    /**
     * The value "dfu_update_show" does not follow the constant name, so search by value when
     * tracing stored data.
     */
    String DFU_UPDATE_TIPS_SHOW_LATEST = "dfu_update_show";

    String APPLICATION_HAD_CREATE = "had_create";

    String KEY_PROTECTING_STRATEGY = "KEY_PROTECTING_STRATEGY";

    String AUTO_START = "auto_start";

    /**
     * The name says ELECTRIVITY but the stored string is "show_electricity"; keep the value as
     * written.
     */
    String SHOW_ELECTRIVITY_TIP = "show_electricity";
    String SHOW_BANDWIDTH_TIP = "show_bandwidth";
    /**
     * 是否为定制化app
     */
    String FIRST_CUSTOMIZE = "first_customize";

    String SAVE_UUPRO_SHUT_DOWN_TIPS = "SAVE_UUPRO_SHUT_DOWN_TIPS";

    String SHAKE_SUGGEST = "shake_suggest";
    String SUGGEST_COUNT = "suggest_count";

    /**
     * 三星远控证书
     */
    String SAMSUNG_ACTIVE_LICENSE = "samsung_active_license";
    /**
     * 三星远控兼容证书
     */
    String SAMSUNG_ACTIVE_COMPATIBLE_LICENSE = "samsung_active_compatible_license";

    /**
     * 第一次进入App需要进行权限校验
     */
    String FIRST_PERMISSION_CHECKED = "first_permission_checked";

    /**
     * The value "from_splash" is generic, so check that no new key reuses it.
     */
    String SAMSUNG_UNROOT_FROM_SPLASH = "from_splash";

    String SQL_USER_COLLECT_INIT = "sql_user_collect_init";// 用户行为收集

    String KEY_SAVE_SUSPICIOUS_APP = "KEY_SAVE_SUSPICIOUS_APP";//save suspicious APPs

    String KEY_SAVE_SENSITIVE_APP = "KEY_SAVE_SENSITIVE_APP";//save sensitive APPs

    String USER_POLICY_UPDATE = "USER_POLICY_UPDATE";//sharePre key for user policy
}
