/*
 * Defines a flat set of string constants, each a label built from Chinese screen and action names,
 * mostly joined by underscores in screen_action order and sometimes nested further, as in 设置_皮肤设置.
 * The interface declares no methods, and its fields are implicitly public static final, so callers
 * read them as SensorElement.X or by implementing the interface. Several values repeat under
 * different names: for example, 拒绝 is held by both ELEMENT_REJECT and ELEMENT_CONTENT_REJECT. Code
 * that gets only the string cannot tell which constant produced it.
 */
package com.brivatia.sunlogin.entity;

/**
 * Each field is a compile-time constant String, so the compiler copies its value into every class
 * that uses it. After changing a value, recompile all users, or they keep the old text.
 */
public interface SensorElement {

    /**
     * 主界面_登录
     */
    String ELEMENT_MAIN_LOGIN = "主界面_登录";
    /**
     * 主界面_我的
     */
    String ELEMENT_MAIN_MINE = "主界面_我的";
    /**
     * 菜单栏_自启动
     */
    String ELEMENT_MAIN_AUTO_START = "菜单栏_自启动";
    /**
     * 主界面_设置_高级设置
     */
    String ELEMENT_MAIN_ADVANCE_SETTING = "设置_高级设置";
    /**
     * 主界面_设置_辅助服务
     */
    String ELEMENT_MAIN_ANCILLARY_SERVICE = "设置_辅助服务";
    /**
     * 主界面_设置_省流量模式
     */
    String ELEMENT_MAIN_AUTO_FLOW = "设置_省流量模式";
    /**
     * 关于
     */
    String ELEMENT_MAIN_ABOUT = "我的_关于";
    /**
     * 主界面_UUPro状态_固件
     */
    String ELEMENT_MAIN_UU_STATUS_HARDWARE = "主界面_UUPro状态_固件";
    /**
     * 我的_关于向日葵_查看隐私政策
     */
    String ELEMENT_ABOUT_PRIVATE_POLICY = "关于向日葵_查看隐私政策";
    /**
     * 我的_关于向日葵_查看用户许可协议
     */
    String ELEMENT_ABOUT_USER_POLICY = "关于向日葵_查看用户许可协议";
    /**
     * 我的_关于向日葵_去评分
     */
    String ELEMENT_ABOUT_START = "关于向日葵_去评分";
    /**
     * 我的_关于向日葵_打开官网
     */
    String ELEMENT_ABOUT_OPEN_WEBSITE = "关于向日葵_打开官网";


    /**
     * These constants have no Javadoc, so the value prefix is the only guide to the screen, and it
     * does not always follow the Java name. ELEMENT_MAIN_CONTACT_US uses 我的_ although its name
     * says MAIN. ELEMENT_MAIN_SNAPSHOT adds a 权限 segment to 主界面_截屏, the value of
     * ELEMENT_SCREEN_SNAPSHOT, so the two stay distinct.
     */
    String ELEMENT_MAIN_SNAPSHOT = "主界面_截屏_权限";
    String ELEMENT_MAIN_HELP = "主界面_帮助";
    String ELEMENT_MAIN_CONTACT_US = "我的_联系我们";
    /**
     * Holds the same value as ELEMENT_SCREEN_LOG further down. An equality check on 我的_主机日志
     * matches either constant.
     */
    String ELEMENT_MAIN_LOG = "我的_主机日志";
    String ELEMENT_MAIN_FEEDBACK = "我的_意见反馈";
    /**
     * Holds the same value as ELEMENT_SCREEN_UUPRO just below it, so the two are interchangeable
     * when compared as strings.
     */
    String ELEMENT_MORE_UUPRO = "我的_UUPro";

    /**
     * 我的_UUPro
     */
    String ELEMENT_SCREEN_UUPRO = "我的_UUPro";

