/*
 * Camera helpers on the legacy android.hardware.Camera API. They decide whether capture may start
 * (a runtime permission request on API 23+, an open-and-release probe below that), list a camera's
 * supported picture sizes, and compute the display rotation for a camera the caller already holds.
 * The callback receives onSuccess or onError, and rejection, error or a busy camera all map to
 * onError.
 */
package com.brivatia.sunlogin.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Size;
import android.view.Surface;

import com.brivatia.sunlogin.interfaces.CameraUserCallBack;

import java.util.ArrayList;
import java.util.List;

public class CameraUtils {


    /**
     * 相机操作（视频采集）权限请求
     *
     * @param context  上下文
     * @param callBack 相机采集回调
     */
    @SuppressLint("CheckResult")
    public static void CameraUserPermission(Context context, CameraUserCallBack callBack) {
        // Below API 23 permissions are granted at install time, so the only check left is whether
        // the camera can actually be opened.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (CameraIsCanUse()) {
                callBack.onSuccess();
            } else {
                callBack.onError();
            }
        } else {
            // On API 23 and above the permission result decides. An error raised by the permission
            // request also reaches onError.
            PermissionUtils
                    .requestCameraPermission(context, false)
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            callBack.onSuccess();
                        } else {
                            callBack.onError();
                        }
                    }, throwable -> {
                        callBack.onError();
                    });
        }
    }

    /**
     * Opens the camera with the given index and copies its supported picture sizes into
     * android.util.Size objects. A failure such as a busy camera or a bad index is printed and
     * leaves the list as collected so far. An empty result is replaced by a single 640x480 entry,
     * so callers always receive at least one size.
     */
    public static List<Size> getCameraResolution(int index) {
        List<Size> mSupportedSize = new ArrayList<>();
        try {
            Camera camera = Camera.open(index);
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
            for (int i = 0; i < sizeList.size(); i++) {
                Camera.Size size = sizeList.get(i);
                mSupportedSize.add(new Size(size.width, size.height));
            }
            camera.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i("SunloginClient", "[CameraCapture] getCameraResolution, " + mSupportedSize.toString());
        if(mSupportedSize.size()<=0){
            mSupportedSize.add(new Size(640,480));
        }
        return mSupportedSize;
    }

    /**
     * Converts the Surface rotation constant to degrees and combines it with the sensor's mounting
     * orientation. Front camera: a sensor at 270 with ROTATION_0 gives result 270, and the display
     * is set to (360-270)%360 = 90 to undo the mirroring. The returned value is the result before
     * that mirroring step.
     */
    public static int setCameraDisplayOrientation(int cameraId,
                                                  int rotation, Camera camera) {
        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        // A rotation value that is not one of the four constants leaves degrees at 0.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result = 0;
        if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            // front camera is mirrored
            camera.setDisplayOrientation((360 - result) % 360);
        } else {
            // Adding 360 keeps the left side non-negative, so the result stays within 0..359:
            // orientation 90 with degrees 270 gives 180.
            result = (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(result);
        }
        LogUtil.i("SunloginClient", "[CameraCapture] setCameraDisplayOrientation :"+result+", camera orientation:"+info.orientation);
        return result;
    }

    /**
     * 检测相机是否已被占用
     */
    public static boolean CameraIsCanUse() {
        // Opening the default camera and writing back its own parameters throws when the camera is
        // unavailable, which marks it unusable. Release has its own try, so a failure there does
        // not change the result.
        boolean isCanUse = true;
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters mParameters = camera.getParameters();
            camera.setParameters(mParameters);
        } catch (Exception e) {
            isCanUse = false;
        }
        if (camera != null) {
            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isCanUse;
    }
}
