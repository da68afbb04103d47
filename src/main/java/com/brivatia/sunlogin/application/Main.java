/*
 * Hosts the app as one activity that shows a stack of FragmentUI screens through LocalManager,
 * starting with SplashUI. Lifecycle, menu, touch, configuration, result and dialog callbacks are
 * each passed to the top screen only. Three shared dialogs are built here and filled from a Bundle
 * before each show. Their button clicks return through EventListener to the top screen, except OK
 * on the exit dialog, which calls SunloginApplication.exit. When the saved skin_mode is "system",
 * system night-mode changes switch the skin, and destroying the activity stops services and ends
 * the process.
 */
package com.brivatia.sunlogin.application;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.dialog.CheckDialog;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.socket.NotificationSocketUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.ServiceManager;
import com.brivatia.sunlogin.util.StatusBarUtil;
import com.brivatia.sunlogin.util.skin.SkinManagerUtils;
import com.brivatia.sunlogin.view.SplashUI;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

public class Main extends AppCompatActivity {

    /**
     * Exit dialog, built as a CustomDialog. A back press on the last screen shows it; OK exits the
     * application and Cancel is reported to the top screen.
     */
    public static final int DIALOG_ID_POSITIVE_NEGATIVE = 1000;

    public static final int DIALOG_ID_POSITIVE_NEGATIVE_NEUTRAL = 1001;

    /**
     * Single-button ConfirmDialog. Any click on a non-CheckDialog is reported to the screen under
     * this id.
     */
    public static final int DIALOG_ID_CONFIRM = 1002;

    /**
     * CheckDialog with a check box. Its clicks carry the box state in a Bundle under
     * DIALOG_BUTTON_CHECK_STATUS.
     */
    public static final int DIALOG_ID_POSITIVE_NEGATIVE_CHECK = 1003;
    /**
     * One listener instance serves all three dialogs, so it tells them apart by dialog type rather
     * than by id.
     */
    private final EventListener mEventListener = new EventListener();

    private LocalManager mLocalManager;

    private SunloginApplication mApp;

    /**
     * Set in onCreate. SunloginApplication.exit finishes the activity through it, or ends the
     * process itself if it is null.
     */
    public static Main mainContext;

