// Java stand-in for the native engine's screen helper (RemoteClientJNI.getScreenHelper()): the
// engine drove the app's screen capture for the desktop plugin. Here it drives
// mediacodec.ScreenCapture directly, asking for the screen-capture permission first when none is
// held, and turns the black privacy screen (BlackScreenManager) on and off.
package com.brivatia.sunlogin.jni;

import android.app.Activity;
import android.util.Log;

import com.brivatia.sunlogin.bean.CodecParameter;
import com.brivatia.sunlogin.blackscreen.BlackScreenManager;
import com.brivatia.sunlogin.interfaces.IRequestMediaProjection;
import com.brivatia.sunlogin.mediacodec.ScreenCapture;

public class ScreenHelper {

    private static final String TAG = "RemoteClientJNI";

    private final RemoteClientJNI mClient;
    private volatile boolean mBlackScreen = false;

    ScreenHelper(RemoteClientJNI client) {
        mClient = client;
    }

    /**
     * Starts the desktop capture. Without a usable screen-capture permission it is asked for
     * first; a refusal reaches the client's OnRequestPermissionCancelListener.
     */
    public void startCapture() {
        if (ScreenCapture.hasMediaProjection()) {
            ScreenCapture.getInstance().startCapture(true);
            return;
        }
        IRequestMediaProjection request = mClient.getRequestMediaProjection();
        if (request == null) {
            Log.w(TAG, "startCapture: no screen-capture permission and no way to ask for it");
            return;
        }
        request.onRequestMediaProjection((resultCode, data, manager) -> {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ScreenCapture.initResultData(data);
                ScreenCapture.getInstance().startCapture(true);
            } else {
                mClient.onScreenPermissionRefused();
            }
        });
    }

    /** Ends the desktop capture when the session closes. */
    public void stopCapture() {
        ScreenCapture.getInstance().stopCapture(true);
    }

    /** Restarts a running desktop capture with new encoder parameters (image-quality settings). */
    public void resetCapture(CodecParameter parameter) {
        // Only a running desktop capture is restarted; without a session nothing is captured.
        if (!mClient.isStopCapture() && ScreenCapture.getInstance().isRunning()) {
            ScreenCapture.getInstance().resetCapture(true, parameter);
        }
    }

    /** Whether the phone shows the black privacy screen to the local user during control. */
    public void openBlackScreen(boolean open) {
        // BlackScreenManager reports its own changes back here: only a change is acted on.
        if (mBlackScreen == open) {
            return;
        }
        mBlackScreen = open;
        Log.i(TAG, "openBlackScreen " + open);
        ScreenCapture.getInstance().openBlackScreen(open);
        if (open) {
            BlackScreenManager.getInstance().openBlackScreen();
        } else {
            BlackScreenManager.getInstance().closeBlackScreen();
        }
    }
}
