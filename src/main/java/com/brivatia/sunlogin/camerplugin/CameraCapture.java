package com.brivatia.sunlogin.camerplugin;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Size;

import com.brivatia.sunlogin.bean.CameraInfoHeader;
import com.brivatia.sunlogin.entity.H264Header;
import com.brivatia.sunlogin.interfaces.CameraUserCallBack;
import com.brivatia.sunlogin.util.ByteUtils;
import com.brivatia.sunlogin.util.CameraUtils;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.codec.AvcUtil;
import com.brivatia.sunlogin.util.codec.CodecFactory;
import com.brivatia.sunlogin.util.codec.CodecUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头采集插件：持有当前打开的摄像头，远程摄像头会话结束或服务销毁时关闭，
 * 出错时通过 {@link OnCameraCaptureErrorListener} 通知界面断开摄像头会话。
 * <p>
 * The engine asks for the camera list ({@link #getCameraListInfo()}), opens the camera the
 * controller picked ({@link #openCamera(byte[])}, a {@link CameraInfoHeader.CameraParam} block),
 * and reads encoded packets with {@link #getTopFrame()}: preview frames go through the encoder of
 * {@link CodecFactory#createCodec}, whose queue holds them until read; each packet gets the
 * 20-byte {@link H264Header}, as the screen capture's do.
 */
public class CameraCapture implements Camera.PreviewCallback, Camera.ErrorCallback {
    private static final String TAG = "SunloginClient";

    private static volatile CameraCapture instance;

    private Camera mCamera;
    private volatile CodecUtil mCodec;
    private final H264Header mh264header = new H264Header(null);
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
     * The cameras and their resolutions for the controller: a CameraListInfo block with the camera
     * count, the number of sizes of cameras 0 and 1, then those sizes in that order.
     */
    public byte[] getCameraListInfo() {
        int count = Camera.getNumberOfCameras();
        int[] resolutions = new int[2];
        List<CameraInfoHeader.CameraListSize> sizes = new ArrayList<>();
        for (int i = 0; i < Math.min(count, 2); i++) {
            List<Size> list = CameraUtils.getCameraResolution(i);
            resolutions[i] = list.size();
            for (Size size : list) {
                sizes.add(new CameraInfoHeader.CameraListSize(size.getWidth(), size.getHeight()));
            }
        }
        return new CameraInfoHeader.CameraListInfo(count, resolutions[0], resolutions[1], sizes).getData();
    }

    /**
     * Opens the camera a CameraParam block names (camera id, width, height, fps, orientation at
     * offsets 0 to 16) once the camera permission is held, and starts encoding its preview. A
     * camera already open is closed first; a failure reaches the error listener.
     */
    public void openCamera(byte[] param) {
        CameraUtils.CameraUserPermission(ContextHolder.getContext(), new CameraUserCallBack() {
            @Override
            public void onSuccess() {
                startPreview(ByteUtils.bytesToInt(param, 0), ByteUtils.bytesToInt(param, 4),
                        ByteUtils.bytesToInt(param, 8), ByteUtils.bytesToInt(param, 12),
                        ByteUtils.bytesToInt(param, 16));
            }

            @Override
            public void onError() {
                LogUtil.i(TAG, "[CameraCapture] no camera permission");
                CameraCapture.this.onError(-1, null);
            }
        });
    }

    private synchronized void startPreview(int cameraId, int width, int height, int fps, int orientation) {
        closeCamera();
        LogUtil.i(TAG, "[CameraCapture] openCamera " + cameraId + ": " + width + "x" + height + ", fps " + fps);
        try {
            mCamera = Camera.open(cameraId);
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(width, height);
            parameters.setPreviewFrameRate(fps);
            mCamera.setParameters(parameters);
            CameraUtils.setCameraDisplayOrientation(cameraId, orientation, mCamera);
            mh264header.setData(width, height, 32, H264Header.FRAME_TYPE_NORMAL);
            mCodec = CodecFactory.createCodec(width, height, fps);
            mCamera.setErrorCallback(this);
            mCamera.setPreviewCallback(this);
            mCamera.setPreviewTexture(new SurfaceTexture(0));
            mCamera.startPreview();
        } catch (Exception e) {
            LogUtil.i(TAG, "[CameraCapture] openCamera exception: " + e.getMessage());
            onError(-1, mCamera);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        CodecUtil codec = mCodec;
        if (codec != null) {
            codec.encodeData(data);
        }
    }

    /**
     * The oldest encoded packet behind its H264Header (type 1 when it holds a key frame, 3 for
     * SPS/PPS alone, else 0); an empty array when none is ready.
     */
    public byte[] getTopFrame() {
        CodecUtil codec = mCodec;
        byte[] frame = codec == null ? new byte[0] : codec.getTopFrame();
        if (frame.length <= 5) {
            return new byte[0];
        }
        byte type = (frame[4] & 0x1f) == AvcUtil.AVC_NAL_TYPE_H264SPS ? H264Header.FRAME_TYPE_SPS_PPS : H264Header.FRAME_TYPE_NORMAL;
        for (int i = AvcUtil.findH264NalPrefix(frame, 0, frame.length); i >= 0; i = AvcUtil.findH264NalPrefix(frame, i + 4, frame.length)) {
            if ((frame[i + 4] & 0x1f) == AvcUtil.AVC_NAL_TYPE_H264IDR) {
                type = H264Header.FRAME_TYPE_KEY;
            }
        }
        byte[] packet = new byte[H264Header.H264_HEADER_SIZE + frame.length];
        synchronized (mh264header) {
            mh264header.setData(mh264header.getWidth(), mh264header.getHeight(), 32, type);
            System.arraycopy(mh264header.getData(), 0, packet, 0, H264Header.H264_HEADER_SIZE);
        }
        System.arraycopy(frame, 0, packet, H264Header.H264_HEADER_SIZE, frame.length);
        return packet;
    }

    @Override
    public void onError(int error, Camera camera) {
        LogUtil.i(TAG, "[CameraCapture] camera error: " + error);
        if (mErrorListener != null) {
            mErrorListener.onCameraError(error);
        }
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
            if (mCodec != null) {
                mCodec.release();
                mCodec = null;
            }
        }
    }

    public interface OnCameraCaptureErrorListener {
        /**
         * @param error 错误码
         */
        void onCameraError(int error);
    }
}
