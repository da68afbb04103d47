/*
 * Holds the look and text of a one-click login page in a value that only the nested Builder can
 * create. Builder starts each setting at a default, and its grouped setters overwrite related
 * fields and return the same Builder so calls can be chained. build() copies every Builder field
 * into a new PageAttributes through the private constructor. The outer class has only getters, so
 * callers cannot change a built instance's fields; the custom layout view array, however, is
 * shared by reference. Int fields hold resource ids from R or sizes in dp, and String fields hold
 * drawable, animation or link names as text.
 */
package com.brivatia.auth.config;

import com.brivatia.auth.R;

public class PageAttributes {

    /**
     * The Builder default is R.color.white, so this holds a color resource id, not a packed ARGB
     * value; the other *ColorId fields follow the same rule.
     */
    private int navColor;                   //面板顶部导航栏的颜色
    private String navReturnPath;           //面板顶部导航栏的返回按钮
    private boolean hideNavReturn;          //面板顶部导航栏的返回按钮是否隐藏
    private boolean lightColor;             //是否亮色系
    /**
     * A string resource id rather than literal text (the default is R.string.login__nav_title),
     * unlike switchText below.
     */
    private int navTitleText;               //面板顶部导航栏的标题文字
    private int navTitleTextColorId;        //面板顶部导航栏的标题颜色
    private int navTitleTextSizeDp;         //面板顶部导航栏的标题大小，单位dp

    private String pageBackgroundPath;      //根目录的背景

    /**
     * A string resource id; the Builder default is R.string.page_title.
     */
    private int serverProviderText;         //根目录下方运营商文字,例如中国移动提供认证服务
    private int serverProviderTextColorId;  //根目录下方运营商文字颜色
    private int serverProviderTextSizeDp;   //根目录下方运营商文字大小

    /**
     * A string resource id; it is set only through Builder.privacy() together with the agree tip
     * and its color.
     */
    private int privacyToast;               //隐私协议未勾选时的toast

    private int phoneNumSizeDp;             //手机号的字体大小，单位dp
    private int phoneNumColorId;            //手机号的颜色

    /**
     * Literal text, not a resource id, so it is shown as given, with no lookup.
     */
    private String switchText;              //切换手机号方式
    /**
     * A color resource id, even though the name lacks the ColorId suffix; the default is
     * R.color.color_link.
     */
    private int switchTextColor;            //切换手机号字体颜色
    private int switchTextDp;               //切换手机号字体大小，单位dp

    private String animationIn;             //一键登录页面的显示动画
    private String animationOut;            //一键登录页面的退出动画

    private String appLogo;                 //app图标

    private String webReturnImagePath;      //网页协议页面返回键的样式

    private String logBtnBackgroundPath;    //登录按钮的背景
    private int loginBtnText;               //登录按钮的文本
    private int loginBtnSizeDp;             //登录按钮的字体大小，单位dp
    private int loginBtnColorId;            // 登录按钮的字体颜色

    private String unCheckedDrawablePath;   //隐私协议复选框未勾选的drawable文件路径
    private String checkedDrawablePath;     //隐私协议复选框已勾选的drawable文件路径
    private int privacyTipColorId;          //隐私协议文字的颜色
    private int agreePrivacyTipColorId;     //“已阅读并同意”的字体颜色
    /**
     * A string resource id; the default is R.string.agree_privacy.
     */
    private int agreePrivacyTip;            //“已阅读并同意”的文本
    /**
     * String resource id of the first agreement's label, set together with mPrivacyOneUrl by
     * Builder.privacyOne(); the default is R.string.privacyTip, the same as the second label.
     */
    private int mPrivacyOneTip;
    /**
     * Link text for the first agreement; the Builder starts it as an empty string and stores
     * whatever privacyOne() receives, including null.
     */
    private String mPrivacyOneUrl;
    /**
     * Label of the second agreement, set by Builder.privacyTwo(); it has no color of its own and
     * uses privacyTipColorId like the first.
     */
    private int mPrivacyTwoTip;
    /**
     * Link text for the second agreement, filled in the same way as mPrivacyOneUrl.
     */
    private String mPrivacyTwoUrl;

