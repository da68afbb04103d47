/*
 * Process-wide singleton that owns at most one RpaFloatWindowManager and the execution currently
 * tied to the float window. The first init builds and binds the manager. Once the service
 * connects, the window is shown and a stop listener is installed that stops the current operation
 * through RpaOperationManager and reports it over RemoteClientJNI. The other methods forward to
 * the manager and do nothing when none exists, such as before init or after removeRpaFloatWindow.
 */
package com.brivatia.sunlogin.rpa.manager;

import android.content.Context;
import android.provider.Settings;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.rpa.bean.RpaExecuteBean;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BuildConfig;

public class RpaCommonManager {
    /**
     * volatile lets double-checked locking publish a fully built instance. The second null check
     * stops two threads that both passed the first from creating two instances.
     */
    private volatile static RpaCommonManager mInstance;

    private RpaFloatWindowManager mRpaFloatWindowManager;

    private RpaExecuteBean mRpaExecuteBean;

    private FragmentUI mFragmentUI;

    public static RpaCommonManager getInstance() {
        if (mInstance == null) {
            synchronized (RpaCommonManager.class) {
                if (mInstance == null) {
                    mInstance = new RpaCommonManager();
                }
            }
        }
        return mInstance;
    }

    public void initRpaFloatWindowManager(Context context, FragmentUI fragmentUI, RpaExecuteBean rpaExecuteBean) {
        // When either check fails nothing is stored or shown, so the previous bean and fragmentUI
        // stay in place.
        if (BuildConfig.hasM() && Settings.canDrawOverlays(context)) {
            // Only the first call creates and binds; the stop listener reads the latest bean and
            // fragmentUI, and later calls just re-show.
            mRpaExecuteBean = rpaExecuteBean;
            mFragmentUI = fragmentUI;
            if (null == mRpaFloatWindowManager) {
                mRpaFloatWindowManager = new RpaFloatWindowManager(context,
                        () -> {
                            mRpaFloatWindowManager.showRpaFloatWindow();
                            mRpaFloatWindowManager.setOnRpaFloatWindowManagerListener(
                                    () -> {
                                        // 停止执行对应脚本
                                        RpaExecuteBean currentBean = mRpaExecuteBean;
                                        // A null bean, which happens when init was given null,
                                        // makes the stop press do nothing: no toast, no stop and
                                        // no report.
                                        if (currentBean != null) {
                                            mFragmentUI.showToast(R.string.str_rpa_stop_execute_operation);
                                            RpaOperationManager.getInstance().stopRpaOperation(currentBean.getOperationId());
                                            // 上报rpa脚本执行状态，停止执行
                                            RemoteClientJNI.getInstance().uploadRpaOperationStatus(currentBean.getOperationId(), 15, true);
                                        }
                                    });
                        });

                mRpaFloatWindowManager.bindRpaFloatWindowService();
            } else {
                // If the service has not connected yet, this show does nothing because the manager
                // has no binder; the connection callback shows the window later.
                mRpaFloatWindowManager.showRpaFloatWindow();
            }
        }
    }

    public void setRpaFloatWindowExecuteNum(int num){
        if(mRpaFloatWindowManager!=null){
            mRpaFloatWindowManager.setRpaFloatWindowExecuteNum(num);
        }
    }

    public void hideRpaFloatWindow(){
        if(mRpaFloatWindowManager!=null){
            mRpaFloatWindowManager.hideRpaFloatWindow();
        }
    }

    /**
     * Unbinds and drops the manager, so a later init call creates and binds again.
     */
    public void removeRpaFloatWindow(){
        if(mRpaFloatWindowManager!=null){
            // Unbinding comes first, yet hide still reaches the window because the manager keeps
            // its binder reference after unbinding.
            mRpaFloatWindowManager.unbindRpaFloatWindowService();
            hideRpaFloatWindow();
            mRpaFloatWindowManager = null;
        }
    }
}
