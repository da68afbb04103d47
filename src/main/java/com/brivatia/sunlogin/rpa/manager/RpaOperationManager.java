package com.brivatia.sunlogin.rpa.manager;

import android.os.Handler;
import android.os.Looper;

import com.brivatia.sunlogin.rpa.bean.RpaExecuteBean;
import com.brivatia.sunlogin.util.LogUtil;

/**
 * rpa远程任务执行管理：记录正在执行的操作ID，停止执行时撤销尚未执行的消息，
 * 并通过 {@link OnRpaOperationListener} 通知主界面显示/隐藏任务项和执行次数。
 */
public class RpaOperationManager {
    private static final String TAG = "SunloginClient";
    /**
     * 没有正在执行的操作
     */
    private static final int NO_OPERATION = -1;

    private volatile static RpaOperationManager mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnRpaOperationListener mListener;
    private volatile int mExecutingOperationId = NO_OPERATION;

    public static RpaOperationManager getInstance() {
        if (mInstance == null) {
            synchronized (RpaOperationManager.class) {
                if (mInstance == null) {
                    mInstance = new RpaOperationManager();
                }
            }
        }
        return mInstance;
    }

    public void setOnRpaOperationListener(OnRpaOperationListener listener) {
        mListener = listener;
    }

    /**
     * 执行操作：记录正在执行的操作ID，通知界面显示任务项和浮窗
     *
     * @param rpaExecuteBean 控制端下发的执行参数（操作ID、名称等）
     */
    public void executeRpaOperation(RpaExecuteBean rpaExecuteBean) {
        LogUtil.i(TAG, "[RpaOperationManager] executeRpaOperation " + rpaExecuteBean);
        mExecutingOperationId = rpaExecuteBean.getOperationId();
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.showRpaPlugin(rpaExecuteBean);
            }
        });
    }

    /**
     * 停止执行操作：撤销排队的执行消息；是正在执行的操作时通知界面隐藏任务项
     *
     * @param operationId 客户端生成的操作ID
     */
    public void stopRpaOperation(int operationId) {
        LogUtil.i(TAG, "[RpaOperationManager] stopRpaOperation " + operationId + ", executing " + mExecutingOperationId);
        mHandler.removeCallbacksAndMessages(null);
        if (operationId == mExecutingOperationId) {
            mExecutingOperationId = NO_OPERATION;
            if (mListener != null) {
                mListener.hideRpaPlugin();
            }
        }
    }

    public void resetExecutingRpaOperationId() {
        mExecutingOperationId = NO_OPERATION;
    }

    /**
     * 清除所有尚未执行的rpa消息（界面销毁时调用）
     */
    public void removeRpaMessage() {
        mHandler.removeCallbacksAndMessages(null);
        mExecutingOperationId = NO_OPERATION;
    }

    public interface OnRpaOperationListener {
        /**
         * 开始执行任务，显示任务项
         */
        void showRpaPlugin(RpaExecuteBean rpaExecuteBean);

        /**
         * 任务结束，隐藏任务项
         */
        void hideRpaPlugin();

        /**
         * 更新执行次数
         */
        void setRpaOperationExecuteNum(int executeNum);
    }
}
