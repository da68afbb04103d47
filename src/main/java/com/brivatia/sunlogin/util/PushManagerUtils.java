/*
 * Starts the push SDK through UPushMessage and routes its callbacks. On registration the device
 * token is saved through DeviceInfoUtils and sent to the server with the device model, OS release
 * and app version. Notification clicks either open the message URL or launch the app. It also
 * offers alias binding and an OAID lookup that passes its result to a listener.
 */
package com.brivatia.sunlogin.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.upush.UPushCallBack;
import com.brivatia.upush.UPushMessage;
import com.brivatia.sunlogin.interfaces.GetOAIDListener;
import com.brivatia.sunlogin.service.R;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class PushManagerUtils {
	private static final String TAG = "PushManagerUtils";

	/**
	 * 初始化推送服务
	 */
	public static void initPush(Application application) {
		// With no active network, push is not started here at all, and initPush does not retry it.
		boolean connected = NetWorkUtil.hasActiveNet(application);
		if (connected) {
			initUmengService(application);
		}
	}

	/**
	 * 初始化友盟推送服务
	 */
	private static void initUmengService(final Application application) {
		// UPushMessage registers and routes notification clicks; clicks that open a URL or carry
		// a custom action come back here.
		UPushMessage.initUmengService(application, new UPushCallBack() {
			@Override
			public void onSuccess(String deviceToken) {
				// Saves the token before sending it, so it is stored even when the server call
				// later fails or there is no network.
				if (application != null) {
					DeviceInfoUtils.setUmengToken(application, deviceToken);
					sendMessageToService(false, deviceToken, application);
				}
			}

			@Override
			public void onFailure(String s, String s1) {
				LogUtil.i(TAG, "onFailure>>>" + s + "s1" + s1);
			}

			@Override
			public void dealOpenUrl(Context context, UMessage msg) {
				UIUtils.redirectURL(msg.url, context);
			}

			@Override
			public void dealWithCustomAction(Context context, UMessage msg, UmengNotificationClickHandler handler) {
				handler.launchApp(context, msg);
			}
		});
	}

	public static void setAlias(final String alias, Context context) {
		setUmengAlias(alias, context);
	}

	private static void setUmengAlias(String alias, Context context) {
		PushAgent mPushAgent = PushAgent.getInstance(context);
		// Binds the alias under the alias type "oray_userid"; the success flag and message passed
		// to the callback are not acted on.
		mPushAgent.addAlias(alias, "oray_userid", (isSuccess, message) -> {

		});
	}

	/**
	 * 向服务器注册token
	 *
	 * @param isLogout :是否是登出
	 * */
	private static void sendMessageToService(final boolean isLogout, final String token, Context context) {
		// With a network, the result or error is only logged. Without one, a toast is shown and
		// the token is not sent again here.
		boolean hasNetConnect = NetWorkUtil.hasActiveNet(context);
		if (hasNetConnect) {
			RequestServiceUtils.registerToken(token, Build.MODEL, Build.VERSION.RELEASE, UIUtils.getAppVersionName())
							   .compose(Subscribe.switchSchedulers())
							   .subscribe(result -> {
								  LogUtil.d(TAG, "[RegisterPushResult]" + "Success:" + result);
							   }, throwable -> {
								  LogUtil.i(TAG, "[RegisterPushResult]" + " Error:" + throwable.getLocalizedMessage());
							   });
		} else {
			ToastUtils.showSingleToast(context.getString(R.string.accountlogon_network_noconnect));
		}
	}

	/**
	 * 获取OAID
	 */
	public static void getOAID(Context context, final GetOAIDListener listener) {
		// The listener may be null; the OAID is then dropped.
		UMConfigure.getOaid(context, oaid -> {
			if (listener != null) {
				listener.onGetOaid(oaid);
			}
		});
	}
}
