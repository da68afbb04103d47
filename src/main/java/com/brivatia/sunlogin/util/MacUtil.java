package com.brivatia.sunlogin.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 本机 MAC 地址
 */
public class MacUtil {
    /** Android 6.0 起 WifiInfo 对普通应用返回的固定假地址 */
    private static final String FAKE_MAC = "02:00:00:00:00:00";

    /**
     * 先取 WifiInfo，得不到真实地址时从网络接口（优先 wlan0）读取
     *
     * @return 形如 "aa:bb:cc:dd:ee:ff" 的小写地址，取不到时为 null
     */
    public static String getMacAddress(Context context) {
        String mac = null;
        try {
            if (context != null) {
                WifiManager wifi = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
                mac = info == null ? null : info.getMacAddress();
            }
        } catch (Exception e) {
            LogUtil.w("SunloginClient", "[MacUtil] wifi mac fail: " + e.getMessage());
        }
        if (mac == null || mac.isEmpty() || FAKE_MAC.equals(mac)) {
            mac = getInterfaceMac();
        }
        return mac == null ? null : mac.toLowerCase();
    }

    private static String getInterfaceMac() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            String fallback = null;
            for (NetworkInterface ni : interfaces) {
                byte[] addr = ni.getHardwareAddress();
                if (addr == null || addr.length == 0 || ni.isLoopback()) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : addr) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xff));
                }
                if ("wlan0".equalsIgnoreCase(ni.getName())) {
                    return sb.toString();
                }
                if (fallback == null) {
                    fallback = sb.toString();
                }
            }
            return fallback;
        } catch (Exception e) {
            return null;
        }
    }
}
