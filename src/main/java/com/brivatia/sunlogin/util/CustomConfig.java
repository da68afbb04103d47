/*
 * Applies build-time customization to the native client and the stored codec settings.
 * buildScreenCustomConfig acts only for customizable builds. It copies the refresh frequency into
 * RemoteClientJNI, and the screen size, input mode, orientation and quality into CodecParamUtil.
 * buildCustomConfig uploads the configuration through RemoteClientJNI and retries once on failure,
 * counted in the static retryCount.
 */
package com.brivatia.sunlogin.util;

import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.util.codec.CodecParamUtil;

public class CustomConfig {
    /**
     * Reset to 0 by each buildCustomConfig call, and limits the failure listener to one extra
     * upload.
     */
    private static int retryCount;

    public static void buildScreenCustomConfig() {
        if (isCustomBuild()) {
            if (Customization.getInstance().isSetRefreshAccessPassword()) {
                RemoteClientJNI.getInstance().setRefreshPasswordFrequency(Customization.getInstance().refreshAccessPassword());
            }
            // A forced size is stored only when both width and height are set, and putForceSize
            // marks the stored size as overriding.
            if (Customization.getInstance().isSetScreenWidth() && Customization.getInstance().isSetScreenHeight()) {
                CodecParamUtil.putParamSize(ContextHolder.getContext(), Customization.getInstance().getScreenWidth(),
                        Customization.getInstance().getScreenHeight());
                CodecParamUtil.putForceSize(ContextHolder.getContext(), true);
            }
            if (Customization.getInstance().isSetForceSystemInput()) {
                CodecParamUtil.putForceUinput(ContextHolder.getContext(), Customization.getInstance().isForceSystemInput());
            }
            // The orientation override works the same way: the degree value is stored and then
            // flagged as forced.
            if (Customization.getInstance().isChangeOrientation()) {
                CodecParamUtil.putParamDegree(ContextHolder.getContext(), Customization.getInstance().getChangeOrientation());
                CodecParamUtil.putForceDegree(ContextHolder.getContext(), true);
            }
            if (Customization.getInstance().isSetImageQuality()) {
                CodecParamUtil.putQuality(ContextHolder.getContext(), Customization.getInstance().getImageQuality());
            }
        }
    }

    public static void buildCustomConfig() {
        retryCount = 0;
        if (Customization.getInstance().isCustomizable()) {//打定制的包
            RemoteClientJNI.getInstance().sendRequestNeedPassword(Customization.getInstance().isAccessRequestNeedPwd());
        }
        RemoteClientJNI.getInstance().uploadConfig();
        RemoteClientJNI.getInstance().setOnUploadConfigListener(new RemoteClientJNI.OnUploadConfigListener() {
            @Override
            public void onUploadSuccess() {
            }

            @Override
            public void onUploadFail(int error, String msg) {
                //上传配置失败，尝试额外上传一次
                if (retryCount < 1) {
                    retryCount++;
                    RemoteClientJNI.getInstance().uploadConfig();
                }
            }
        });
    }

    public static boolean isCustomBuild() {
        return Customization.getInstance().isCustomizable();
    }
}
