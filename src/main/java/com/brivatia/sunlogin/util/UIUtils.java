package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.base.BaseWebViewUI;
import com.brivatia.sunlogin.entity.SPCode;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.util.skin.SkinManagerUtils;

import org.json.JSONObject;

import java.io.File;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * UI helpers shared by the screens: context and app info, screen sizes, toasts, web page bundles,
 * password fields, input checks and formatting of codes and accounts.
 */
public class UIUtils {
    private static final String TAG = "SunloginClient";

    /**
     * Mainland mobile numbers: 11 digits starting with 1.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern NUMBER_ONLY = Pattern.compile("^\\d+$");
    /**
     * Lower-case letters and digits without the look-alikes 0/o and 1/l, so a password read off
     * the screen is typed correctly.
     */
    private static final String FAST_CODE_PSW_CHARS = "abcdefghijkmnpqrstuvwxyz23456789";
    private static final int FAST_CODE_PSW_LENGTH = 6;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final long FAST_CLICK_INTERVAL = 1000;
    private static long lastClickTime;
    private static int lastClickId;

    // ------------------------------------------------------------------ context and app

    public static Context getContext() {
        return SunloginApplication.getApp();
    }

    /**
     * The running Main activity, or null when it is not created.
     */
    public static Activity getMain() {
        return Main.mainContext;
    }

    public static String getAppVersionName() {
        return getAppVersionName(getContext());
    }

    /**
     * versionName from the package, "" when it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUserAgent() {
        return getUserAgent(getContext());
    }

    /**
     * "SunloginClient/<version> (Android <release>; <model>; <lang>)", sent with every request.
     */
    public static String getUserAgent(Context context) {
        return "SunloginClient/" + getAppVersionName(context)
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + "; "
                + LanguageUtils.getLang() + ")";
    }

    public static String getDeviceUniqueId() {
        return DeviceInfoUtils.getDeviceUniqueId(getContext());
    }

