/*
 * Copies customization settings from build resources into the Customization singleton, but only
 * when package_Customizable is true; otherwise the singleton is left as it was. Boolean resources
 * switch menu items off and features on. String resources such as screen size, orientation, input
 * mode and quality are stored as raw text. CustomConfig later checks the singleton's isSet methods
 * before applying them. A non-empty private domain also configures PrivatizationApiUtils.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.service.R;

public class CustomizeUtils {
    public static void initCustomizeConfig(Context context) {
        // A null context makes the call a no-op.
        if (context == null) {
            return;
        }
        try {
            Resources res = context.getResources();
            if (res.getBoolean(R.bool.package_Customizable)) {
                Customization customize = Customization.getInstance();
                customize.setCustomizable(true);
                customize.setAutoLogin(res.getBoolean(R.bool.package_AutoLogin));
                customize.setCustomizeKey(res.getString(R.string.package_CustomizeKey));
                customize.setSkipSplash(res.getBoolean(R.bool.package_SkipSplash));
                customize.setAutoRun(res.getBoolean(R.bool.package_AutoRun));
                customize.setSkipTips(res.getBoolean(R.bool.package_SkipTips));
                customize.setHideAboutItem(res.getBoolean(R.bool.hide_about));
                customize.setHideHelpItem(res.getBoolean(R.bool.hide_help));
                customize.setHideSuggestItem(res.getBoolean(R.bool.hide_suggest));
                customize.setHideConnectDevice(res.getBoolean(R.bool.hide_connect_device));
                customize.setHideRenew(res.getBoolean(R.bool.hide_renew));
                customize.setHideLogout(res.getBoolean(R.bool.hide_logout));
                customize.setHideShowLog(res.getBoolean(R.bool.hide_show_log));
                customize.setHideResetPwd(res.getBoolean(R.bool.hide_reset_pwd));
                customize.setHideAccessibilityService(res.getBoolean(R.bool.hide_accessibility_service));
                customize.setHideAcceptRequestNeedPwd(res.getBoolean(R.bool.hide_accept_request_need_pwd));
                customize.setHideRefreshAccessPwd(res.getBoolean(R.bool.hide_refresh_access_password));
                customize.setHideProcessGuard(res.getBoolean(R.bool.hide_process_guard));
                customize.setHideImageQuality(res.getBoolean(R.bool.hide_image_quality));
                customize.setHideDeviceInfo(res.getBoolean(R.bool.hide_device_info));

                customize.setSupportDesktopFunction(res.getBoolean(R.bool.support_desktop_function));
                customize.setSupportCameraFunction(res.getBoolean(R.bool.support_camera_function));
                customize.setSupportFileFunction(res.getBoolean(R.bool.support_file_function));
                customize.setSupportFastCodeAccess(res.getBoolean(R.bool.support_fastcode_access));
                customize.setSupportUUProFunction(res.getBoolean(R.bool.support_uu_pro_function));

                customize.setSingleAccount(res.getBoolean(R.bool.single_account));

                // These values are passed on as strings exactly as written in the resources.
                customize.setAcceptRequestNeedPwd(res.getString(R.string.accept_request_need_pwd));
                customize.setRefreshAccessPassword(res.getString(R.string.refresh_access_password));
                customize.setDeviceScreenWidth(res.getString(R.string.device_screen_width));
                customize.setDeviceScreenHeight(res.getString(R.string.device_screen_height));
                customize.setChangeOrientation(res.getString(R.string.change_orientation));
                customize.setForceSystemInput(res.getString(R.string.force_system_input));
                customize.setImageQuality(res.getString(R.string.image_quality_custom));
                customize.setForceScreenDensity(res.getBoolean(R.bool.force_screen_density_trans));

                // An empty privatization_domain leaves PrivatizationApiUtils untouched.
                String privatizationDomain = res.getString(R.string.privatization_domain);
                if (!TextUtils.isEmpty(privatizationDomain)) {
                    boolean isHttps = res.getBoolean(R.bool.is_https);
                    boolean isSsl = res.getBoolean(R.bool.is_ssl);

                    // is_https is inverted for setHttp, so an HTTPS build calls setHttp(false).
                    PrivatizationApiUtils.setHttp(!isHttps);
                    PrivatizationApiUtils.setPrivatizationBuild(true);
                    PrivatizationApiUtils.setPrivatizationDomain(privatizationDomain);
                    PrivatizationApiUtils.setSSL(isSsl);
                }
                LogUtil.i("SunloginClient",customize.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