    public static boolean appManualStart = false;
    /**
     * Night bits of the last configuration seen by changeSkin. It starts at 0.
     */
    private int lastNightMode;
    /**
     * Holds the latest skin subscription so onDestroy can dispose it; each changeSkin call
     * overwrites it.
     */
    private Disposable changeSkinDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainContext = this;
        appManualStart = true;
        setContentView(R.layout.app_main);
        // The manager puts screens into app_main_content, so setContentView has to run before it
        // is built.
        mLocalManager = new LocalManager(this, R.id.app_main_content);
        mLocalManager.startFragment(SplashUI.class, null,
                FragmentUI.ANIMATION_NONE, null, false);
    }

    /**
     * Caches the cast on first use. The cast throws ClassCastException if the manifest's
     * application class is not SunloginApplication.
     */
    public SunloginApplication getSunloginApplication() {
        if (mApp == null) {
            mApp = (SunloginApplication) getApplication();
        }
        return mApp;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the top screen receives results; screens lower in the stack never see them.
        FragmentUI currentUI = mLocalManager.getCurrentUI();
        if (currentUI != null) {
            currentUI.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        FragmentUI currentUI = mLocalManager.getCurrentUI();
        if (currentUI != null) {
            // The screen's answer replaces the base result, so the screen decides whether a menu
            // is shown.
            return currentUI.onCreateOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        FragmentUI currentUI = mLocalManager.getCurrentUI();
        if (currentUI != null) {
            return currentUI.onPrepareOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // With a screen present, its answer overwrites the base result. Both paths record the item
        // with the analytics helper before returning.
        boolean result = super.onOptionsItemSelected(menuItem);
        FragmentUI currentUI = mLocalManager.getCurrentUI();
        if (currentUI != null) {
            result = currentUI.onOptionsItemSelected(menuItem);
            SensorsDataAutoTrackHelper.trackMenuItem(this, menuItem);
            return result;
        }

        SensorsDataAutoTrackHelper.trackMenuItem(this, menuItem);
        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        Dialog dialog = null;

        switch (id) {

            case DIALOG_ID_POSITIVE_NEGATIVE: {
                dialog = new CustomDialog(this, R.style.CustomDialogTheme);
                ((CustomDialog) dialog).setId(DIALOG_ID_POSITIVE_NEGATIVE);
                ((CustomDialog) dialog).addListener(mEventListener);
                break;
            }

            case DIALOG_ID_CONFIRM: {
                dialog = new ConfirmDialog(this);
                ((ConfirmDialog) dialog).setId(DIALOG_ID_CONFIRM);
                ((ConfirmDialog) dialog).setButton(DialogInterface.BUTTON_POSITIVE, null,
                        mEventListener);
                break;
            }

            case DIALOG_ID_POSITIVE_NEGATIVE_CHECK: {
                dialog = new CheckDialog(this);
                ((CheckDialog) dialog).setId(DIALOG_ID_POSITIVE_NEGATIVE_CHECK);
                ((CheckDialog) dialog).setPositiveButton(R.string.Continue, mEventListener);
                ((CheckDialog) dialog).setNegativeButton(R.string.Return, mEventListener);
                break;
            }
            default:
                break;
        }

        // Dialogs not handled here are created by the current fragment
        if (dialog == null) {
            dialog = mLocalManager.getCurrentUI().onCreateDialog(id, args);
            if (dialog == null)
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Hosts that create and prepare a dialog through the forms without args (Robolectric) reach the
     * forms with args too; those fall back to the base forms without args, so nothing loops.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return onCreateDialog(id, null);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Passes null args, so the three-argument form falls back to its defaults.
        onPrepareDialog(id, dialog, null);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // Calls the base two-argument form rather than this class's override, which would call
        // straight back into this method.
        super.onPrepareDialog(id, dialog);

        switch (id) {

            // Each missing Bundle entry falls back to a resource. With args null the dialog shows
            // the common title, the quit message with the app name inserted, and Confirm/Cancel.
            case DIALOG_ID_POSITIVE_NEGATIVE: {
                String title = null;
                String msg = null;
                String positive = null;
                String negative = null;

                if (args != null) {
                    title = args.getString("DIALOG_EXIT_TITLE");
                    msg = args.getString("DIALOG_EXIT_CONTENT");
                    positive = args.getString("DIALOG_BUTTON_POSITIVE_TEXT");
                    negative = args.getString("DIALOG_BUTTON_NEGATIVE_TEXT");
                }

                if (title == null)
                    title = getString(R.string.dialog_title_common);

                if (msg == null)
                    msg = getString(R.string.QUIT_SUNLOGIN_COTENT,
                            getString(R.string.app_name));

                if (positive == null)
                    positive = getString(R.string.Confirm);
                if (negative == null)
                    negative = getString(R.string.Cancel);

                CustomDialog customDialog = (CustomDialog) dialog;
                customDialog.setTitleText(title);
                customDialog.setMessageText(msg);
                customDialog.setOKText(positive);
                customDialog.setCancelText(negative);
                break;
            }

            // Same keys and defaults as the exit dialog, but for title and message only. The
            // button keeps the state set at creation.
            case DIALOG_ID_CONFIRM: {
                String title = null;
                String msg = null;

                if (args != null) {
                    title = args.getString("DIALOG_EXIT_TITLE");
                    msg = args.getString("DIALOG_EXIT_CONTENT");
                }

                if (title == null)
                    title = getString(R.string.dialog_title_common);

                if (msg == null)
                    msg = getString(R.string.QUIT_SUNLOGIN_COTENT,
                            getString(R.string.app_name));

                ConfirmDialog confirmDialog = (ConfirmDialog) dialog;
                confirmDialog.setTitleText(title);
                confirmDialog.setMessageText(msg);

                break;
            }

            // Unlike the other two cases, nothing changes when args is null, so the dialog keeps
            // the texts it showed last. Title and message have no default and are set as read,
            // possibly null.
            case DIALOG_ID_POSITIVE_NEGATIVE_CHECK: {

                String title = null;
                String message = null;
                String positive = null;
                String negative = null;
                String check = null;

                final CheckDialog checkDialog = (CheckDialog) dialog;
                if (args != null) {

                    title = args.getString("DIALOG_EXIT_TITLE");
                    message = args.getString("DIALOG_EXIT_CONTENT");
                    positive = args.getString("DIALOG_BUTTON_POSITIVE_TEXT");
                    negative = args.getString("DIALOG_BUTTON_NEGATIVE_TEXT");
                    check = args.getString("DIALOG_BUTTON_CHECK_TEXT");
                    // Bundle.getBoolean returns false for a missing key, so the box starts
                    // unchecked unless the caller sets it.
                    boolean isCheckBox = args.getBoolean("DIALOG_BUTTON_CHECK_STATUS");

                    if (positive == null)
                        positive = getString(R.string.Confirm);
                    if (negative == null)
                        negative = getString(R.string.Cancel);
                    if (check == null)
                        check = getString(R.string.ContinueAndRemember);

                    checkDialog.setTitleText(title);
                    checkDialog.setMessageText(message);
                    checkDialog.setPositiveButton(positive);
                    checkDialog.setNegativeButton(negative);
                    checkDialog.setCheckButton(check);
                    checkDialog.setChecked(isCheckBox);
                }
                break;
            }
            default: {

                // Ids not built here were created by the top screen in onCreateDialog, so that
                // screen also prepares them.
                FragmentUI currentUI = mLocalManager.getCurrentUI();
                if (currentUI != null) {
                    currentUI.onPrepareDialog(id, dialog, args);
                }

                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With three screens stacked, a back press the top screen does not consume pops that
        // screen. With one left, the exit dialog is shown instead. With none, the press is
        // swallowed because super is never called.
        int levelCount = mLocalManager.getFragmentUiCount();
        if (levelCount > 1) {
            FragmentUI currentUI = mLocalManager.getCurrentUI();
            if (currentUI != null && !currentUI.onBackPressed()) {
                mLocalManager.backFragment(null, currentUI);
            }
        } else if (levelCount == 1) {
            FragmentUI currentUI = mLocalManager.getCurrentUI();
            if (currentUI != null && !currentUI.onBackPressed()) {
                showDialog(DIALOG_ID_POSITIVE_NEGATIVE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mLocalManager != null) {
            FragmentUI currentUI = mLocalManager.getCurrentUI();
            if (currentUI != null) {
                currentUI.onConfigurationChanged(newConfig);
            }
        }
        // Runs after the screen has handled the new configuration, so a skin change reaches a
        // screen that already sees it.
        changeSkin(newConfig);
    }

    private void changeSkin(Configuration newConfig) {
        // Keeps only the night bits and compares them with the last value seen. Other
        // configuration changes, such as rotation, therefore never re-skin. lastNightMode starts at 0,
        // so the first defined night mode always passes.
        int uiMode = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK);
        if (uiMode == lastNightMode) {
            return;
        }
        lastNightMode = uiMode;
        // Only follow the system night mode when the user chose the system theme
        if (!TextUtils.equals(SPUtils.getString("skin_mode", "system", this), "system")) {
            return;
        }
        // Night on selects the "game" skin; any other night value selects "default".
        if (lastNightMode == Configuration.UI_MODE_NIGHT_YES) {
            changeSkin("game");
        } else {
            changeSkin("default");
        }
    }

    public void changeSkin(String skinMode) {
        // The emitted skin value is not used. On success the top screen is told to refresh, and
        // errors go to changeSkinFail.
        changeSkinDisposable = SkinManagerUtils.changeSkin(skinMode, this).subscribe(skin -> {
            changeSkinSuccess();
        }, this::changeSkinFail);
    }

    protected void changeSkinSuccess() {
        if (mLocalManager != null) {
            FragmentUI currentUI = mLocalManager.getCurrentUI();
            if (currentUI != null) {
                currentUI.changeSkinSuccess();
            }
        }
    }

    protected void changeSkinFail(Throwable throwable) {
        // Logs only the throwable's message, then makes the same screen call that
        // changeSkinSuccess makes.
        LogUtil.i("SkinSelectFragmentUI", "skin>>>>>>>throwable " + throwable.getMessage());
        if (mLocalManager != null) {
            FragmentUI currentUI = mLocalManager.getCurrentUI();
            if (currentUI != null) {
                currentUI.changeSkinSuccess();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mLocalManager != null) {
            FragmentUI currentUI = mLocalManager.getCurrentUI();
            if (currentUI != null) {
                currentUI.onWindowFocusChanged(hasFocus);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mLocalManager != null) {
            FragmentUI currentUI = mLocalManager.getCurrentUI();
            if (currentUI != null) {
                currentUI.onStart();
            }
        }

        // Runs after the screen's onStart so it applies whenever the activity becomes visible
        // again.
        StatusBarUtil.setViewNavigationOffset(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLocalManager != null) {
            FragmentUI currentUI = mLocalManager.getCurrentUI();
            if (currentUI != null) {
                currentUI.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLocalManager != null) {
            FragmentUI currentUI = mLocalManager.getCurrentUI();
            if (currentUI != null) {
                currentUI.onPause();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLocalManager != null) {
            FragmentUI currentUI = mLocalManager.getCurrentUI();
            if (currentUI != null) {
                currentUI.onStop();
            }
        }
    }

    /**
     * The top screen sees each event first, and normal view dispatch runs only if it returns
     * false. Before onCreate builds the manager, every event returns false and reaches no view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mLocalManager != null) {
            boolean isConsumed = false;
            FragmentUI currentUI = mLocalManager.getCurrentUI();

            if (currentUI != null) {
                isConsumed = currentUI.dispatchTouchEvent(ev);
            }
            if (!isConsumed) {
                isConsumed = super.dispatchTouchEvent(ev);
            }

            return isConsumed;
        }

        return false;
    }

    protected void onFragmentChanged(FragmentUI oldFragment, FragmentUI newFragment) {
        // Invalidating makes the framework call onCreateOptionsMenu again, which now asks the new
        // top screen.
        supportInvalidateOptionsMenu();
    }

    @Override
    public AppCompatDelegate getDelegate() {
        return SkinAppCompatDelegateImpl.get(this, this);
    }

    @Override
    protected void onDestroy() {
        // Unbinds the socket and stops the service before the screen's onDestroy, then disposes
        // the skin subscription. System.exit then ends the whole process, so no later code in the
        // app runs.
        super.onDestroy();
        NotificationSocketUtils.getInstance().unBindSocket();
        ServiceManager.getInstance().stopService(this);
        if (mLocalManager != null) {
            FragmentUI currentUI = mLocalManager.getCurrentUI();
            if (currentUI != null) {
                currentUI.onDestroy();
            }
        }
        Subscribe.disposable(changeSkinDisposable);
        System.exit(0);
    }

    class EventListener implements DialogInterface.OnClickListener, CustomDialog.IBack {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Every click from a dialog other than a CheckDialog is reported as DIALOG_ID_CONFIRM.
            // ConfirmDialog and CheckDialog are the only dialogs here that register this listener
            // for clicks.
            int dialogId = DIALOG_ID_CONFIRM;
            Bundle args = null;
            if (dialog instanceof CheckDialog) {
                dialogId = DIALOG_ID_POSITIVE_NEGATIVE_CHECK;
                args = new Bundle();
                boolean isChecked = ((CheckDialog) dialog).isChecked();
                args.putBoolean("DIALOG_BUTTON_CHECK_STATUS",
                        isChecked);
            } else {
                dialogId = DIALOG_ID_CONFIRM;
            }
            onDialogClick(dialogId, which, args);
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }


        /**
         * Tries the screen's Bundle form first and falls back to the two-argument form only if the
         * first returns false. With no top screen the click is dropped.
         */
        private boolean onDialogClick(int dialogId, int which, Bundle args) {
            boolean isConsumed = false;
            FragmentUI currentUI = mLocalManager.getCurrentUI();

            if (currentUI != null) {
                isConsumed = currentUI.onDialogClick(dialogId, which, args);
                if (!isConsumed) {
                    isConsumed = currentUI.onDialogClick(dialogId, which);
                }
            }

            return isConsumed;
        }

        @Override
        public void onBackOK() {
            LogUtil.i("SunloginClient", "Main.onBackOK ...");
            getSunloginApplication().exit();
        }

        @Override
        public void onBackCancel() {
            // Cancel is reported as a negative click on the exit dialog's id, with no args.
            onDialogClick(DIALOG_ID_POSITIVE_NEGATIVE, DialogInterface.BUTTON_NEGATIVE, null);
        }

    }

    /**
     * Returns null until onCreate has built the manager.
     */
    public LocalManager getLocalManager() {
        return mLocalManager;
    }
}
