/*
 * Gets the user's consent for screen capture through the system MediaProjection dialog, hands the
 * outcome to SunloginApplication.handleActivityResult, then closes itself. onCreate starts the
 * request only on a fresh creation. The static permissionListener is set through
 * setOnPermissionListener and shared by every instance, and it is notified just before the dialog
 * is launched. Both the normal result path and the launch-failure path pass request code 1 and the
 * MediaProjectionManager, and both finish the activity.
 */
package com.brivatia.sunlogin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.interfaces.IRequestPermission;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.LogUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

/**
 * Transparent activity that requests the screen capture permission and hands the result to the application.
 */
public class TranslucentActivity extends Activity {
    private MediaProjectionManager mediaProjectionManager;
    /**
     * Static, so a listener registered before the activity starts is seen by every instance and
     * stays set until replaced; it may be null, in which case no notification is sent.
     */
    private static IRequestPermission permissionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.i("SunloginClient", "TranslucentActivity onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translucent);
        // Only a fresh creation starts a capture request; a recreated activity receives the
        // result of the request already in progress.
        if (savedInstanceState == null) {
            requestMediaProjectionPermission();
        }
    }

    private void requestMediaProjectionPermission() {
        LogUtil.i("SunloginClient","TranslucentActivity start requestMediaProjection");
        mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (permissionListener != null) {
            permissionListener.onRequestPermission();
        }
        // if the capture dialog cannot be started, report a cancelled result
        try {
            // Request code 1 matches the code the failure path passes, so the application receives
            // the same code whichever way the request ends.
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 1);
        } catch (Exception e) {
            LogUtil.i("SunloginClient", "*** requestMediaProjection exception");
            SunloginApplication application = (SunloginApplication) getApplication();
            // A null Intent with RESULT_CANCELED lets the application handle a failed launch the
            // same way as a refusal in the dialog.
            application.handleActivityResult(1, Activity.RESULT_CANCELED, null, getMediaProjectionManager());
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("SunloginClient","TranslucentActivity onActivityResult for requestMediaProjection");
        SunloginApplication application = (SunloginApplication) getApplication();
        // The request code, result code and data go through unchanged; the activity then finishes
        // because it exists only to carry this result.
        application.handleActivityResult(requestCode, resultCode, data, getMediaProjectionManager());
        finish();
    }

    /**
     * Fetches the manager lazily, so the result path still has one when
     * requestMediaProjectionPermission did not run in this instance, as after recreation with
     * saved state.
     */
    private MediaProjectionManager getMediaProjectionManager() {
        if (mediaProjectionManager == null) {
            mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        return mediaProjectionManager;
    }

    public static void setOnPermissionListener(IRequestPermission listener) {
        permissionListener = listener;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
