/*
 * Sends headset-status and dialing events to the server through RequestServiceUtils, each as an
 * event code with a JSON payload, and returns the Disposable so the caller can cancel it. The
 * outcome is only logged.
 */
package com.brivatia.sunlogin.util;

import com.brivatia.nohttp.rxjava.Subscribe;

import io.reactivex.disposables.Disposable;

/**
 * @ClassName：UserActionSynUtils
 * @Description：同步用户行为
 */
public class UserActionSynUtils {

    public static final int STATE_OPEN = 1;
    public static final int STATE_CLOSE = 0;
    private static final String TAG = "[UserActionSynUtils]";

    public UserActionSynUtils() {
    }

    public Disposable synHeadsetStatus(boolean isHeadset) {
        // 77: 耳机状态事件
        return synUserAction(77,
                JSONUtils.generationHeadsetStatusJSON(isHeadset));
    }

    public Disposable synCallAction() {
        // 75: 拨号事件
        return synUserAction(75,
                JSONUtils.generationInCallJSON());
    }

    /**
     * Success and failure are both only logged with the event code, e.g. "eventType 77" for a
     * headset change, so a failed sync is not retried.
     */
    private Disposable synUserAction(int event, String dataJSON) {
        return RequestServiceUtils.synUserActionInfo(event, dataJSON)
                .compose(Subscribe.switchSchedulers())
                .subscribe(s ->
                                LogUtil.i("SunloginClient", TAG + " synUserActionInfo eventType " + event + " success result " + s)
                        , throwable ->
                                LogUtil.i("SunloginClient", TAG + " synUserActionInfo eventType " + event + " fail exception  " + throwable.getMessage()));
    }

}
