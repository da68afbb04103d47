/*
 * Turns RemoteClientJNI callbacks into Flowables of parsed connection items and plugin states. The
 * class registers itself as the JNI's control-list and plugin-state listener, and keeps one
 * callback per event kind. Each incoming JNI event is forwarded through that callback to the
 * emitter of the latest Flowable. Control-list JSON is parsed into ConnectItem lists, and
 * removeListener clears the JNI's listener lists.
 */
package com.brivatia.sunlogin.view.MainUI;

import android.text.TextUtils;

import com.brivatia.sunlogin.bean.PluginStatus;
import com.brivatia.sunlogin.entity.ConnectItem;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.util.LogUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainUIModel implements MainUIContract.IMainUIModel,
        RemoteClientJNI.OnGetControlListListener, RemoteClientJNI.OnPluginStateListener {

    private static final String TAG = "MainUIModel";
    /**
     * Each field holds a single callback, so a later subscription to the same Flowable kind
     * replaces the earlier one and the older emitter receives nothing further.
     */
    private MainUICallBack.GetControlCallBack mGetControlCallBack;
    private MainUICallBack.getPluginEventCallBack mGetPluginEventCallBack;

    @Override
    public Flowable<List<ConnectItem>> getControlListener(RemoteClientJNI jni) {
        // Emits a list on every JNI control-list report and never completes. A failed report emits
        // an empty list so subscribers can clear their display. BUFFER keeps every list if the
        // subscriber falls behind.
        return Flowable.create(emitter -> {
            getControlListInfo(jni, new MainUICallBack.GetControlCallBack() {
                @Override
                public void onSuccess(String controlList) {
                    List<ConnectItem> data = transformConn(controlList);
                    LogUtil.i(TAG, "onSuccess: " + emitter.isCancelled());
                    if (!emitter.isCancelled() && data != null) {
                        emitter.onNext(data);
                    }
                }

                @Override
                public void onError() {
                    LogUtil.i(TAG, "onError: " + emitter.isCancelled());
                    if (!emitter.isCancelled()) {
                        List<ConnectItem> data = new ArrayList<>();
                        emitter.onNext(data);
                    }
                }
            });
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<ConnectItem>> getActiveControlListener(RemoteClientJNI jni) {
        // One-shot pull: reads the JNI's current control list synchronously on subscribe and emits
        // it once, without completing.
        return Flowable.create(emitter -> {
            String controlList = jni.getControlList();
            LogUtil.i(TAG, "***********controlList is :" + controlList);
            List<ConnectItem> data = transformConn(controlList);
            if (!emitter.isCancelled() && data != null) {
                emitter.onNext(data);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Expects JSON like {"data":[{"ip","time","plugin","index"}]}, and empty or null input yields
     * an empty list. On a JSONException, items parsed before the failure are kept; for example, if
     * the second entry lacks "index", the result holds one item.
     */
    private List<ConnectItem> transformConn(String controlList) {
        List<ConnectItem> connectItems = new ArrayList<>();
        if (!TextUtils.isEmpty(controlList)) {
            try {
                JSONArray data = new JSONObject(controlList).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = (JSONObject) data.get(i);
                    ConnectItem connectItem = new ConnectItem();
                    connectItem.setReleaseIP(jsonObject.getString("ip"));
                    connectItem.setReleaseTime(jsonObject.getString("time"));
                    connectItem.setPlugin(jsonObject.getString("plugin"));
                    connectItem.setIndex(jsonObject.getInt("index"));
                    connectItems.add(connectItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return connectItems;
    }

    @Override
    public Flowable<PluginStatus> getPluginEvent(RemoteClientJNI jni) {
        // Wraps each plugin-state callback into a PluginStatus and emits it while the subscriber
        // is still active.
        return Flowable.create(emitter -> {
            getPluginEvent(jni, (pluginState, index, pluginName) -> {
                if (!emitter.isCancelled()) {
                    emitter.onNext(buildPluginBean(pluginState, index, pluginName));
                }
            });
        }, BackpressureStrategy.BUFFER);
    }

    private PluginStatus buildPluginBean(int pluginState, int index, String pluginName) {
        PluginStatus pluginStatus = new PluginStatus();
        pluginStatus.setIndex(index);
        pluginStatus.setStatus(pluginState);
        pluginStatus.setPluginName(pluginName);
        return pluginStatus;
    }

    @Override
    public void removeListener(RemoteClientJNI jni) {
        // Calls the four removeAll methods on the JNI; the status and host-info listeners are not
        // added by this class.
        jni.removeAllGetStatusListener();
        jni.removeAllOnGetControlListener();
        jni.removeAllOnPluginStateListener();
        jni.removeAllOnUpdateHostInfoListener();
    }

    private void getControlListInfo(RemoteClientJNI jni, MainUICallBack.GetControlCallBack callBack) {
        jni.addOnGetControlListListener(this);
        mGetControlCallBack = callBack;
    }

    private void getPluginEvent(RemoteClientJNI jni, MainUICallBack.getPluginEventCallBack callBack) {
        jni.addOnPluginStateListener(this);
        mGetPluginEventCallBack = callBack;
    }

    @Override
    public void OnGetControlListInfo(boolean isSucess, String controlList) {
        if (mGetControlCallBack != null) {
            if (isSucess) {
                mGetControlCallBack.onSuccess(controlList);
            } else {
                mGetControlCallBack.onError();
            }
        }
    }

    @Override
    public void OnPluginStateEvent(int pluginState, int index, String pluginName) {
        if (mGetPluginEventCallBack != null) {
            mGetPluginEventCallBack.onPluginEvent(pluginState, index, pluginName);
        }
    }
}