    // ------------------ 登录注册 ------------------
    /**
     * 登录注册
     */
    String ELEMENT_SCREEN_LOGIN_REGISTER = "登录注册";
    /**
     * Each value from here through ELEMENT_LOGIN_REGISTER_SWITCH is the
     * ELEMENT_SCREEN_LOGIN_REGISTER value, then an underscore, then an action. For example, 登录注册
     * plus _ plus 一键登录 gives the value of ELEMENT_LOGIN_REGISTER_ONEKEY_LOGIN.
     */
    String ELEMENT_LOGIN_REGISTER_VIEW = "登录注册_界面";
    String ELEMENT_LOGIN_REGISTER_ONEKEY_LOGIN = "登录注册_一键登录";
    String ELEMENT_LOGIN_REGISTER_QRCODE_LOGIN = "登录注册_扫码登录";
    String ELEMENT_LOGIN_REGISTER_LOGIN = "登录注册_登录";
    String ELEMENT_LOGIN_REGISTER_REGISTER = "登录注册_注册";
    String ELEMENT_LOGIN_REGISTER_KEYCODE_LOGIN = "登录注册_葵码登录";
    String ELEMENT_LOGIN_REGISTER_FORGOT = "登录注册_忘记密码";
    /**
     * The value names the show-password action only; there is no matching hide label under this
     * prefix.
     */
    String ELEMENT_LOGIN_REGISTER_PASSWORD = "登录注册_显示密码";
    String ELEMENT_LOGIN_REGISTER_POLICY = "登录注册_查看协议";
    String ELEMENT_LOGIN_REGISTER_SWITCH = "登录注册_切换到注册";

    /**
     * These three limit labels use the 登录注册_ prefix, not 登录_限制, which is the value of
     * ELEMENT_SCREEN_LOGIN_LIMIT. Matching on that screen value will not find them.
     */
    String ELEMENT_LOGIN_LIMIT_HOST_USELESS = "登录注册_主机数已用完";
    String ELEMENT_LOGIN_LIMIT_SERVICE_EXPIRE = "登录注册_服务过期";
    String ELEMENT_LOGIN_LIMIT_NO_SERVICE = "登录注册_无服务";

    /**
     * These two account-type labels also keep the 登录注册_ prefix, so a prefix match on 登录注册 returns
     * them together with the login and register actions.
     */
    String ELEMENT_LOGIN_ACCOUNT_YOUTH = "登录注册_行业青春版";
    String ELEMENT_LOGIN_ACCOUNT_DANGEROUS = "登录注册_高风险账号";
    /**
     * These two sit among the login constants but carry the 主界面_验证码_ prefix. They differ only in
     * their last segment, 编辑 versus 掩藏.
     */
    String ELEMENT_MAIN_FASTCODE_PASSCODE_EDIT = "主界面_验证码_编辑";
    String ELEMENT_MAIN_FASTCODE_PASSCODE_HIDE = "主界面_验证码_掩藏";
    /**
     * 卸载_系统卸载
     */
    String ELEMENT_SCREEN_UNINSTALL = "卸载_系统卸载";

    /**
     * 安装_启动页进入登录页
     */
    String ELEMENT_SPLASH_LOGIN = "安装_启动页进入登录页";

    /**
     * 是否执行免root操作
     */
    String ELEMENT_EXECUTE_ROOT = "执行免root操作";

    /**
     * 跳过免root操作
     */
    String ELEMENT_SKIP_ROOT = "跳过免root操作";

    /**
     * 免root操作
     */
    String ELEMENT_SCREEN_ROOT = "免root操作";

    /**
     * 安装
     */
    String ELEMENT_SCREEN_INSTALL = "安装";
    /**
     * 设置_安全验证设置
     */
    String ELEMENT_SECURITY_SECURITY_SETTING = "设置_安全验证设置";

    /**
     * 设置_设置访问密码
     */
    String ELEMENT_SECURITY_RESET_PASSWORD = "设置_设置访问密码";
    /**
     * 设置_联系人设置
     */
    String ELEMENT_SETTING_CONTACT_SETTING = "设置_联系人设置";
    /**
     * 设置_皮肤设置
     */
    String ELEMENT_SETTING_SKIN_SETTING = "设置_皮肤设置";
    /**
     * 设置_皮肤_跟随系统
     */
    String ELEMENT_CONTENT_SKIN_SYSTEM = "跟随系统";
    /**
     * 设置_皮肤_浅色模式
     */
    String ELEMENT_CONTENT_SKIN_LIGHT = "浅色模式";
    /**
     * 设置_皮肤_深色模式
     */
    String ELEMENT_CONTENT_SKIN_DARK = "深色模式";


    /**
     * 设置_验证码刷新规则
     */
    String ELEMENT_SECURITY_REFRESH_FASTCODE = "设置_验证码刷新规则";
    /**
     * 每次远控后刷新
     */
    String ELEMENT_CONTENT_REFRESH_CONTROL = "每次远控后刷新";

