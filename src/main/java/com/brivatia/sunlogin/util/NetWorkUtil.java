package com.brivatia.sunlogin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

/**
 * Network state checks and registration of network callbacks.
 */
public class NetWorkUtil {
    private static final String TAG = "SunloginClient";

    private static ConnectivityManager getManager(Context context) {
        if (context == null) {
            return null;
        }
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * True when a network is connected. A null context gives false.
     */
    @SuppressWarnings("deprecation")
    public static boolean hasActiveNet(Context context) {
        ConnectivityManager cm = getManager(context);
        if (cm == null) {
            return false;
        }
        try {
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            LogUtil.i(TAG, "[NetWorkUtil] hasActiveNet " + e.getMessage());
            return false;
        }
    }

    /**
     * True when the active network is Wi-Fi (or Ethernet, which is not metered either).
     */
    @SuppressWarnings("deprecation")
    public static boolean isUsingWifi(Context context) {
        ConnectivityManager cm = getManager(context);
        if (cm == null) {
            return false;
        }
        try {
            if (BuildConfig.hasM()) {
                Network network = cm.getActiveNetwork();
                NetworkCapabilities caps = network != null ? cm.getNetworkCapabilities(network) : null;
                if (caps != null) {
                    return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                }
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected()
                    && (info.getType() == ConnectivityManager.TYPE_WIFI
                    || info.getType() == ConnectivityManager.TYPE_ETHERNET);
        } catch (SecurityException e) {
            LogUtil.i(TAG, "[NetWorkUtil] isUsingWifi " + e.getMessage());
            return false;
        }
    }

    /**
     * Registers the callback for networks with internet access, so it hears onAvailable and
     * onLost. Registering the same callback twice is ignored.
     */
    public static void initRequestNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        ConnectivityManager cm = getManager(context);
        if (cm == null || callback == null) {
            return;
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        try {
            cm.registerNetworkCallback(request, callback);
        } catch (Exception e) {
            // Already registered, or the platform refused (e.g. too many callbacks).
            LogUtil.i(TAG, "[NetWorkUtil] initRequestNetwork " + e.getMessage());
        }
    }
}
