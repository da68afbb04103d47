/*
 * Tracks plugin connections reported by the native client, asks the server whether the account may
 * use each plugin on probation, and schedules an automatic disconnect. A connect event stores a
 * PluginStatusCheck keyed by plugin index. Checks start either from that event or, for camera,
 * file and desktop, through the public start methods after two seconds. A check waits ten seconds,
 * queries probation, validates it, syncs the count and parses it again, then shows the remaining
 * count and disconnects after duration plus one minute. Any other event drops the entry and
 * disposes that index's pending tasks.
 */
package com.brivatia.sunlogin.util.pluginprobation;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.bean.PluginProbationBean;
import com.brivatia.sunlogin.bean.PluginStatusCheck;
import com.brivatia.sunlogin.entity.PluginName;
import com.brivatia.sunlogin.interfaces.IPluginProbationCheckListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.RemotePluginInfoUtils;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.StringUtils;
import com.brivatia.sunlogin.util.ToastUtils;
import com.brivatia.sunlogin.wrapper.PluginConnectStateWrapper;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件试用检测Client
 */
public class PluginProbationClient {
    private static final String TAG = "PluginProbationClient";
    private static final String PLUGIN_PROBATION_TRYOUT = "tryout";
    private static final String PLUGIN_PROBATION_MOBILE_AUTH = "mobile_auth";
    private static final String PLUGIN_PROBATION_DURATION = "duration";
    private static final String PLUGIN_PROBATION_FREQUENCY = "frequency";
    private static final String PLUGIN_PROBATION_SLRC = "slrc";
    private static final String PLUGIN_PROBATION_IS_USED = "isuse";
    private static final String RESULT_CHECK_SUPPORT_PLUGIN = "support plugin";
    private static final String RESULT_CHECK_DESKTOP_VIEW = "desktop is preview";
    private static final String RESULT_CHECK_USERID_ERROR = "userid get error";
    private static final String RESULT_CHECK_NOT_SUPPORT_PROBATION = "not support plugin probation";
    private static final String RESULT_CHECK_NOT_ENOUGH_PROBATION_COUNT = "not enough probation count";
    private static final String RESULT_CHECK_SUNLOGIN_CONTROL_INFO_GET_FAILED = "sunloginControl info get failed";
    private static final String FLAG_PLUGIN_PROBATION_PLUGIN_CAMERA = "camera";
    private static final String FLAG_PLUGIN_PROBATION__PLUGIN_FILE = "file";
    private static final String FLAG_PLUGIN_PROBATION_PLUGIN_DESKTOP_CONTROL = "mobile";
    /**
     * Keyed by plugin index, filled on connect events and emptied on every other event.
     * getPluginIndex and startPluginCheck(int) read only this map.
     */
    private ArrayMap<Integer, PluginStatusCheck> pluginStatusArrayMap = new ArrayMap<>();//所有插件连接状态信息
    /**
     * Pending subscriptions per plugin index, created lazily: the probation request chain here,
     * the disconnect timer below, and the two-second delayed start last; cancelDisposable clears
     * all three for one index.
     */
    private ArrayMap<Integer, Disposable> checkDisposables;
    private ArrayMap<Integer, Disposable> countDownDisposables;
    private ArrayMap<Integer, Disposable> pluginCheckDisposables;
    /**
     * Non-null exactly while a listener is registered with RemoteClientJNI; syncPluginStatus uses
     * this to avoid registering twice.
     */
    private PluginConnectStateWrapper pluginStateWrapper;
    /**
     * Defaults to IPluginProbationCheckImpl; setIPluginProbationCheckListener can replace it, and
     * a null listener silences both failure callbacks.
     */
    private IPluginProbationCheckListener checkListener;

    /**
     * Runs once, on the first getInstance call, and registers the native plugin-state listener at
     * once so connect events are recorded from then on.
     */
    private PluginProbationClient() {
        startPluginSync();
        checkListener = new IPluginProbationCheckImpl();  //处理试用次数不足和不支持试用，其他回调请自行扩展
    }

    public static PluginProbationClient getInstance() {
        return PluginProbationClient.InnerClass.instance;
    }

    /**
     * 开始同步插件状态
     */
    public void startPluginSync() {
        syncPluginStatus();
    }

    /**
     * 监听插件连接状态
     */
    private void syncPluginStatus() {
        // Repeated startPluginSync calls do nothing; a new wrapper is registered only after
        // stopPluginSync has cleared this field.
        if (null == pluginStateWrapper) {
            pluginStateWrapper = new PluginConnectStateWrapperImpl();
            RemoteClientJNI.getInstance().addOnPluginStateListener(pluginStateWrapper);
        }
    }