    /**
     * Stays 0 unless Builder.customLayoutId() is called, because the Builder gives it no default.
     */
    private int customLayoutId;             //自定义横竖屏布局
    /**
     * Null unless Builder.customLayoutId() is called; when set, it is the caller's own array
     * object, not a copy.
     */
    private int[] customLayoutViews;        //与customLayoutId对应的view
    /**
     * False unless Builder.setIsBindMobile(true) was called.
     */
    private boolean mIsBindMobile;          //一键绑定手机号页标记

    /**
     * Both tips are string resource ids, with defaults R.string.login_success and
     * R.string.login_fail.
     */
    private int successTips;               //登录成功提示语
    private int failTips;                  //登录失败提示语

    public String getAnimationIn() {
        return animationIn;
    }

    public String getAnimationOut() {
        return animationOut;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getCheckedDrawablePath() {
        return checkedDrawablePath;
    }

    /**
     * Returns the stored array itself, so writes to it show up in this instance and in any other
     * instance built from the same Builder.
     */
    public int[] getCustomLayoutViews() {
        return customLayoutViews;
    }

    public int getFailTips() {
        return failTips;
    }

    public String getLogBtnBackgroundPath() {
        return logBtnBackgroundPath;
    }

    public int getLoginBtnColorId() {
        return loginBtnColorId;
    }

    public int getLoginBtnSizeDp() {
        return loginBtnSizeDp;
    }

    public int getLoginBtnText() {
        return loginBtnText;
    }

    public int getNavColor() {
        return navColor;
    }

    public String getNavReturnPath() {
        return navReturnPath;
    }

    public int getNavTitleText() {
        return navTitleText;
    }

    public int getNavTitleTextColorId() {
        return navTitleTextColorId;
    }

    public int getNavTitleTextSizeDp() {
        return navTitleTextSizeDp;
    }

    public String getPageBackgroundPath() {
        return pageBackgroundPath;
    }

    public int getPhoneNumColorId() {
        return phoneNumColorId;
    }

    public int getPhoneNumSizeDp() {
        return phoneNumSizeDp;
    }

    /**
     * The getter drops the m prefix of the field; the value comes from Builder.privacyOne().
     */
    public int getPrivacyOneTip() {
        return mPrivacyOneTip;
    }

    /**
     * May return an empty string (the Builder default) or null if null was passed to privacyOne().
     */
    public String getPrivacyOneUrl() {
        return mPrivacyOneUrl;
    }

    public int getPrivacyToast() {
        return privacyToast;
    }

    /**
     * The value comes from Builder.privacyTwo(); its default matches getPrivacyOneTip().
     */
    public int getPrivacyTwoTip() {
        return mPrivacyTwoTip;
    }

    public String getPrivacyTwoUrl() {
        return mPrivacyTwoUrl;
    }

    public int getServerProviderText() {
        return serverProviderText;
    }

    public int getServerProviderTextColorId() {
        return serverProviderTextColorId;
    }

    public int getServerProviderTextSizeDp() {
        return serverProviderTextSizeDp;
    }

    public int getSuccessTips() {
        return successTips;
    }

    public String getSwitchText() {
        return switchText;
    }

    public int getSwitchTextColor() {
        return switchTextColor;
    }

    public int getSwitchTextDp() {
        return switchTextDp;
    }

    public String getUnCheckedDrawablePath() {
        return unCheckedDrawablePath;
    }

    public String getWebReturnImagePath() {
        return webReturnImagePath;
    }

    /**
     * One color serves both agreement labels; it holds the value from whichever of privacyOne()
     * and privacyTwo() was called last, or R.color.color_link if neither was called.
     */
    public int getPrivacyTipColorId() {
        return privacyTipColorId;
    }

    public int getAgreePrivacyTip() {
        return agreePrivacyTip;
    }

    public int getAgreePrivacyTipColorId() {
        return agreePrivacyTipColorId;
    }

    /**
     * Returns 0 when no custom layout was given; read it together with getCustomLayoutViews().
     */
    public int getCustomLayoutId() {
        return customLayoutId;
    }

    /**
     * Reads the mIsBindMobile field; the getter name has no get prefix and no m.
     */
    public boolean isBindMobile() {
        return mIsBindMobile;
    }

    public boolean isHideNavReturn() {
        return hideNavReturn;
    }

    public boolean isLightColor() {
        return lightColor;
    }

    /**
     * Private, so only the nested Builder can create instances; until build() assigns them, the
     * fields hold Java defaults (0, false, null).
     */
    private PageAttributes() {

    }

    /**
     * Collects settings through chained setters and produces independent PageAttributes objects;
     * one Builder can call build() several times, and each result reflects the settings at that
     * moment.
     */
    public static class Builder {

        /**
         * Every field in this first block has a default, so build() works with no setter called at
         * all.
         */
        private int navColor = R.color.white;
        private String navReturnPath = "icon_close";
        private int navTitleText = R.string.login__nav_title;
        private int navTitleTextColorId = R.color.black;
        private int navTitleTextSizeDp = 20;

        private String pageBackgroundPath = "page_bg";

        private int serverProviderText = R.string.page_title;
        private int serverProviderTextColorId = R.color.color_99;
        private int serverProviderTextSizeDp = 13;

        private String appLogo = "phone";


        private int phoneNumColorId = R.color.dark;
        private int phoneNumSizeDp = 20;

        /**
         * The default switch text is a literal string, not a resource id, matching the String type
         * of switchLogin().
         */
        private String switchText = "切换";
        private int switchTextColor = R.color.color_link;
        private int switchTextDp = 12;

        private String logBtnBackgroundPath = "login_btn_bg";
        private int loginBtnText = R.string.login_text;
        private int loginBtnColorId = R.color.white;
        private int loginBtnSizeDp = 15;

        private String unCheckedDrawablePath = "icon_cb_unchecked";
        private String checkedDrawablePath = "icon_cb_checked";


        /**
         * Color of the agree tip, changed only through privacy(), separate from privacyTipColorId
         * below.
         */
        private int agreePrivacyTipColorId = R.color.md_grey_700;

        /**
         * Shared by both agreements and written by privacyOne() and privacyTwo(), so the later
         * call decides the color.
         */
        private int privacyTipColorId = R.color.color_link;
        private int privacyOneTip = R.string.privacyTip;
        /**
         * Both links start as empty strings rather than null, so getters return a non-null value
         * unless a caller passes null.
         */
        private String privacyOneUrl = "";
        private int privacyTwoTip = R.string.privacyTip;
        private String privacyTwoUrl = "";
        private int agreePrivacyTip = R.string.agree_privacy;

        private int privacyToast = R.string.privacy_toast;

        private int successTips = R.string.login_success;
        private int failTips = R.string.login_fail;


        private String animationIn = "in_activity";
        private String animationOut = "out_activity";

        /**
         * By default the nav bar back button is shown and light color mode is on.
         */
        private boolean hideNavReturn = false;
        private boolean lightColor = true;

        private String webReturnImagePath = "back";

        /**
         * These have no initializer, so without customLayoutId() the built page gets 0 and a null
         * array.
         */
        private int customLayoutId;
        private int[] customLayoutViews;

        /**
         * Defaults to false, which the setIsBindMobile() doc ties to entry from the one-click
         * login page.
         */
        private boolean isBindMobile;

        /**
         * Each call makes a new PageAttributes and copies every field one by one; changing the
         * Builder afterwards leaves earlier results unchanged, except for the shared
         * customLayoutViews array. The order of the assignments does not matter because each one
         * is independent.
         */
        public PageAttributes build() {
            PageAttributes pageAttributes = new PageAttributes();


            pageAttributes.animationIn = this.animationIn;
            pageAttributes.animationOut = this.animationOut;

            pageAttributes.hideNavReturn = this.hideNavReturn;
            pageAttributes.lightColor=this.lightColor;
            pageAttributes.navReturnPath = this.navReturnPath;
            pageAttributes.navTitleText = this.navTitleText;
            pageAttributes.navTitleTextColorId = this.navTitleTextColorId;
            pageAttributes.navTitleTextSizeDp = this.navTitleTextSizeDp;
            pageAttributes.pageBackgroundPath = this.pageBackgroundPath;
            pageAttributes.navColor = this.navColor;

            pageAttributes.serverProviderText = this.serverProviderText;
            pageAttributes.serverProviderTextColorId = this.serverProviderTextColorId;
            pageAttributes.serverProviderTextSizeDp = this.serverProviderTextSizeDp;

            pageAttributes.privacyToast = this.privacyToast;

            pageAttributes.phoneNumColorId = this.phoneNumColorId;
            pageAttributes.phoneNumSizeDp = this.phoneNumSizeDp;

            pageAttributes.switchText = this.switchText;
            pageAttributes.switchTextDp = this.switchTextDp;
            pageAttributes.switchTextColor = this.switchTextColor;

            pageAttributes.appLogo = this.appLogo;

            pageAttributes.logBtnBackgroundPath = this.logBtnBackgroundPath;
            pageAttributes.loginBtnText = this.loginBtnText;
            pageAttributes.loginBtnColorId = this.loginBtnColorId;
            pageAttributes.loginBtnSizeDp = this.loginBtnSizeDp;

            pageAttributes.unCheckedDrawablePath = this.unCheckedDrawablePath;
            pageAttributes.checkedDrawablePath = this.checkedDrawablePath;

            pageAttributes.privacyTipColorId = this.privacyTipColorId;
            pageAttributes.agreePrivacyTipColorId = this.agreePrivacyTipColorId;
            pageAttributes.agreePrivacyTip = this.agreePrivacyTip;

            pageAttributes.successTips = this.successTips;
            pageAttributes.failTips = this.failTips;

            // Builder names lack the m prefix used by the outer fields, so the mapping is spelled
            // out here.
            pageAttributes.mPrivacyOneTip = this.privacyOneTip;
            pageAttributes.mPrivacyOneUrl = this.privacyOneUrl;

            pageAttributes.mPrivacyTwoTip = this.privacyTwoTip;
            pageAttributes.mPrivacyTwoUrl = this.privacyTwoUrl;

            pageAttributes.customLayoutId = this.customLayoutId;
            // Only the array reference is copied, so the built object and the Builder share one
            // array.
            pageAttributes.customLayoutViews = this.customLayoutViews;

            pageAttributes.webReturnImagePath = this.webReturnImagePath;

            // The Builder field isBindMobile maps to mIsBindMobile; forgetting this line would
            // leave the built page at false.
            pageAttributes.mIsBindMobile = this.isBindMobile;
            return pageAttributes;
        }

        /**
         * 设置一键登录页面的显示动画和退出动画
         *
         * @param animationIn  一键登录页面的显示动画
         * @param animationOut 一键登录页面的退出动画
         * @return 链式调用返回Builder
         */
        public Builder animation(String animationIn, String animationOut) {
            // Both animations are replaced together, with no null check, so passing null for one
            // stores null for it.
            this.animationIn = animationIn;
            this.animationOut = animationOut;
            return this;
        }

        /**
         * @param appLogo 设置一键登录页面的appLogo
         * @return Builder
         */
        public Builder appLogo(String appLogo) {
            this.appLogo = appLogo;
            return this;
        }

        /**
         * 授权页复选框的背景
         *
         * @param checkedDrawablePath drawable路径
         * @return 链式调用返回Builder
         */
        public Builder checkedDrawablePath(String checkedDrawablePath) {
            this.checkedDrawablePath = checkedDrawablePath;
            return this;
        }

        /**
         * 自定义横竖屏授权页显示
         *
         * @param customLayoutId    传入自定义布局的资源ID
         * @param customLayoutViews 传入布局中各控件的id
         * @return 链式调用返回Builder
         */
        public Builder customLayoutId(int customLayoutId, int[] customLayoutViews) {
            // The id and the view id array are stored exactly as given; nothing here checks that
            // they match each other.
            this.customLayoutId = customLayoutId;
            this.customLayoutViews = customLayoutViews;
            return this;
        }

        /**
         * 授权页顶部导航栏的返回按钮可见性
         * false:显示 true:不显示
         */
        public Builder hideNavReturn(boolean hideNavReturn) {
            // The value is inverted from what "visible" suggests: true hides the button, and the
            // default false shows it.
            this.hideNavReturn = hideNavReturn;
            return this;
        }

        /**
         * Defaults to true; this is the only way to change the light color flag.
         */
        public Builder lightColor(boolean lightColor){
            this.lightColor = lightColor;
            return this;
        }

        /**
         * 登录按钮样式
         *
         * @param logBtnBackgroundPath 背景路径
         * @param loginBtnText         登录按钮的文本
         * @param loginBtnColorId      登录按钮的字体颜色
         * @param loginBtnSizeDp       登录按钮的字体大小
         * @return 链式调用返回Builder
         */
        public Builder loginBtn(String logBtnBackgroundPath, int loginBtnText, int loginBtnColorId, int loginBtnSizeDp) {
            // All four login button settings are replaced in one call, so to change only the text,
            // callers must pass the current values of the other three.
            this.logBtnBackgroundPath = logBtnBackgroundPath;
            this.loginBtnText = loginBtnText;
            this.loginBtnColorId = loginBtnColorId;
            this.loginBtnSizeDp = loginBtnSizeDp;
            return this;
        }

        /**
         * 登录成功、失败的提示语
         *
         * @param successTips 登录成功提示语
         * @param failTips    登录失败提示语
         * @return 链式调用
         */
        public Builder loginResultTips(int successTips, int failTips) {
            // Both tips are string resource ids.
            this.successTips = successTips;
            this.failTips = failTips;
            return this;
        }

        /**
         * @param navColor           授权页导航栏的颜色
         * @param navReturnPath      授权页导航栏的返回按钮
         * @param navTitleText       授权页导航栏的标题文字
         * @param navTitleTextColorId 授权页导航栏的标题颜色
         * @param navTitleTextSizeDp 授权页导航栏的标题大小
         * @return 链式调用返回Builder
         */
        public Builder navConfig(int navColor, String navReturnPath, int navTitleText, int navTitleTextColorId, int navTitleTextSizeDp) {
            // Overlaps navTitle() on four fields and also sets navColor; whichever of the two is
            // called last wins for the shared fields. For example, navConfig(R.color.black, "a",
            // t, c, 18) followed by navTitle("b", t, c, 18) leaves navReturnPath "b" and navColor
            // R.color.black.
            this.navColor = navColor;
            this.navReturnPath = navReturnPath;
            this.navTitleText = navTitleText;
            this.navTitleTextColorId = navTitleTextColorId;
            this.navTitleTextSizeDp = navTitleTextSizeDp;
            return this;
        }

        /**
         * 授权页导航栏设置
         *
         * @param navReturnPath      授权页导航栏的返回按钮
         * @param navTitleText       授权页导航栏的标题文字
         * @param navTitleTextColorId 授权页导航栏的标题颜色
         * @param navTitleTextSizeDp 授权页导航栏的标题大小
         * @return 链式调用返回Builder
         */
        public Builder navTitle(String navReturnPath, int navTitleText, int navTitleTextColorId, int navTitleTextSizeDp) {
            // Leaves navColor as it was, so it only restyles the title and the back icon.
            this.navReturnPath = navReturnPath;
            this.navTitleText = navTitleText;
            this.navTitleTextColorId = navTitleTextColorId;
            this.navTitleTextSizeDp = navTitleTextSizeDp;
            return this;
        }

        /**
         * 授权页根目录下的背景
         */
        public Builder pageBackgroundPath(String pageBackgroundPath) {
            this.pageBackgroundPath = pageBackgroundPath;
            return this;
        }

        /**
         * 手机号码的样式修改
         *
         * @param phoneNumColorId 颜色
         * @param phoneNumSizeDp  字体大小
         * @return 链式调用返回Builder
         */
        public Builder phoneNum(int phoneNumColorId, int phoneNumSizeDp) {
            this.phoneNumColorId = phoneNumColorId;
            this.phoneNumSizeDp = phoneNumSizeDp;
            return this;
        }

        /**
         * 隐私协议的设置
         *
         * @param agreePrivacyTip        授权页底部协议文字前面的提示语
         * @param agreePrivacyTipColorId 授权页底部协议文字前面的提示语的颜色
         * @param privacyToast           隐私协议未勾选时的提示语
         * @return 链式调用返回Builder
         */
        public Builder privacy(int agreePrivacyTip, int agreePrivacyTipColorId, int privacyToast) {
            // Does not touch privacyTipColorId; the agreement label color comes only from
            // privacyOne() and privacyTwo().
            this.agreePrivacyTip = agreePrivacyTip;
            this.agreePrivacyTipColorId = agreePrivacyTipColorId;
            this.privacyToast = privacyToast;
            return this;
        }

        /**
         * 第一个隐私协议
         *
         * @param privacyOneTip 协议文字
         * @param privacyColorId 协议颜色
         * @param privacyOneUrl 协议地址
         * @return 链式调用
         */
        public Builder privacyOne(int privacyOneTip,int privacyColorId, String privacyOneUrl) {
            // Sets the label, the shared color and the link for the first agreement. For example,
            // privacyOne(t1, R.color.a, u1) followed by privacyTwo(t2, R.color.b, u2) gives both
            // labels R.color.b.
            this.privacyOneTip = privacyOneTip;
            // No local variable or parameter has this name, so the assignment writes the Builder
            // field shared with privacyTwo().
            privacyTipColorId = privacyColorId;
            this.privacyOneUrl = privacyOneUrl;
            return this;
        }

        /**
         * 第二个隐私协议
         *
         * @param privacyTwoTip 协议文字
         * @param privacyColorId 协议颜色
         * @param privacyTwoUrl 协议地址
         * @return 链式调用
         */
        public Builder privacyTwo(int privacyTwoTip,int privacyColorId, String privacyTwoUrl) {
            this.privacyTwoTip = privacyTwoTip;
            // Overwrites the same shared color that privacyOne() set, so the agreement colors
            // cannot differ.
            privacyTipColorId = privacyColorId;
            this.privacyTwoUrl = privacyTwoUrl;
            return this;
        }

        /**
         * 服务条款文字
         *
         * @param serverProviderText        服务条款信息文字
         * @param serverProviderTextColorId 服务条款信息颜色
         * @param serverProviderTextSizeDp  服务条款文字大小
         * @return 链式调用返回Builder
         */
        public Builder serverProviderTips(int serverProviderText, int serverProviderTextColorId, int serverProviderTextSizeDp) {
            // The text and color are resource ids and the size is in dp; all three are replaced
            // together.
            this.serverProviderText = serverProviderText;
            this.serverProviderTextColorId = serverProviderTextColorId;
            this.serverProviderTextSizeDp = serverProviderTextSizeDp;
            return this;
        }

        /**
         * 开启一键绑定手机号页标记
         * @param isBindMobile true:一键绑定手机号页进入  false：一键登录页进入
         * @return 链式调用返回Builder
         */
        public Builder setIsBindMobile(boolean isBindMobile){
            // Passing false returns the flag to its default.
            this.isBindMobile = isBindMobile;
            return this;
        }

        /**
         * 切换提示文字
         *
         * @param switchText      切换提示文字
         * @param switchTextColor 切换提示颜色
         * @param switchTextDp    切换提示大小
         * @return 链式调用返回Builder
         */
        public Builder switchLogin(String switchText, int switchTextColor, int switchTextDp) {
            // switchText is taken as literal text, while the color is a resource id and the size
            // is in dp.
            this.switchText = switchText;
            this.switchTextColor = switchTextColor;
            this.switchTextDp = switchTextDp;
            return this;
        }

        /**
         * 隐私条款未勾选时的图标
         *
         * @param unCheckedDrawablePath 隐私条款未勾选时的图标
         * @return 链式调用返回Builder
         */
        public Builder unCheckedDrawablePath(String unCheckedDrawablePath) {
            // Paired with checkedDrawablePath(); each of the two is set on its own, so changing
            // one leaves the other at its default.
            this.unCheckedDrawablePath = unCheckedDrawablePath;
            return this;
        }

        /**
         * 网页协议点击返回键的样式
         *
         * @param webReturnImagePath 网页协议点击返回键的样式
         * @return 链式调用返回Builder
         */
        public Builder webReturnImagePath(String webReturnImagePath) {
            // Only the name is stored; the default is "back".
            this.webReturnImagePath = webReturnImagePath;
            return this;
        }
    }
}