    /**
     * 每日更新
     */
    String ELEMENT_CONTENT_REFRESH_EVERYDAY = "每日更新";

    /**
     * 从不刷新
     */
    String ELEMENT_CONTENT_REFRESH_NEVER = "从不刷新";

    /**
     * The prefix here does not follow the Java name. The first four values start with 我的_, but
     * ELEMENT_MORE_SETTING holds 主界面_设置 despite MORE in its name. ELEMENT_MAIN_LOGOUT likewise
     * uses 我的_ although its name says MAIN.
     */
    String ELEMENT_MORE_UPDATE = "我的_升级续费";
    String ELEMENT_MORE_HOSTNAME = "我的_修改设备名";
    String ELEMENT_MAIN_LOGOUT = "我的_注销登录";
    String ELEMENT_MORE_LOGIN = "我的_登录";
    String ELEMENT_MORE_SETTING = "主界面_设置";

    // ------------------ file ------------------
    String ELEMENT_MAIN_DISCONNECTED_FILE = "远程文件_断开";

    // ------------------ camera ------------------
    String ELEMENT_MAIN_DISCONNECTED_CAMERA = "远程摄像头_断开";

    // ------------------ remote control ------------------
    String ELEMENT_MAIN_DISCONNECTED_CONTROL = "远程控制_断开";

    // ------------------ remote view ------------------
    String ELEMENT_MAIN_DISCONNECTED_VIEW = "远程桌面_断开";

    // ------------------ 其它 ------------------
    /**
     * 主界面_识别码_复制
     */
    String ELEMENT_MAIN_FASTCODE_COPY = "主界面_识别码_复制";

    /**
     * 我的_主机日志_复制
     */
    String ELEMENT_LOG_COPY = "主机日志_复制";

    /**
     * 我的_主机日志_邮箱
     */
    String ELEMENT_LOG_SEND_EMAIL = "主机日志_邮箱";

    /**
     * 主界面_截屏
     */
    String ELEMENT_SCREEN_SNAPSHOT = "主界面_截屏";

    /**
     * 关闭
     */
    String ELEMENT_CONTENT_CLOSE = "关闭";

    /**
     * 敏感应用保护
     */
    String ELEMENT_SENSITIVE_APP_PROTECT = "敏感应用保护";
    /**
     * 辅助_明文
     */
    String ELEMENT_CONTENT_SHOW_PASSCODE = "明文";

    /**
     * 辅助_密文
     */
    String ELEMENT_CONTENT_HIDE_PASSCODE = "密文";

    /*
     *弹窗_开启
     */
    String ELEMENT_CONTENT_OPEN = "开启";

    /**
     * 远控连接状态
     */
    String ELEMENT_CONTENT_CONTACT = "未连接";
    /**
     * Like the other CONTENT constants, this value is a bare word with no screen prefix. It is the
     * second connection-state label next to ELEMENT_CONTENT_CONTACT.
     */
    String ELEMENT_CONTENT_UNCONTACT = "已连接";

    /**
     * 设置_设置访问密码_明文密文
     */
    String ELEMENT_CONTENT_HIDE = "隐藏";
    /**
     * This is an unprefixed counterpart to ELEMENT_CONTENT_HIDE. The same bare word can come from
     * any screen, so the string alone does not say where it came from.
     */
    String ELEMENT_CONTENT_SHOW = "展示";

    /**
     * 设置_设置访问密码_保存
     */
    String ELEMENT_CONTENT_SAVE = "保存";

    /**
     * 登录_限制
     */
    String ELEMENT_SCREEN_LOGIN_LIMIT = "登录_限制";

    /**
     * 高级设置_界面
     */
    String ELEMENT_SCREEN_ADVANCED_SCREEN = "高级设置_配备屏幕设置";
    /**
     * This constant shares the Javadoc above it with ELEMENT_SCREEN_ADVANCED_SCREEN. Its 应用进程保护设置
     * segment also appears in ELEMENT_ADVANCE_PROCESS, but with a 高级设置_ prefix instead of 设置_, so
     * the two values differ.
     */
    String ELEMENT_SCREEN_ADVANCED_PROCESS = "高级设置_应用进程保护设置";