    /**
     * 停止同步插件状态
     */
    public void stopPluginSync() {
        // Unregisters and clears the wrapper so a later startPluginSync registers a fresh one;
        // pending checks and timers are left running here.
        RemoteClientJNI.getInstance().removeOnPluginStateListener(pluginStateWrapper);
        pluginStateWrapper = null;
    }

    /**
     * 取消插件序号对应的检测任务
     *
     * @param index
     */
    private void cancelDisposable(int index) {
        // Each map stays null until a task of that kind is first stored; removing an index with no
        // entry yields null and is skipped.
        if (null != checkDisposables && checkDisposables.size() > 0) {
            Disposable disposable = checkDisposables.remove(index);
            if (null != disposable) {
                disposable.dispose();
            }
        }

        if (null != countDownDisposables && countDownDisposables.size() > 0) {
            Disposable disposable = countDownDisposables.remove(index);
            if (null != disposable) {
                disposable.dispose();
            }
        }

        if (null != pluginCheckDisposables && pluginCheckDisposables.size() > 0) {
            Disposable disposable = pluginCheckDisposables.remove(index);
            if (null != disposable) {
                disposable.dispose();
            }
        }
    }

    /**
     * 检测摄像头插件
     */
    public void startCameraPluginCheck() {
        startPluginCheck(PluginName.PLUGIN_CAMERA.getName());
    }

    /**
     * 检测文件插件
     */
    public void startFilePluginCheck() {
        startPluginCheck(PluginName.PLUGIN_FILE.getName());
    }

    /**
     * 检测桌面插件
     */
    public void startDesktopPluginCheck() {
        startPluginCheck(PluginName.PLUGIN_DESKTOP.getName());
    }

    /**
     * 插件检测
     *
     * @param pluginName
     */
    private void startPluginCheck(String pluginName) {
        // The index is resolved only after the two-second delay, so a plugin whose connect event
        // arrives within that window is still found; if it is absent the index is -1 and
        // startPluginCheck(int) returns at once.
        Disposable disposable = Flowable.just(true)
                .delay(2, TimeUnit.SECONDS)
                .map(aBoolean -> {
                    startPluginCheck(getPluginIndex(pluginName));
                    return Flowable.just(true);
                })
                .compose(Subscribe.switchSchedulers())
                .subscribe(aBoolean -> {
                }, throwable -> {
                });

        if (null == pluginCheckDisposables) {
            pluginCheckDisposables = new ArrayMap<>();
        }

        // This key is resolved immediately, not after the delay, so when the plugin is not yet
        // connected the task is stored under -1.
        pluginCheckDisposables.put(getPluginIndex(pluginName), disposable);
    }

    /**
     * 获取已经连接插件的序号，没有返回-1
     *
     * @param pluginName 插件名称
     * @return 插件序号
     */
    private int getPluginIndex(String pluginName) {
        // Linear scan with a case-insensitive name match; if two connected plugins share a name,
        // the first in iteration order wins.
        int index = -1;
        if (null != pluginStatusArrayMap && pluginStatusArrayMap.size() > 0) {
            for (Map.Entry<Integer, PluginStatusCheck> entry : pluginStatusArrayMap.entrySet()) {
                String value = entry.getValue().getPluginName();
                if (pluginName.equalsIgnoreCase(value)) {
                    index = entry.getKey();
                    break;
                }
            }
        }
        return index;
    }

    /**
     * 开始检测插件
     *
     * @param index 插件序号
     */
    private void startPluginCheck(int index) {
        // Rejects the -1 from getPluginIndex and indices whose plugin has already disconnected.
        if (index < 0 || null == pluginStatusArrayMap.get(index)) {
            return;
        }
        PluginStatusCheck pluginStatusCheck = pluginStatusArrayMap.get(index);
        // The flag is set inside probationCheckImp only after the desktop-preview and user-id
        // tests pass, so it stays false when those fail and a later call can retry; a reconnect
        // creates a fresh entry with the flag cleared.
        if (null == pluginStatusCheck || pluginStatusCheck.isCheckPlugin()) {
            return;
        }
        startPluginCheck(pluginStatusCheck);
    }

