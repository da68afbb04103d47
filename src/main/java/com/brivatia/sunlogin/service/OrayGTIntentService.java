/*
 * Receives the callbacks of the GeTui push SDK and mostly writes them to the log under one tag.
 * Only three callbacks do more. The client id is stored through DeviceInfoUtils so other code can
 * read the push token later. Transmitted message data and notification clicks are first passed to
 * the Sensors analytics push helper and then logged. Notification arrival, online state, command
 * results, service pid and destruction are logged only.
 */
package com.brivatia.sunlogin.service;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.brivatia.sunlogin.util.DeviceInfoUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class OrayGTIntentService extends GTIntentService {

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i("SunloginClient", "[GTService] onDestroy");
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtil.i("SunloginClient", "[GTService] onReceiveServicePid, i: " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        LogUtil.i("SunloginClient", "[GTService] onReceiveClientId, s:" + clientId);
        // The client id is logged even when context is null, but it is stored only when there is a
        // context to store it through.
        if (context != null) {
            DeviceInfoUtils.setGeTuiToken(context, clientId);
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        // Analytics receives the message before it is logged; the payload is not handled here
        // beyond tracking and logging.
        PushAutoTrackHelper.onGeTuiReceiveMessageData(gtTransmitMessage);
        LogUtil.i("SunloginClient", "[GTService] onReceiveMessageData, gtTransmitMessage: " + gtTransmitMessage.toString());
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtil.i("SunloginClient", "[GTService] onReceiveOnlineState, b: " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        LogUtil.i("SunloginClient", "[GTService] onReceiveCommandResult, gtCmdMessage: " + gtCmdMessage.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        LogUtil.i("SunloginClient", "[GTService] onNotificationMessageArrived, gtNotificationMessage: " + gtNotificationMessage.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        // Clicks are tracked before logging, in the same order as onReceiveMessageData.
        PushAutoTrackHelper.onGeTuiNotificationClicked(gtNotificationMessage);
        LogUtil.i("SunloginClient", "[GTService] onNotificationMessageClicked, gtNotificationMessage: " + gtNotificationMessage.toString());
    }
}
