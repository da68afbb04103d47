/*
 * Maps a platform name to the drawable for its list icon, and null or empty input gets the default
 * icon.
 */
package com.brivatia.sunlogin.util;

import android.text.TextUtils;

import com.brivatia.sunlogin.service.R;

public class OsIconUtil {
    public static int gePlatformResource(String platformStr) {
        if(!TextUtils.isEmpty(platformStr)){
            // Substring match, so any name containing "win" in any case, such as "Windows", gets
            // the Windows icon. The other names need an exact case-insensitive match, and "mac"
            // and "ios" share one icon.
            if(platformStr.toLowerCase().contains("win")){
                return R.drawable.icon_list_logo_windows;
            }else if("mac".equalsIgnoreCase(platformStr)){
                return R.drawable.icon_list_logo_ios;
            }else if("ios".equalsIgnoreCase(platformStr)){
                return R.drawable.icon_list_logo_ios;
            }else if("linux".equalsIgnoreCase(platformStr)){
                return R.drawable.icon_list_logo_linux;
            }else if("android".equalsIgnoreCase(platformStr)){
                return R.drawable.icon_list_logo_android;
            }else{
                return R.drawable.icon_list_logo_default;
            }
        }
        return R.drawable.icon_list_logo_default;
    }
}