    /**
     * 开始检测插件
     *
     * @param pluginStatusCheck 插件状态
     */
    private void startPluginCheck(PluginStatusCheck pluginStatusCheck) {
        // Only success starts the countdown. Desktop preview, missing user id, already authorised
        // and control-info failure end with just a log line.
        Disposable disposable = probationCheckImp(pluginStatusCheck)
                .compose(Subscribe.switchSchedulers())
                .subscribe(aBoolean -> {
                    disConnectCountDown(pluginStatusCheck, aBoolean);
                    LogUtil.i("SunloginClient", TAG + " probation check>>>" + "plugin: "
                            + pluginStatusCheck.getPluginName() + " finish");
                }, throwable -> {
                    LogUtil.i("SunloginClient", TAG + " probation check>>>" + "plugin: "
                            + pluginStatusCheck.getPluginName()+ " error " + throwable.getMessage());
                    // Errors are told apart by message text, so these constants must match the
                    // ones thrown in probationCheckImp and updateProbationCount.
                    if (RESULT_CHECK_NOT_ENOUGH_PROBATION_COUNT.equals(throwable.getMessage())) {
                        if (null != checkListener) {
                            checkListener.onProbationCountNotEnough(pluginStatusCheck);
                        }
                    } else if (RESULT_CHECK_NOT_SUPPORT_PROBATION.equals(throwable.getMessage())) {
                        if (null != checkListener) {
                            checkListener.onAccountNotSupportProbation(pluginStatusCheck);
                        }
                    }
                });
        if (null == checkDisposables) {
            checkDisposables = new ArrayMap<>();
        }
        // Stored by index so a disconnect event can dispose the in-flight request through
        // cancelDisposable.
        checkDisposables.put(pluginStatusCheck.getIndex(), disposable);
    }

    private Flowable<PluginProbationBean> probationCheckImp(PluginStatusCheck pluginStatusCheck) {
        int index = pluginStatusCheck.getIndex();
        String pluginName = pluginStatusCheck.getPluginName();
        //如果是桌面并且只是预览模式，不做检测
        if (TextUtils.equals(pluginName, PluginName.PLUGIN_DESKTOP.getName())
                && !RemotePluginInfoUtils.getInstance().isDesktopControl(pluginStatusCheck.getIndex())) {
            return Flowable.error(new Throwable(RESULT_CHECK_DESKTOP_VIEW));
        }

        // An empty control user id aborts, because both server requests below are keyed by it.
        String controlResourceFullId = RemotePluginInfoUtils.getInstance().getControlUserId(index);
        if (TextUtils.isEmpty(controlResourceFullId)) {
            return Flowable.error(new Throwable(RESULT_CHECK_USERID_ERROR));
        }
        // Set when the Flowable is built, not when it runs, so a repeat startPluginCheck(int)
        // during the ten-second delay already sees it.
        pluginStatusCheck.setCheckPlugin(true);
        // Waits ten seconds, fetches probation data for the controller id, parses it for this
        // plugin, validates it, then sends the sync request with the plugin's key and parses that
        // reply; the subscriber receives the second parse, so its count and duration drive the
        // toast and timer.
        return Flowable.just(controlResourceFullId)
                .delay(10, TimeUnit.SECONDS)
                .flatMap(RequestServiceUtils::checkPluginProbation)
                .map(s -> parseProbation(s, pluginName))
                .flatMap(this::updateProbationCount)
                .flatMap(pluginProbationBean -> RequestServiceUtils.synPluginProbationCount(controlResourceFullId, matchPluginKey(pluginName)))
                .flatMap(s -> synPluginProbationCount(pluginName, s));

    }

    private Flowable<PluginProbationBean> synPluginProbationCount(String pluginName, String s) {
        // Parses the sync reply synchronously and wraps it so the result chains with flatMap.
        return Flowable.just(parseProbation(s, pluginName));
    }