    /**
     * 设置_高级设置
     */
    String ELEMENT_SCREEN_HEIGHT_SETTING = "设置_高级设置";

    /**
     * 界面_设置
     */
    String ELEMENT_SCREEN_SETTING = "设置";
    /**
     * 设置_个人信息收集
     */
    String ELEMENT_SETTING_USER_COLLECT = "设置_个人信息收集";

    /**
     * 设置_应用程序保护设置
     */
    String ELEMENT_ADVANCE_PROCESS = "设置_应用进程保护设置";
    /**
     * 应用程序保护设置_防休眠
     */
    String ELEMENT_ADVANCE_SYSTEM_WEAK = "应用程序保护设置_防休眠";
    /**
     * 应用程序保护设置_防休眠_开启
     */
    String ELEMENT_ADVANCE_SYSTEM_WEAK_UP = "应用程序保护设置_防休眠_开启";
    /**
     * 设置_图像质量设置
     */
    String ELEMENT_ADVANCE_IMAGE = "设置_图像质量设置";
    /**
     * 图像质量设置_平衡优先
     */
    String ELEMENT_CONTENT_BALANCE = "平衡优先";
    /**
     * 图像质量设置_速度优先
     */
    String ELEMENT_CONTENT_SPEED = "速度优先";
    /**
     * 图像质量设置_质量优先
     */
    String ELEMENT_CONTENT_QUALTITY = "质量优先";
    /**
     * 设置_设备屏幕设置
     */
    String ELEMENT_ADVANCE_SCREEN = "设置_设备屏幕设置";
    /**
     * 设备屏幕设置_强行使用系统输入
     */
    String ELEMENT_ADVANCE_USE_INPUT = "设备屏幕设置_强行使用系统输入";
    /**
     * 设备屏幕设置_强制使用此角度
     */
    String ELEMENT_ADVANCE_USE_DEGREE = "设备屏幕设置_强制使用此角度";
    /**
     * 设备屏幕设置_强制使用此宽高
     */
    String ELEMENT_ADVANCE_USE_HEIGHT = "设备屏幕设置_强制使用此宽高";

    /**
     * 主界面_识别码/验证码
     */
    String ELEMENT_SCREEN_FASTCODE = "主界面_识别码/验证码";

    /**
     * 主界面_远程控制
     */
    String ELEMENT_SCREEN_DESKTOP_CONTROL = "主界面_远程控制";
    /**
     * 主界面_远控桌面
     */
    String ELEMENT_SCREEN_DESKTOP_VIEW = "主界面_远程桌面";
    /**
     * 主界面_远控文件
     */
    String ELEMENT_SCREEN_FILE = "主界面_远程文件";
    /**
     * 主界面_远控摄像头
     */
    String ELEMENT_SCREEN_CAMERA = "主界面_远程摄像头";


    /**
     * 弹窗提醒本机
     */
    String ELEMENT_SENSITIVE_PROTECT_DIALOG = "弹窗提醒本机";
    /**
     * 自动中断远程
     */
    String ELEMENT_SENSITIVE_PROTECT_DISCONNECT = "自动中断远程";
    /**
     * 保护策略
     */
    String ELEMENT_SENSITIVE_PROTECT_TYPE = "保护策略";

    /**
     * 我的
     */
    String ELEMENT_SCREEN_MINE = "我的";

    /**
     * 主界面
     */
    String ELEMENT_SCREEN_MAIN = "主界面";

    /**
     * 我的_主机日志
     */
    String ELEMENT_SCREEN_LOG = "我的_主机日志";

    /**
     * 辅助服务
     */
    String ELEMENT_SCREEN_ANCILLARY_SERVICE = "辅助服务";

    /**
     * 辅助服务_截屏
     */
    String ELEMENT_ANCILLARY_SERVICE_SCREENSHOT = "辅助服务_截屏";

    /**
     * 辅助服务_远程控制
     */
    String ELEMENT_ANCILLARY_SERVICE_CONTROL = "辅助服务_远程控制";

    /**
     * 主界面_UUPro_使用说明
     */
    String ELEMENT_MAIN_UU_STATUS_HELP = "主界面_UUPro状态_使用帮助";

    /**
     * 主界面_UUPro状态
     */
    String ELEMENT_MAIN_UU_STATUS = "主界面_UUPro状态";

