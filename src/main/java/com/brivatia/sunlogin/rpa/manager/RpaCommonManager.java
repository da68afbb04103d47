package com.brivatia.sunlogin.rpa.manager;

import android.content.Context;
import android.provider.Settings;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.rpa.bean.RpaExecuteBean;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BuildConfig;

/**
 * Process-wide holder for the RPA float window manager.
 */
public class RpaCommonManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static RpaCommonManager mInstance;

    private RpaFloatWindowManager mRpaFloatWindowManager;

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
        if (BuildConfig.hasM() && Settings.canDrawOverlays(context)) {
            // Only the first call creates and binds; the stop listener keeps this call's bean and
            // fragmentUI, and later calls just re-show.
            if (null == mRpaFloatWindowManager) {
                mRpaFloatWindowManager = new RpaFloatWindowManager(context,
                        () -> {
                            // Runs after the service connects, since show and listener setup do
                            // nothing until the binder exists.
                            mRpaFloatWindowManager.showRpaFloatWindow();
                            mRpaFloatWindowManager.setOnRpaFloatWindowManagerListener(
                                    () -> {
                                        // 停止执行对应脚本
                                        if (rpaExecuteBean != null) {
                                            fragmentUI.showToast(R.string.str_rpa_stop_execute_operation);
                                            RpaOperationManager.getInstance().stopRpaOperation(rpaExecuteBean.getOperationId());
                                            // 上报rpa脚本执行状态，停止执行
                                            RemoteClientJNI.getInstance().uploadRpaOperationStatus(rpaExecuteBean.getOperationId(), 15, true);
                                        }
                                    });
                        });

                mRpaFloatWindowManager.bindRpaFloatWindowService();
            } else {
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
     * Unbinds but keeps the manager, so a later init call re-shows instead of binding again.
     */
    public void removeRpaFloatWindow(){
        if(mRpaFloatWindowManager!=null){
            mRpaFloatWindowManager.unbindRpaFloatWindowService();
            hideRpaFloatWindow();
        }
    }
}
