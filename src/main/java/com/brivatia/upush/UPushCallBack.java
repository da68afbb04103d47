/*
 * Extends the push registration callback with two click hooks that UPushMessage invokes: opening a
 * URL, and a custom action, which also receives the click handler that dispatched it.
 */
package com.brivatia.upush;

import android.content.Context;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

public interface UPushCallBack extends UPushRegisterCallback {
    /**
     *
     * 通知点击打开URL时的自定义处理
     *
     * @param context
     * @param msg  推送消息
     *
     * */
    void dealOpenUrl(Context context, UMessage msg);


    /**
     *
     *
     * 实现自定义动作
     *
     * */
    void dealWithCustomAction(Context context, UMessage msg, UmengNotificationClickHandler handler);
}