    /**
     * UUPro_帮助
     */
    String ELEMENT_UUPRO_HELP = "uupro_使用帮助";

    /**
     * UUPro_连接客户端
     */
    String ELEMENT_UUPRO_CONNECT_CLIENT = "uupro_连接客户端";

    /**
     * UUPro_断开连接
     */
    String ELEMENT_UUPRO_DISCONNECT = "uupro_断开";

    /**
     * UUPro_设置
     */
    String ELEMENT_UUPRO_SETTING = "uupro_设置";

    /**
     * UUPro_设置_固件
     */
    String ELEMENT_UUPRO_SETTING_FIRMWARE = "uupro_设置_固件";

    /**
     * 卸载_系统卸载
     */
    String ELEMENT_SYSTEM_UNINSTALL = "卸载_系统卸载";

    /**
     * 触发敏感应用提醒弹层
     */
    String ELEMENT_SCREEN_SENSITIVE_DIALOG = "触发敏感应用提醒弹层";

    /**
     * 添加敏感应用_取消保护
     */
    String ELEMENT_DELETE_SENSITIVE_APP = "添加敏感应用_取消保护";

    /**
     * 触发敏感应用提醒弹层_中断操作
     */
    String ELEMENT_SENSITIVE_DISCONNECT_DIALOG = "触发敏感应用提醒弹层_中断操作";


    /**
     * 取消保护
     */
    String ELEMENT_CONTENT_CANCEL_PROTECT = "取消保护";

    /**
     * 立即中断
     */
    String ELEMENT_CONTENT_DISCONNECT = "立即中断";


    /**
     * 触发可疑应用提醒弹层
     */
    String ELEMENT_SCREEN_SUSPICIOUS_DIALOG = "触发可疑应用提醒弹层";

    /**
     * 引导拉黑弹层
     */
    String ELEMENT_CONTENT_BLACKLIST_DIALOG = "引导拉黑弹层";
    /**
     * 拉黑
     */
    String ELEMENT_ADD_BLACK = "拉黑";
    /**
     * 不拉黑
     */
    String ELEMENT_NOT_ADD_BLACK = "不拉黑";

    /**
     * 触发可疑应用提醒弹层_告知
     */
    String ELEMENT_SUSPICIOUS_CONFIRM_DIALOG = "触发可疑应用提醒弹层_告知";

    /**
     * 设置_敏感应用保护入口
     */
    String ELEMENT_SETTING_SENSITIVE_APP = "敏感应用保护入口";

    /**
     * 设置_敏感应用保护
     */
    String ELEMENT_SCREEN_SETTING_SENSITIVE_APP = "设置_敏感应用保护";
    /**
     * 添加敏感应用
     */
    String ELEMENT_ADD_SENSITIVE_APP = "添加敏感应用";

    /**
     * 接受
     */
    String ELEMENT_ACCEPT = "接受";
    /**
     * 拒绝
     */
    String ELEMENT_REJECT = "拒绝";

    /**
     * 识别码请求弹层
     */
    String ELEMENT_CONTENT_FAST_CODE_DIALOG = "识别码请求弹层";
    /**
     * 确定
     */
    String ELEMENT_CONTENT_SENSITIVE_CONFIRM = "确定";
    /**
     * 确认
     */
    String ELEMENT_CONTENT_CONFIRM = "确认";
    /**
     * 同意
     */
    String ELEMENT_CONTENT_AGREE = "同意";
    /**
     * 不同意
     */
    String ELEMENT_CONTENT_NOT_AGREE = "不同意";
    /**
     * 添加敏感应用_保存
     */
    String ELEMENT_SAVE_SENSITIVE_APP = "添加敏感应用_保存";
    /**
     * 通用弹窗_接受
     */
    String ELEMENT_CONTENT_ACCEPT = "允许";

    /**
     * 关于
     */
    String ELEMENT_SCREEN_ABOUT = "我的_关于向日葵";
    /**
     * 去评分
     */
    String ELEMENT_CONTENT_START = "去评分";
    /**
     * 通用弹窗_拒绝
     */
    String ELEMENT_CONTENT_REJECT = "拒绝";

    /**
     * 取消_通用弹窗
     */
    String ELEMENT_CONTENT_CANCEL = "取消";
    /**
     * 登录
     */
    String ELEMENT_CONTENT_LOGIN = "登录";

}