    /**
     * 解析免费试用JSON对象
     *
     * @param s
     * @return
     */
    private PluginProbationBean parseProbation(String s, String plugin) {
        // Never throws: malformed JSON, a non-zero code or a missing data object all return the
        // bean with only its constructor defaults.
        PluginProbationBean pluginProbationBean = new PluginProbationBean();
        try {
            JSONObject obj = new JSONObject(s);
            int code = obj.getInt("code");
            if (code == 0 && obj.has("data")) {
                JSONObject data = obj.getJSONObject("data");
                // Absent duration or frequency read as 0; a zero duration still gives a one-minute
                // disconnect timer in disConnectCountDown.
                int duration = data.has(PLUGIN_PROBATION_DURATION) ? data.getInt(PLUGIN_PROBATION_DURATION) : 0;
                int frequency = data.has(PLUGIN_PROBATION_FREQUENCY) ? data.getInt(PLUGIN_PROBATION_FREQUENCY) : 0;
                String pluginKey = matchPluginKey(plugin);
                JSONObject jsonObj = null;
                if (!TextUtils.isEmpty(pluginKey) && data.has(pluginKey)) {
                    jsonObj = data.getJSONObject(pluginKey);
                }

                // Without the per-plugin object, count and flags keep their bean defaults while
                // plugin name and duration are still set below.
                if (null != jsonObj) {
                    int slrc = jsonObj.has(PLUGIN_PROBATION_SLRC) ? jsonObj.getInt(PLUGIN_PROBATION_SLRC) : 0;
                    //是否为试用账号
                    boolean isTryout = jsonObj.has(PLUGIN_PROBATION_TRYOUT) && jsonObj.getBoolean(PLUGIN_PROBATION_TRYOUT);
                    //在控端是否为手机版验证账号
                    boolean mobileAuth = jsonObj.has(PLUGIN_PROBATION_MOBILE_AUTH) && jsonObj.getBoolean(PLUGIN_PROBATION_MOBILE_AUTH);
                    //播放端是否用已授权mobile
                    boolean isUsed = jsonObj.has(PLUGIN_PROBATION_IS_USED) && jsonObj.getBoolean(PLUGIN_PROBATION_IS_USED);
                    //剩余试用次数
                    int remainFrequency = frequency - slrc;
                    // Example: frequency 5 and slrc 2 give a count of 3; an slrc above frequency
                    // gives a negative count, which updateProbationCount treats as exhausted.
                    pluginProbationBean.setCount(remainFrequency);
                    pluginProbationBean.isTryout(isTryout);
                    pluginProbationBean.isMobileAuth(mobileAuth);
                    pluginProbationBean.isUsed(isUsed);
                    pluginProbationBean.setFrequency(frequency);
                }
                pluginProbationBean.setPlugin(plugin);
                pluginProbationBean.setDuration(duration);
            }
        } catch (JSONException e) {
            LogUtil.i("SunloginClient", TAG + " probation check>>>" + "plugin: "
                    + plugin+ " parseProbation>>>>" + "error " + e.getMessage());
        }
        return pluginProbationBean;
    }

    /**
     * 匹配插件key
     *
     * @param plugin
     * @return
     */
    private String matchPluginKey(String plugin) {
        // Returns an empty string for any plugin other than camera, file or desktop, which makes
        // parseProbation skip the per-plugin object.
        String key = "";
        if (TextUtils.equals(plugin, PluginName.PLUGIN_CAMERA.getName())) {
            key = FLAG_PLUGIN_PROBATION_PLUGIN_CAMERA;
        } else if (TextUtils.equals(plugin, PluginName.PLUGIN_FILE.getName())) {
            key = FLAG_PLUGIN_PROBATION__PLUGIN_FILE;
        } else if (TextUtils.equals(plugin, PluginName.PLUGIN_DESKTOP.getName())) {
            key = FLAG_PLUGIN_PROBATION_PLUGIN_DESKTOP_CONTROL;
        }
        return key;
    }

    /**
     * 试用账号更新可用次数
     *
     * @param remotePluginProbationBean
     * @return
     */
    private Flowable<PluginProbationBean> updateProbationCount(PluginProbationBean remotePluginProbationBean) {
        // A count of -1011 is tested before any flag and becomes the control-info failure error.
        int remainFrequency = remotePluginProbationBean.getCount();
        if (remainFrequency == -1011) {
            return Flowable.error(new Throwable(RESULT_CHECK_SUNLOGIN_CONTROL_INFO_GET_FAILED));
        }
        boolean mobileAuth = remotePluginProbationBean.isMobileAuth();
        boolean isUsed = remotePluginProbationBean.isUsed();
        boolean isTryout = remotePluginProbationBean.isTryout();
        // An already authorised plugin needs no probation: desktop tests the mobile-auth flag,
        // other plugins the in-use flag, and either ends the chain with the support-plugin error.
        if (PluginName.PLUGIN_DESKTOP.getName().equals(remotePluginProbationBean.getPlugin())) {
            //再次确认验证信息
            if (mobileAuth) {
                return Flowable.error(new Throwable(RESULT_CHECK_SUPPORT_PLUGIN));
            }
        } else {
            //再次确认播放端插件是否已经授权
            if (isUsed) {
                return Flowable.error(new Throwable(RESULT_CHECK_SUPPORT_PLUGIN));
            }
        }

        // Order matters: a non-tryout account is reported as not supported even when its count is
        // also zero.
        if (!isTryout) {
            //如果不是试用账号,直接断开插件连接
            return Flowable.error(new Throwable(RESULT_CHECK_NOT_SUPPORT_PROBATION));
        }
        // Example: a count of 0 or -2 fails here; a count of 1 passes.
        if (remainFrequency <= 0) {
            //试用账号可用次数为0,直接断开插件连接
            return Flowable.error(new Throwable(RESULT_CHECK_NOT_ENOUGH_PROBATION_COUNT));
        }
        return Flowable.just(remotePluginProbationBean);
    }

