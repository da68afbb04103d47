/*
 * Holds the app's customization settings in one lazily created shared instance: flags that hide
 * menu items and buttons, turn on toolbox and access features, and control login, splash and
 * auto-run behaviour, plus device options stored as strings. Callers fill it through the setters
 * and read it back through the getters. The string options are interpreted only when read, where
 * an isSetX method first tells whether any value was supplied and a paired reader then says what
 * the value means. Only creation of the instance is synchronized; the setters and getters use no
 * locking.
 */
package com.brivatia.sunlogin.bean;

import android.text.TextUtils;

import com.brivatia.sunlogin.util.DataFormatUtils;

public class Customization {
    /**
     * Volatile so that a thread which sees a non-null reference in the unlocked first check also
     * sees a fully constructed object.
     */
    private static volatile Customization mInstance;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test, made while holding the lock, stops two threads that both saw null from each
     * creating one. Every caller gets the same object, so a setter called anywhere changes what
     * every reader sees.
     */
    public static Customization getInstance() {
        if (null == mInstance) {
            synchronized (Customization.class) {
                if (null == mInstance) {
                    mInstance = new Customization();
                }
            }
        }
        return mInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private Customization() {
    }

    /**
     * Text codes for the string options: an option counts as on only when it equals OPEN, and
     * CLOSE is the starting value of customizeKey.
     */
    private static final String OPEN = "1";
    private static final String CLOSE = "0";
    /**
     * 酸流接入号
     */
    private String customizeKey = CLOSE;
    /**
     * 是否为定制模式
     */
    private boolean customizable = false;
    /**
     * false:需要输入租户密钥     true:不需要输入租户密钥
     */
    private boolean isUnAuthentication;
    /**
     * 账号
     */
    private String userAccount;

    /**
     * 密码
     */
    private String userPassword;
    /**
     * 是否自动登录，默认关闭
     */
    private boolean isAutoLogin = false;

    /**
     * 是否提示跳过引导页 默认关闭
     */
    private boolean isSkipSplash = false;
    /**
     * 是否自动隐藏首次引导界面
     */
    private boolean isSkipTips = false;
    /**
     * 是否打开自启动功能,默认打开
     */
    private boolean isAutoRun = true;
    /**
     * 是否隐藏帮助菜单 默认显示
     */
    private boolean isHideHelpItem = false;
    /**
     * 是否隐藏建议菜单 默认显示
     */
    private boolean isHideSuggestItem = false;

    /**
     * 是否隠藏关于菜单 默认显示
     */
    private boolean isHideAboutItem = false;

    /**
     * 是否隠藏访问设备菜单 默认显示
     */
    private boolean isHideConnectDevice = false;

    /**
     * 是否隠藏续费按钮 默认显示
     */
    private boolean isHideRenew = false;

    /**
     * 是否隠藏重置密码按钮 默认显示
     */
    private boolean isHideResetPwd = false;

    /**
     * 是否隐藏显示日志和截屏菜单 默认显示
     */
    private boolean isHideShowLog = false;

    /**
     * 是否隐藏退出按钮 默认显示
     */
    private boolean isHideLogout = false;
    /**
     * 隐藏辅助功能设置 默认显示
     */
    private boolean hideAccessibilityService = false;
    /**
     * 隐藏接受连接需要密码
     */
    private boolean hideAcceptRequestNeedPwd = false;
    /**
     * 隐藏刷新接入密码
     */
    private boolean hideRefreshAccessPwd = false;
    /**
     * 隐藏守护进程设置 默认显示
     */
    private boolean hideProcessGuard = false;
    /**
     * 隐藏设备信息按钮 默认显示
     */
    private boolean hideDeviceInfo = false;

    /**
     * 隐藏图像质量设置按钮 默认显示
     */
    private boolean hideImageQuality = false;

    /**
     * 接受连接是否需要密码
     */
    private String acceptRequestNeedPwd;

    /**
     * 设备屏幕宽度
     */
    private String deviceScreenWidth;
    /**
     * 设备屏幕高度
     */
    private String deviceScreenHeight;
    /**
     * 设置屏幕方向角度
     */
    private String changeOrientation;
    /**
     * 是否强制使用系统输入法
     */
    private String forceSystemInput;

    /**
     * 画质
     */
    private String imageQuality;

    /**
     * 刷新周期
     */
    private String refreshAccessPassword;

    /**
     * 是否强制使用设备屏幕密度
     */
    private boolean forceScreenDensity;

    /**
     * 是否支持工具箱桌面功能，默认false
     */
    private boolean supportDesktopFunction;
    /**
     * 是否支持工具箱拍照功能，默认false
     */
    private boolean supportCameraFunction;
    /**
     * 是否支持工具箱文件功能，默认false
     */
    private boolean supportFileFunction;

    /**
     * 是否支持快码访问设备功能，默认false
     */
    private boolean supportFastCodeAccess;
    /**
     * 是否支持多账号-无人机功能 默认false
     */
    private boolean supportUUProFunction;
    /**
     * 单账号
     */
    private boolean single_account = true;


    /**
     * Needs both the flag and a non-empty key. customizeKey starts as CLOSE ("0"), which is not
     * empty, so by default only the flag decides; the key blocks customization only after
     * setCustomizeKey stores null or an empty string.
     */
    public boolean isCustomizable() {
        return customizable && !TextUtils.isEmpty(customizeKey);
    }


    /**
     * Tells only whether some text was supplied (null and "" both mean unset). Call it before
     * isAccessRequestNeedPwd, which returns false both when nothing is set and when the value is
     * anything other than OPEN.
     */
    public boolean isSetAccessRequestNeedPwd() {
        return !TextUtils.isEmpty(acceptRequestNeedPwd);
    }

    /**
     * Exact match only: "1" gives true, while "0", "true" and null all give false.
     */
    public boolean isAccessRequestNeedPwd() {
        return OPEN.equals(acceptRequestNeedPwd);
    }


    /**
     * Null or empty means no refresh period was configured. refreshAccessPassword() cannot show
     * this, because it also returns 0 in that case.
     */
    public boolean isSetRefreshAccessPassword() {
        return !TextUtils.isEmpty(refreshAccessPassword);
    }


    /**
     * Maps the stored text to 0, 1 or 2 by exact string match. Anything else, including null, "",
     * " 1" or "3", falls through to 0, the same result as "0".
     */
    public int refreshAccessPassword() {
        if (String.valueOf(0).equals(refreshAccessPassword)) {
            return 0;

        } else if (String.valueOf(1).equals(refreshAccessPassword)) {
            return 1;

        } else if (String.valueOf(2).equals(refreshAccessPassword)) {
            return 2;
        }
        return 0;
    }

    /**
     * True only for a non-empty value that string2Int turns into a number above zero. For example,
     * "1080" gives true, while "0" or "-1" gives false. getScreenWidth does no such check, so test
     * with this first.
     */
    public boolean isSetScreenWidth() {
        return !TextUtils.isEmpty(deviceScreenWidth) && DataFormatUtils.string2Int(
                deviceScreenWidth) > 0;
    }

    /**
     * Converts on every call and returns whatever string2Int yields, without checking it.
     */
    public int getScreenWidth() {
        return DataFormatUtils.string2Int(deviceScreenWidth);
    }

    /**
     * Same rule as the width: the value must be non-empty and convert to a number above zero.
     */
    public boolean isSetScreenHeight() {
        return !TextUtils.isEmpty(deviceScreenHeight) && DataFormatUtils.string2Int(
                deviceScreenHeight) > 0;
    }

    public int getScreenHeight() {
        return DataFormatUtils.string2Int(deviceScreenHeight);
    }

    /**
     * Accepts any non-empty value whose converted number is a multiple of 90. For example, "270"
     * gives 270 % 90 = 0 and so true, while "45" gives false. Java's remainder keeps the sign and
     * no upper bound is checked, so "-90" and "450" also pass.
     */
    public boolean isChangeOrientation() {
        return !TextUtils.isEmpty(changeOrientation)
                && DataFormatUtils.string2Int(changeOrientation) % 90 == 0;
    }

    /**
     * Returns the converted angle as is, without reducing it to the range 0 to 359. Guard the call
     * with isChangeOrientation.
     */
    public int getChangeOrientation() {
        return DataFormatUtils.string2Int(changeOrientation);
    }

    /**
     * Like the other isSet methods, this only reports that some text was stored;
     * isForceSystemInput then requires exactly OPEN.
     */
    public boolean isSetForceSystemInput() {
        return !TextUtils.isEmpty(forceSystemInput);
    }

    public boolean isForceSystemInput() {
        return OPEN.equals(forceSystemInput);
    }

    public boolean isSetImageQuality() {
        return !TextUtils.isEmpty(imageQuality);

    }

    /**
     * Exact text match to 0, 1 or 2. Any other value, including null, yields 1 rather than the 0
     * that refreshAccessPassword falls back to, so an unset or unknown quality reads as the middle
     * of the three values.
     */
    public int getImageQuality() {
        if (String.valueOf(0).equals(imageQuality)) {
            return 0;

        } else if (String.valueOf(1).equals(imageQuality)) {
            return 1;

        } else if (String.valueOf(2).equals(imageQuality)) {
            return 2;
        }
        return 1;
    }

    /**
     * Covers the flags and the string options for logging. customizeKey, userPassword and
     * refreshAccessPassword are not included.
     */
    @Override
    public String toString() {
        return "Customization{" + ", customizable=" + customizable + ", isAutoLogin="
                + isAutoLogin + ", isSkipSplash=" + isSkipSplash + ", isSkipTips=" + isSkipTips
                + ", isAutoRun=" + isAutoRun + ", isHideHelpItem=" + isHideHelpItem
                + ", isHideSuggestItem=" + isHideSuggestItem
                + ", isHideAboutItem=" + isHideAboutItem
                + ", isHideConnectDevice=" + isHideConnectDevice
                + ", isHideRenew=" + isHideRenew + ", isHideResetPwd=" + isHideResetPwd
                + ", isHideShowLog=" + isHideShowLog + ", isHideLogout=" + isHideLogout
                + ", hideAccessibilityService=" + hideAccessibilityService
                + ", hideAcceptRequestNeedPwd=" + hideAcceptRequestNeedPwd
                + ", hideRefreshAccessPwd=" + hideRefreshAccessPwd
                + ", hideProcessGuard=" + hideProcessGuard + ", hideDeviceInfo=" + hideDeviceInfo
                + ", hideImageQuality=" + hideImageQuality
                + ", supportDesktopFunction=" + supportDesktopFunction
                + ", supportCameraFunction=" + supportCameraFunction
                + ", supportFileFunction=" + supportFileFunction
                + ", supportFastCodeAccess=" + supportFastCodeAccess
                + ", supportUUProFunction=" + supportUUProFunction
                + ", single_account=" + single_account
                + ", acceptRequestNeedPwd='" + acceptRequestNeedPwd + '\''
                + ", deviceScreenWidth='" + deviceScreenWidth + '\''
                + ", deviceScreenHeight='" + deviceScreenHeight + '\''
                + ", changeOrientation='" + changeOrientation + '\''
                + ", forceSystemInput='" + forceSystemInput + '\''
                + ", imageQuality='" + imageQuality + '\''
                + ", forceScreenDensity='" + forceScreenDensity + '\''
                + ", userAccount='" + userAccount + '\''
                + ", isUnAuthentication=" + isUnAuthentication
                + '}';
    }

    /**
     * The plain accessors from here on return the stored fields unchanged; the only defaults are
     * the field initializers.
     */
    public String getCustomizeKey() {
        return customizeKey;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }


    public boolean isAutoRun() {
        return isAutoRun;
    }

    public boolean isHideAboutItem() {
        return isHideAboutItem;
    }

    public boolean isHideAcceptRequestNeedPwd() {
        return hideAcceptRequestNeedPwd;
    }

    public boolean isHideAccessibilityService() {
        return hideAccessibilityService;
    }

    public boolean isHideConnectDevice() {
        return isHideConnectDevice;
    }

    public boolean isHideDeviceInfo() {
        return hideDeviceInfo;
    }

    public boolean isHideHelpItem() {
        return isHideHelpItem;
    }

    public boolean isHideImageQuality() {
        return hideImageQuality;
    }

    public boolean isHideLogout() {
        return isHideLogout;
    }

    public boolean isHideProcessGuard() {
        return hideProcessGuard;
    }

    public boolean isHideRefreshAccessPwd() {
        return hideRefreshAccessPwd;
    }

    public boolean isHideRenew() {
        return isHideRenew;
    }

    public boolean isHideResetPwd() {
        return isHideResetPwd;
    }

    public boolean isHideShowLog() {
        return isHideShowLog;
    }

    public boolean isHideSuggestItem() {
        return isHideSuggestItem;
    }

    /**
     * Despite the isSet prefix, this returns the flag itself, not whether a value was supplied;
     * the flag starts false.
     */
    public boolean isSetForceScreenDensity() {
        return forceScreenDensity;
    }

    /**
     * Starts true, so a reader sees single-account mode unless setSingleAccount(false) has run.
     */
    public boolean isSingleAccount() {
        return single_account;
    }

    public boolean isSkipSplash() {
        return isSkipSplash;
    }

    public boolean isSkipTips() {
        return isSkipTips;
    }

    public boolean isSupportCameraFunction() {
        return supportCameraFunction;
    }

    public boolean isSupportDesktopFunction() {
        return supportDesktopFunction;
    }

    public boolean isSupportFastCodeAccess() {
        return supportFastCodeAccess;
    }

    public boolean isSupportFileFunction() {
        return supportFileFunction;
    }

    public boolean isSupportUUProFunction() {
        return supportUUProFunction;
    }

    public boolean isUnAuthentication() {
        return isUnAuthentication;
    }

    /**
     * The setters store values without checking them. A string such as "5" is kept as it is and is
     * mapped to a fallback only when read, for example by getImageQuality.
     */
    public void setAcceptRequestNeedPwd(String acceptRequestNeedPwd) {
        this.acceptRequestNeedPwd = acceptRequestNeedPwd;
    }

    public void setAutoLogin(boolean autoLogin) {
        isAutoLogin = autoLogin;
    }

    public void setAutoRun(boolean autoRun) {
        isAutoRun = autoRun;
    }

    /**
     * The angle stays as text and is converted again on each call to isChangeOrientation or
     * getChangeOrientation.
     */
    public void setChangeOrientation(String changeOrientation) {
        this.changeOrientation = changeOrientation;
    }

    public void setCustomizable(boolean customizable) {
        this.customizable = customizable;
    }

    /**
     * Storing null or an empty string here makes isCustomizable return false even while the
     * customizable flag is true.
     */
    public void setCustomizeKey(String customizeKey) {
        this.customizeKey = customizeKey;
    }

    public void setDeviceScreenHeight(String deviceScreenHeight) {
        this.deviceScreenHeight = deviceScreenHeight;
    }

    public void setDeviceScreenWidth(String deviceScreenWidth) {
        this.deviceScreenWidth = deviceScreenWidth;
    }

    public void setForceScreenDensity(boolean forceScreenDensity) {
        this.forceScreenDensity = forceScreenDensity;
    }

    public void setForceSystemInput(String forceSystemInput) {
        this.forceSystemInput = forceSystemInput;
    }

    public void setHideAboutItem(boolean hideAboutItem) {
        isHideAboutItem = hideAboutItem;
    }

    public void setHideAcceptRequestNeedPwd(boolean hideAcceptRequestNeedPwd) {
        this.hideAcceptRequestNeedPwd = hideAcceptRequestNeedPwd;
    }

    public void setHideAccessibilityService(boolean hideAccessibilityService) {
        this.hideAccessibilityService = hideAccessibilityService;
    }

    public void setHideConnectDevice(boolean hideConnectDevice) {
        isHideConnectDevice = hideConnectDevice;
    }

    public void setHideDeviceInfo(boolean hideDeviceInfo) {
        this.hideDeviceInfo = hideDeviceInfo;
    }

    public void setHideHelpItem(boolean hideHelpItem) {
        isHideHelpItem = hideHelpItem;
    }

    public void setHideImageQuality(boolean hideImageQuality) {
        this.hideImageQuality = hideImageQuality;
    }

    public void setHideLogout(boolean hideLogout) {
        isHideLogout = hideLogout;
    }

    public void setHideProcessGuard(boolean hideProcessGuard) {
        this.hideProcessGuard = hideProcessGuard;
    }

    public void setHideRefreshAccessPwd(boolean hideRefreshAccessPwd) {
        this.hideRefreshAccessPwd = hideRefreshAccessPwd;
    }

    public void setHideRenew(boolean hideRenew) {
        isHideRenew = hideRenew;
    }

    public void setHideResetPwd(boolean hideResetPwd) {
        isHideResetPwd = hideResetPwd;
    }

    public void setHideShowLog(boolean hideShowLog) {
        isHideShowLog = hideShowLog;
    }

    public void setHideSuggestItem(boolean hideSuggestItem) {
        isHideSuggestItem = hideSuggestItem;
    }

    public void setImageQuality(String imageQuality) {
        this.imageQuality = imageQuality;
    }

    public void setRefreshAccessPassword(String refreshAccessPassword) {
        this.refreshAccessPassword = refreshAccessPassword;
    }

    public void setSingleAccount(boolean single_account) {
        this.single_account = single_account;
    }

    public void setSkipSplash(boolean skipSplash) {
        isSkipSplash = skipSplash;
    }

    public void setSkipTips(boolean skipTips) {
        isSkipTips = skipTips;
    }

    public void setSupportCameraFunction(boolean supportCameraFunction) {
        this.supportCameraFunction = supportCameraFunction;
    }

    public void setSupportDesktopFunction(boolean supportDesktopFunction) {
        this.supportDesktopFunction = supportDesktopFunction;
    }

    public void setSupportFastCodeAccess(boolean supportFastCodeAccess) {
        this.supportFastCodeAccess = supportFastCodeAccess;
    }

    public void setSupportFileFunction(boolean supportFileFunction) {
        this.supportFileFunction = supportFileFunction;
    }

    public void setSupportUUProFunction(boolean supportUUProFunction) {
        this.supportUUProFunction = supportUUProFunction;
    }

    public void setUnAuthentication(boolean unAuthentication) {
        isUnAuthentication = unAuthentication;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }
}
