package com.brivatia.sunlogin.camerplugin;

import android.hardware.Camera;

import com.brivatia.sunlogin.util.LogUtil;

/**
 * 摄像头采集插件：持有当前打开的摄像头，远程摄像头会话结束或服务销毁时关闭，
 * 出错时通过 {@link OnCameraCaptureErrorListener} 通知界面断开摄像头会话。
 */
public class CameraCapture {
    private static final String TAG = "SunloginClient";

    private static volatile CameraCapture instance;

    private Camera mCamera;
    private OnCameraCaptureErrorListener mErrorListener;

    private CameraCapture() {
    }

    public static CameraCapture getInstance() {
        if (instance == null) {
            synchronized (CameraCapture.class) {
                if (instance == null) {
                    instance = new CameraCapture();
                }
            }
        }
        return instance;
    }

    /**
     * 只保留一个监听，重复设置会替换之前的监听，传null取消
     */
    public void setOnCameraCaptureErrorListener(OnCameraCaptureErrorListener listener) {
        mErrorListener = listener;
    }

    /**
     * 关闭摄像头并释放资源；未打开时不做任何事。释放失败时通知错误监听。
     */
    public synchronized void closeCamera() {
        if (mCamera == null) {
            return;
        }
        LogUtil.i(TAG, "[CameraCapture] closeCamera");
        try {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
        } catch (Exception e) {
            LogUtil.i(TAG, "[CameraCapture] closeCamera exception: " + e.getMessage());
            if (mErrorListener != null) {
                mErrorListener.onCameraError(-1);
            }
        } finally {
            mCamera = null;
        }
    }

    public interface OnCameraCaptureErrorListener {
        /**
         * @param error 错误码
         */
        void onCameraError(int error);
    }
}
