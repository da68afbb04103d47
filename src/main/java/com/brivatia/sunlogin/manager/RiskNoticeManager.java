/*
 * Process-wide singleton that leads the user from an unlock-risk warning to the remote control
 * ways screen, asking for overlay permission on the way when it is missing. Confirming the first
 * dialog opens RemoteControlWaysUI directly if BuildConfig.hasM() is true and the app can draw
 * overlays; otherwise it shows the safe-setting dialog. That dialog either opens the system
 * overlay settings and sets goSetFloatingPermission, or goes straight on. onBackApp later consumes
 * that flag and opens the screen. A separate control-risk popup is reused across calls and gets a
 * new listener each time.
 */
package com.brivatia.sunlogin.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.dialog.SafeSettingNoticeDialog;
import com.brivatia.sunlogin.dialog.UnlockRiskNoticeDialog;
import com.brivatia.sunlogin.popup.ControlRiskNoticeDialog;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.view.MineUI.RemoteControlWaysUI;

public class RiskNoticeManager {
    private ControlRiskNoticeDialog controlRiskNoticeDialog;
    private UnlockRiskNoticeDialog unlockRiskNoticeDialog;
    private SafeSettingNoticeDialog safeSettingNoticeDialog;
    /**
     * These record the activity and fragment the cached dialogs were built for. They are compared
     * by identity to decide whether to rebuild, and they stay referenced until replaced.
     */
    private Activity unlockRiskNoticeActivity;
    private Activity safeSettingNoticeActivity;
    private FragmentUI unlockRiskNoticeFragment;
    private FragmentUI safeSettingNoticeFragment;

    public static RiskNoticeManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Set when the overlay settings page was opened and cleared by onBackApp, so one return to the
     * app opens the control ways screen only once.
     */
    private boolean goSetFloatingPermission;

    private RiskNoticeManager() {
    }

    public void showUnlockRiskNotice(FragmentUI fragmentUI) {
        if (fragmentUI == null || fragmentUI.getActivity() == null) {
            return;
        }
        Activity activity = fragmentUI.getActivity();
        // The dialog and its listener are built once per activity and screen, so the listener
        // keeps the fragmentUI and activity of the current call.
        if (unlockRiskNoticeDialog == null || unlockRiskNoticeActivity != activity
                || unlockRiskNoticeFragment != fragmentUI) {
            unlockRiskNoticeActivity = activity;
            unlockRiskNoticeFragment = fragmentUI;
            unlockRiskNoticeDialog = new UnlockRiskNoticeDialog(activity);
            unlockRiskNoticeDialog.setRiskNoticeListener(() -> {
                // The permission is checked when the user confirms, not when the dialog is built.
                if (BuildConfig.hasM() && Settings.canDrawOverlays(activity)) {
                    goControlWays(fragmentUI);
                } else {
                    showSafeSettingNotice(fragmentUI);
                }
            });
        }
        unlockRiskNoticeDialog.show();
    }

    /**
     * Does nothing unless the safe-setting dialog sent the user to overlay settings. If it did, it
     * opens the control ways screen whether or not the permission was granted.
     */
    public void onBackApp(FragmentUI fragmentUI) {
        if (fragmentUI == null || fragmentUI.getActivity() == null) {
            return;
        }
        if (goSetFloatingPermission) {
            goSetFloatingPermission = false;
            goControlWays(fragmentUI);
        }
    }

    private void goControlWays(FragmentUI fragmentUI) {
        if (fragmentUI == null) {
            return;
        }
        fragmentUI.startFragment(RemoteControlWaysUI.class, null);
    }

    private void showSafeSettingNotice(FragmentUI fragmentUI) {
        if (fragmentUI == null || fragmentUI.getActivity() == null) {
            return;
        }
        Activity activity = fragmentUI.getActivity();
        // Cached with the same activity and fragment rule as the unlock dialog, so its listener
        // refers to the current screen.
        if (safeSettingNoticeDialog == null || safeSettingNoticeActivity != activity
                || safeSettingNoticeFragment != fragmentUI) {
            safeSettingNoticeActivity = activity;
            safeSettingNoticeFragment = fragmentUI;
            safeSettingNoticeDialog = new SafeSettingNoticeDialog(activity);
            safeSettingNoticeDialog.setSafeSettingListener(new SafeSettingNoticeDialog.SafeSettingListener() {
                @Override
                public void onOpenClick() {
                    // On this branch the system overlay-permission page for this package is
                    // opened. The flag is set so the flow resumes in onBackApp once the user comes
                    // back.
                    if (BuildConfig.hasM()) {
                        Intent localIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        localIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(localIntent);
                        goSetFloatingPermission = true;
                    } else {
                        goControlWays(fragmentUI);
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling still continues to the control ways screen, without the
                    // permission.
                    goControlWays(fragmentUI);
                }
            });
        }
        safeSettingNoticeDialog.show();
    }

    /**
     * Only dialogs that are showing are dismissed; the cached instances are kept for reuse.
     */
    public void dismissDialog() {
        if (unlockRiskNoticeDialog != null && unlockRiskNoticeDialog.isShowing()) {
            unlockRiskNoticeDialog.dismiss();
        }
        if (safeSettingNoticeDialog != null && safeSettingNoticeDialog.isShowing()) {
            safeSettingNoticeDialog.dismiss();
        }
    }

    public void showRiskControlDialog(Context context, View view, ControlRiskNoticeDialog.ControlRiskListener controlRiskListener) {
        // Built once with the first context passed in; contexts from later calls are ignored.
        if (controlRiskNoticeDialog == null) {
            controlRiskNoticeDialog = new ControlRiskNoticeDialog(context);
        }
        // A showing popup is closed first so it can be shown again, anchored to the new view with
        // the new listener.
        if (controlRiskNoticeDialog.isShowing()) {
            controlRiskNoticeDialog.dismiss();
        }
        controlRiskNoticeDialog.setControlRiskListener(controlRiskListener);
        controlRiskNoticeDialog.show(view);
    }

    /**
     * The instance is created when the holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static final class InstanceHolder {
        static final RiskNoticeManager instance = new RiskNoticeManager();
    }
}