    /**
     * 设置自动断开连接倒数
     */
    private void disConnectCountDown(PluginStatusCheck pluginStatusCheck, PluginProbationBean pluginProbationBean) {
        // Shows the remaining count from the sync reply, formatted into the tips string.
        ToastUtils.showLongSingleToast(String.format(StringUtils.getString(R.string.tips_tryout_count_content), pluginProbationBean.getCount()));
        // The timer runs duration + 1 minutes, so a duration of 30 gives 31 minutes; on a timer
        // error the plugin is disconnected anyway.
        Disposable disposable = Flowable.timer(pluginProbationBean.getDuration() + 1, TimeUnit.MINUTES)
                .compose(Subscribe.switchSchedulers())
                .subscribe(aLong -> stopPluginWithIndex(pluginStatusCheck), throwable -> {
                    LogUtil.i("SunloginClient", TAG + " disConnectPlugin>>>" + "error: " + throwable.getMessage());
                    stopPluginWithIndex(pluginStatusCheck);
                });
        if (null == countDownDisposables) {
            countDownDisposables = new ArrayMap<>();
        }
        // Kept by index so a disconnect event disposes the timer before it fires.
        countDownDisposables.put(pluginStatusCheck.getIndex(), disposable);

    }

    /**
     * 断开插件
     */
    public void stopPluginWithIndex(PluginStatusCheck pluginStatusCheck) {
        // Only asks the native client to disconnect; the local map and pending tasks are cleared
        // only when a non-connect state event for this index arrives.
        RemoteClientJNI.getInstance().disconnectPlugin("", pluginStatusCheck.getPluginName(), pluginStatusCheck.getIndex());
    }

    /**
     * 增加判断结果回调接口
     * @param listener
     */
    public void setIPluginProbationCheckListener(IPluginProbationCheckListener listener){
        this.checkListener = listener;
    }

    /**
     * 插件状态同步Wrapper
     */
    private class PluginConnectStateWrapperImpl extends PluginConnectStateWrapper {

        /**
         * Called by the native client with the event code, plugin index and plugin name.
         */
        @Override
        public void OnPluginStateEvent(int event, int pluginIndex, String pluginName) {
            // 1: 插件开始连接
            if (event == 1) {
                // A repeat connect on the same index replaces the entry with a fresh one whose
                // check flag is false.
                pluginStatusArrayMap.put(pluginIndex, new PluginStatusCheck(pluginIndex, event, pluginName, false));
                // 摄像头&桌面&文件插件不在此处检测 (MainUIView.updatePluginEvent starts their checks once
                // the session is linked to its controller)
                if (!PluginName.PLUGIN_CAMERA.getName().equals(pluginName) && !PluginName.PLUGIN_DESKTOP.getName().equals(pluginName)
                        && !PluginName.PLUGIN_FILE.getName().equals(pluginName)) {
                    // Every other plugin is checked straight from the connect event.
                    startPluginCheck(pluginIndex);
                }
            } else {
                // Any event other than 1 is handled as a disconnect.
                PluginStatusCheck pluginStatusCheck = pluginStatusArrayMap.remove(pluginIndex);
                if (null != pluginStatusCheck && pluginStatusCheck.isCheckPlugin()) {
                    // If a check had started, the plugin is also disconnected explicitly through
                    // the native client.
                    stopPluginWithIndex(pluginStatusCheck);
                }
                // Disposes the delayed start, request chain and countdown for this index, so no
                // stale timer later disconnects a plugin that reuses the index.
                cancelDisposable(pluginIndex);
            }
        }
    }

    /**
     * The instance is created when InnerClass is first loaded, which happens inside getInstance.
     */
    private static class InnerClass {
        private static final PluginProbationClient instance = new PluginProbationClient();
    }
}
