/*
 * Broadcast receiver that only logs network state when it is triggered. It queries
 * ConnectivityManager for the mobile and Wi-Fi networks and the active network. A connected mobile
 * network is reported first, then a connected Wi-Fi network, and otherwise an unavailable message.
 */
package com.brivatia.sunlogin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivatia.sunlogin.util.LogUtil;

public class NetChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent){
		ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Null when no network is active; this can happen even while a network reports
		// connected.
		NetworkInfo activeInfo = connectionManager.getActiveNetworkInfo();

		// Mobile takes precedence: when both mobile and Wi-Fi are connected, only the mobile line
		// is logged.
		if(mobNetInfo!=null && mobNetInfo.isConnected()) {
			LogUtil.i("SUN_NETWORK", "mobile:" + mobNetInfo.isConnected() + "active:" + (activeInfo != null ? activeInfo.getTypeName() : null));
		} else if(wifiNetInfo!=null && wifiNetInfo.isConnected()) {
			// For Wi-Fi the extra info is logged as the network name.
			LogUtil.i("SUN_NETWORK", "wifi:" + wifiNetInfo.isConnected() + "\nactive:"
					+ (activeInfo != null ? activeInfo.getTypeName() : null) + ";name:"+wifiNetInfo.getExtraInfo());
		} else {
			LogUtil.i("SUN_NETWORK", "网络不可用....");
		}
	}
}