    public static boolean isServiceRunning(Context context, String serviceClassName) {
        if (context == null || TextUtils.isEmpty(serviceClassName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && serviceClassName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for a saved auto-login, by account and password or by a device key code.
     */
    public static boolean isAccountLogin(Config config) {
        if (config == null || !config.IsAutoLogin()) {
            return false;
        }
        String name = config.GetAccountInfo(Config.ACCOUNTFIELD.NAME);
        String password = config.GetAccountInfo(Config.ACCOUNTFIELD.PSWD);
        String keyCode = config.GetAccountInfo(Config.ACCOUNTFIELD.KEYCODE);
        return (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) || !TextUtils.isEmpty(keyCode);
    }

    public static boolean isSkinLightMode() {
        return SkinManagerUtils.LIGHT_MODEL.equals(SkinManagerUtils.getSkin());
    }

    // ------------------------------------------------------------------ auto start

    public static void saveAutoStartState(boolean isAutoStart) {
        saveAutoStartState(getContext(), isAutoStart);
    }

    /**
     * Start with the phone (boot receiver). Off until the user turns it on in settings.
     */
    public static void saveAutoStartState(Context context, boolean isAutoStart) {
        SPUtils.putBoolean(SPCode.IS_AUTO_START, isAutoStart, context);
    }

    public static boolean getSaveAutoStatus() {
        return getSaveAutoStatus(getContext());
    }

    public static boolean getSaveAutoStatus(Context context) {
        return SPUtils.getBoolean(SPCode.IS_AUTO_START, false, context);
    }

    // ------------------------------------------------------------------ screen

    public static int dp2px(float dp, Context context) {
        Context ctx = context != null ? context : getContext();
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                ctx.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Width of the area apps draw in, in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Whole display including system bars, in its natural (portrait) orientation: the accessory's
     * absolute frame is scaled by it, its points remapped to that orientation (UUProTransformUtils).
     */
    public static int getScreenFullWidth(Context context) {
        return getScreenWidthAbsolute(context);
    }

    public static int getScreenFullHeight(Context context) {
        return getScreenHeightAbsolute(context);
    }

    /**
     * Whole display in its natural portrait form: the shorter side, whatever the rotation.
     */
    public static int getScreenWidthAbsolute(Context context) {
        Point p = getRealSize(context);
        return Math.min(p.x, p.y);
    }

    /**
     * Whole display in its natural portrait form: the longer side.
     */
    public static int getScreenHeightAbsolute(Context context) {
        Point p = getRealSize(context);
        return Math.max(p.x, p.y);
    }

    private static Point getRealSize(Context context) {
        Point point = new Point();
        WindowManager wm = context != null
                ? (WindowManager) context.getSystemService(Context.WINDOW_SERVICE) : null;
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            point.set(metrics.widthPixels, metrics.heightPixels);
        }
        // Avoids zero sizes, which callers divide by.
        if (point.x <= 0 || point.y <= 0) {
            DisplayMetrics dm = (context != null ? context : getContext()).getResources().getDisplayMetrics();
            point.set(Math.max(1, dm.widthPixels), Math.max(1, dm.heightPixels));
        }
        return point;
    }

    public static int getDisplayRotation(Context context) {
        return DisplayUtils.getDisplayRotation(context);
    }

    public static Point getDisplaySize(Context context) {
        return DisplayUtils.getDisplaySize(context);
    }

    public static void setWindowManagerAdjustPan(Activity activity) {
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * The layout stays as it is when the keyboard opens.
     */
    public static void setWindowManagerUnChange(Activity activity) {
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    // ------------------------------------------------------------------ toasts and clicks

    public static void showSingleToast(String text, Context context) {
        ToastUtils.showSingleToast(text);
    }

    public static boolean isFastClick() {
        return isFastClick(0, FAST_CLICK_INTERVAL);
    }

    /**
     * True when the same view was clicked less than intervalMillis ago; the click should then be
     * ignored. A click on another view is never fast.
     */
    public static synchronized boolean isFastClick(int viewId, long intervalMillis) {
        long now = System.currentTimeMillis();
        boolean fast = viewId == lastClickId && now - lastClickTime < intervalMillis && now >= lastClickTime;
        if (!fast) {
            lastClickTime = now;
            lastClickId = viewId;
        }
        return fast;
    }

    // ------------------------------------------------------------------ outside apps

    /**
     * Opens the link in the browser. A null or empty url does nothing.
     */
    public static void redirectURL(String url, Context context) {
        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.i(TAG, "[UIUtils] redirectURL no browser: " + e.getMessage());
            ToastUtils.showSingleToast(url);
        }
    }

    /**
     * Opens the dialer with the number filled in; the user still presses call.
     */
    public static void callPhone(Activity activity, String phone) {
        if (activity == null || TextUtils.isEmpty(phone)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.i(TAG, "[UIUtils] callPhone no dialer");
        }
    }

    /**
     * This app's page in system settings (permissions, battery and so on).
     */
    public static void toApplicationDetail(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.i(TAG, "[UIUtils] toApplicationDetail fail");
        }
    }

    /**
     * This app in the installed app store; falls back to the store's web page.
     */
    public static void toApplicationMarket(Context context) {
        if (context == null) {
            return;
        }
        String pkg = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            redirectURL("https://play.google.com/store/apps/details?id=" + pkg, context);
        }
    }

    /**
     * Starts the system installer for the downloaded package.
     */
    public static void installApk(Activity activity, String apkPath) {
        if (activity == null || TextUtils.isEmpty(apkPath)) {
            return;
        }
        File file = new File(apkPath);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        try {
            if (BuildConfig.hasN()) {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "[UIUtils] installApk no provider: " + e.getMessage());
            return;
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.i(TAG, "[UIUtils] installApk no installer");
        }
    }

    // ------------------------------------------------------------------ web page arguments

    /**
     * Page with a fixed title in the header (BaseWebViewUI arguments).
     */
    public static Bundle getBundleWithTitle(String url, String title, boolean showClose,
                                            boolean autoLogin, boolean jsInterface) {
        Bundle bundle = new Bundle();
        bundle.putString(BaseWebViewUI.WEB_VIEW_URL, url);
        bundle.putString(BaseWebViewUI.WEB_VIEW_TITLE, title);
        bundle.putBoolean(BaseWebViewUI.WEB_VIEW_CLOSE, showClose);
        bundle.putBoolean(BaseWebViewUI.WEB_AUTO_LOGIN, autoLogin);
        bundle.putBoolean(BaseWebViewUI.WEB_JS_INTERFACE, jsInterface);
        bundle.putBoolean(BaseWebViewUI.WEB_VIEW_TITLE_RECEIVE, false);
        bundle.putBoolean(BaseWebViewUI.WEB_HIDE_TITLE, false);
        return bundle;
    }

    /**
     * Page without a given title: the header shows the page's own title.
     */
    public static Bundle getBundleWithTitle(String url, boolean showClose, boolean autoLogin,
                                            boolean jsInterface, boolean hideTitle) {
        return getBundleWithTitleReceived(url, showClose, autoLogin, jsInterface, hideTitle);
    }

    /**
     * Page whose header shows the page's own title (the HTML title tag); hideTitle removes the
     * header bar altogether.
     */
    public static Bundle getBundleWithTitleReceived(String url, boolean showClose, boolean autoLogin,
                                                    boolean jsInterface, boolean hideTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(BaseWebViewUI.WEB_VIEW_URL, url);
        bundle.putBoolean(BaseWebViewUI.WEB_VIEW_CLOSE, showClose);
        bundle.putBoolean(BaseWebViewUI.WEB_AUTO_LOGIN, autoLogin);
        bundle.putBoolean(BaseWebViewUI.WEB_JS_INTERFACE, jsInterface);
        bundle.putBoolean(BaseWebViewUI.WEB_VIEW_TITLE_RECEIVE, true);
        bundle.putBoolean(BaseWebViewUI.WEB_HIDE_TITLE, hideTitle);
        return bundle;
    }

    /**
     * Full-screen page without the header bar and without auto login (e.g. the overseas login
     * page, which talks to the app through the JS interface).
     */
    public static Bundle getBundleWithoutTitle(String url, boolean jsInterface) {
        Bundle bundle = new Bundle();
        bundle.putString(BaseWebViewUI.WEB_VIEW_URL, url);
        bundle.putBoolean(BaseWebViewUI.WEB_HIDE_TITLE, true);
        bundle.putBoolean(BaseWebViewUI.WEB_JS_INTERFACE, jsInterface);
        bundle.putBoolean(BaseWebViewUI.WEB_AUTO_LOGIN, false);
        bundle.putBoolean(BaseWebViewUI.WEB_VIEW_CLOSE, false);
        return bundle;
    }

    /**
     * "?" when the url has no query yet, "&" when it has one, "" when it already ends in either.
     */
    public static String setSplicingSymbol(String url) {
        if (TextUtils.isEmpty(url)) {
            return "?";
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return "";
        }
        return url.contains("?") ? "&" : "?";
    }

    /**
     * Same page address, ignoring letter case of scheme and host, a trailing '/', and a '#'
     * fragment.
     */
    public static boolean urlEquals(String url1, String url2) {
        if (url1 == null || url2 == null) {
            return url1 == url2;
        }
        return normalizeUrl(url1).equals(normalizeUrl(url2));
    }

    private static String normalizeUrl(String url) {
        String s = url.trim();
        int hash = s.indexOf('#');
        if (hash >= 0) {
            s = s.substring(0, hash);
        }
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        int schemeEnd = s.indexOf("://");
        if (schemeEnd > 0) {
            int hostEnd = s.indexOf('/', schemeEnd + 3);
            if (hostEnd < 0) {
                hostEnd = s.length();
            }
            s = s.substring(0, hostEnd).toLowerCase(Locale.US) + s.substring(hostEnd);
        }
        return s;
    }

    /**
     * Server texts come with escaped line breaks and HTML breaks/entities; this turns them into
     * plain text with real line breaks.
     */
    public static String getEscapeHtmlSequenceMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        String s = message.replace("\\r\\n", "\n").replace("\\n", "\n").replace("\r\n", "\n");
        s = s.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("(?i)</p>", "\n").replaceAll("<[^>]+>", "");
        s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        return s.trim();
    }

    public static String map2JsonString(Map<String, String> map) {
        if (map == null) {
            return "{}";
        }
        return new JSONObject(map).toString();
    }

    // ------------------------------------------------------------------ password fields

    /**
     * Starts a password field hidden.
     */
    public static void setPasswordStatus(EditText editText) {
        if (editText != null) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Shows or hides the password and moves the cursor to the end. The eye button is marked
     * selected while the password is shown (its drawable is a selector on state_selected).
     */
    public static void isShowPassword(boolean isShow, EditText editText, View eyeButton) {
        if (editText != null) {
            editText.setTransformationMethod(isShow ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
            if (editText.getText() != null) {
                editText.setSelection(editText.getText().length());
            }
        }
        if (eyeButton != null) {
            eyeButton.setSelected(isShow);
        }
    }

    /**
     * The same for a read-only text such as the fast-code password on the main screen.
     */
    public static void isShowPasswordText(boolean isShow, TextView textView, View eyeButton) {
        if (textView != null) {
            textView.setTransformationMethod(isShow ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
        }
        if (eyeButton != null) {
            eyeButton.setSelected(isShow);
        }
    }

    /**
     * A new random fast-code password (6 characters) that passes LogicUtil.checkFastCodePsw.
     */
    public static String generateRandomFastCodePassword() {
        StringBuilder sb = new StringBuilder(FAST_CODE_PSW_LENGTH);
        for (int i = 0; i < FAST_CODE_PSW_LENGTH; i++) {
            sb.append(FAST_CODE_PSW_CHARS.charAt(RANDOM.nextInt(FAST_CODE_PSW_CHARS.length())));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ input checks

    /**
     * 0 when the field holds a valid mobile number, otherwise the message resource to show.
     */
    public static int phoneNumberLocalValidate(EditText editText) {
        String phone = editText != null ? editText.getText().toString().trim() : "";
        return phoneNumberLocalValidate(phone) ? 0 : R.string.register_error_mobile_invalid;
    }

    public static boolean phoneNumberLocalValidate(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /**
     * 0 when the password is 6 to 16 characters and differs from the account name, otherwise the
     * message resource to show.
     */
    public static int passwordValidate(EditText passwordEditText, String account) {
        String password = passwordEditText != null ? passwordEditText.getText().toString().trim() : "";
        if (password.length() < 6 || password.length() > 16 || password.equals(account)) {
            return R.string.ACCOUNT_REGISTER_PASSWORD_LOCAL_VALIDATE_FAILED;
        }
        return 0;
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isNumberOnly(String text) {
        return text != null && NUMBER_ONLY.matcher(text.trim()).matches();
    }

    /**
     * Message resource for a registration status code from the server (0 = none).
     */
    public static int getStatusInfo(int status) {
        switch (status) {
            case 0:
                return 0;
            case 1003:
                return R.string.ACCOUNT_REGISTER_FAILED_1003;
            case 1004:
                return R.string.ACCOUNT_REGISTER_FAILED_1004;
            case 1005:
                return R.string.ACCOUNT_REGISTER_FAILED_1005;
            case 1006:
                return R.string.ACCOUNT_REGISTER_FAILED_1006;
            case 1007:
                return R.string.ACCOUNT_REGISTER_FAILED_1007;
            case 1008:
                return R.string.ACCOUNT_REGISTER_FAILED_1008;
            case 1009:
                return R.string.ACCOUNT_REGISTER_FAILED_1009;
            case 1010:
                return R.string.ACCOUNT_REGISTER_FAILED_1010;
            case 1011:
                return R.string.ACCOUNT_REGISTER_FAILED_1011;
            case 1214:
                return R.string.ACCOUNT_REGISTER_FAILED_1214;
            default:
                return R.string.ACCOUNT_REGISTER_FAILED;
        }
    }

    /**
     * Same form as LoginUtils.formatErrorString: "<prefix>  <message>", or the code when the
     * message is empty.
     */
    public static String formatErrorString(String prefix, String message, int code) {
        return LoginUtils.formatErrorString(prefix, message, code);
    }

    // ------------------------------------------------------------------ formatting

    /**
     * The bare fast code: spaces and a leading letter prefix removed, e.g. "k123 456 789" ->
     * "123456789".
     */
    public static String getFastCode(String code) {
        if (code == null) {
            return "";
        }
        String s = code.replaceAll("\\s", "");
        int i = 0;
        while (i < s.length() && Character.isLetter(s.charAt(i))) {
            i++;
        }
        return s.substring(i);
    }

    /**
     * The fast code in groups of three for display, e.g. "123456789" -> "123 456 789".
     */
    public static String FormatFastcode(String code) {
        String bare = getFastCode(code);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bare.length(); i++) {
            if (i > 0 && i % 3 == 0) {
                sb.append(' ');
            }
            sb.append(bare.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Masks an account for display: a mobile number as 138****1234, an e-mail as a***@x.com;
     * other names are shown as they are.
     */
    public static String formatAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return account == null ? "" : account;
        }
        if (phoneNumberLocalValidate(account)) {
            return formatPhone4Stars(account);
        }
        if (checkEmail(account)) {
            return formatEmail(account);
        }
        return account;
    }

    /**
     * Hides the middle four digits of an 11-digit number: "13812341234" -> "138****1234".
     * Shorter values keep their first and last quarter.
     */
    public static String formatPhone4Stars(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return phone == null ? "" : phone;
        }
        String p = phone.trim();
        if (p.length() >= 11) {
            return p.substring(0, 3) + "****" + p.substring(7);
        }
        int keep = p.length() / 4;
        StringBuilder sb = new StringBuilder(p.substring(0, keep));
        for (int i = keep; i < p.length() - keep; i++) {
            sb.append('*');
        }
        sb.append(p.substring(p.length() - keep));
        return sb.toString();
    }

    /**
     * Keeps the first character of the local part and the domain: "alice@x.com" -> "a***@x.com".
     */
    public static String formatEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return email == null ? "" : email;
        }
        int at = email.indexOf('@');
        if (at <= 0) {
            return email;
        }
        return email.charAt(0) + "***" + email.substring(at);
    }
}
