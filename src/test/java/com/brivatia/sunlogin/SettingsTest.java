package com.brivatia.sunlogin;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.jni.DESUtils;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.receiver.AutoStartReceiver;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.AccessibilityServiceUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.view.SettingUI.AccessPwdVerifyUI;
import com.brivatia.sunlogin.view.SettingUI.AncillaryServiceSettingsUI;
import com.brivatia.sunlogin.view.SettingUI.SettingFragmentUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Setting screen and the screens it opens first: toggles, ask-before-accepting, password refresh, access password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        StandInServer.startLocal();
        HostDriver.freshProcess();
    }

    /** Signed in before, the phone boots, the user taps Setting on the main screen. */
    private void openSettings() {
        app = HostDriver.openMainScreen(ctx);
        app.tap(R.id.tv_setting);
        assertTrue(app.waitForScreen(SettingFragmentUI.class, 3000));
    }

    private boolean checked(int id) {
        return ((ToggleButton) app.main.findViewById(id)).isChecked();
    }

    private void back() {
        app.main.onBackPressed();
        app.settle(500);
    }

    @Test
    public void togglesAreStoredWhereTheyAreReadAndSurviveReopening() {
        openSettings();
        assertTrue("auto-start on from before", checked(R.id.tdb_auto_launch));
        app.press(R.id.tdb_auto_launch);
        assertFalse("turning off needs no dialog", UIUtils.getSaveAutoStatus(ctx));
        app.press(R.id.tdb_save_flow);
        assertFalse("off until confirmed", checked(R.id.tdb_save_flow));
        app.tap(R.id.button_ok);
        app.press(R.id.tb_special_camera);
        assertTrue(SPUtils.getBoolean("is_low_traffic", false, ctx));
        assertTrue(SPUtils.getBoolean("is_special_camera", false, ctx));

        back();
        app.tap(R.id.tv_setting);
        assertTrue(app.waitForScreen(SettingFragmentUI.class, 3000));
        assertTrue(checked(R.id.tdb_save_flow));
        assertFalse(checked(R.id.tdb_auto_launch));
        assertTrue(checked(R.id.tb_special_camera));

        // Off: the boot receiver, reading the same key, leaves the host service alone.
        new AutoStartReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.settle(500);
        assertNull(shadowOf(ctx).getNextStartedService());
        // On again through the dialog (HostDriver.boot shows the receiver starting the service then).
        app.press(R.id.tdb_auto_launch);
        app.tap(R.id.button_ok);
        assertTrue(UIUtils.getSaveAutoStatus(ctx));

        app.press(R.id.tdb_save_flow);
        assertFalse(SPUtils.getBoolean("is_low_traffic", true, ctx));
    }

    @Test
    public void cancellingTheDialogStoresNothing() {
        openSettings();
        app.press(R.id.tdb_save_flow);
        app.tap(R.id.button_cancel);
        assertFalse(checked(R.id.tdb_save_flow));
        assertFalse(SPUtils.getBoolean("is_low_traffic", false, ctx));
    }

    @Test
    public void askBeforeAcceptingIsUploadedAndRolledBackWhenTheUploadFails() {
        openSettings();
        RemoteClientJNI engine = SunloginApplication.getApp().getRemoteClientJNI();
        app.press(R.id.ask_accept);
        app.settle(500);
        assertTrue(checked(R.id.ask_accept));
        assertTrue(engine.getLocalRequestNeedPassword());
        assertEquals(app.main.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());

        // The host drops offline: the engine cannot upload the setting.
        engine.logout();
        app.settle(300);
        app.press(R.id.ask_accept);
        app.settle(500);
        assertTrue("switch rolled back", checked(R.id.ask_accept));
        assertTrue("engine rolled back", engine.getLocalRequestNeedPassword());
        assertEquals(app.main.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void frequencySheetWritesEachChangeToTheEngine() {
        RemoteClientJNI engine = SunloginApplication.getApp().getRemoteClientJNI();
        engine.setRefreshPasswordFrequency(0);
        openSettings();
        int[] rows = {R.id.bottom_sheet_dialog_center_first, R.id.bottom_sheet_dialog_top};
        for (int row : rows) {
            app.tap(R.id.passcode_refresh);
            View sheet = app.popup();
            assertNotNull("sheet shown", sheet);
            app.tap(sheet.findViewById(row));
            app.settle(200);
        }
        assertEquals("0 -> 1 -> 0 ends at 0", 0, engine.getRefreshPasswordFrequency());
        assertEquals(app.main.getString(R.string.pwd_refresh_type_never),
                ((TextView) app.view(R.id.passcode_refresh_text)).getText().toString());
    }

    @Test
    public void customizationFlagsHideRows() {
        app = HostDriver.openMainScreen(ctx);
        // A customized build (CustomizeUtils sets these from its resources at start).
        Customization c = Customization.getInstance();
        c.setCustomizable(true);
        c.setHideAccessibilityService(true);
        c.setHideImageQuality(true);
        c.setHideResetPwd(true);
        c.setHideAcceptRequestNeedPwd(true);
        try {
            app.tap(R.id.tv_setting);
            assertTrue(app.waitForScreen(SettingFragmentUI.class, 3000));
            assertEquals(View.GONE, app.view(R.id.rel_ancillary_service).getVisibility());
            assertEquals(View.GONE, app.view(R.id.rl_image_quality).getVisibility());
            assertEquals("one of three security options left", View.VISIBLE, app.view(R.id.rel_security_setting).getVisibility());
            assertEquals(View.VISIBLE, app.view(R.id.rl_device_screen).getVisibility());
        } finally {
            c.setCustomizable(false);
            c.setHideAccessibilityService(false);
            c.setHideImageQuality(false);
            c.setHideResetPwd(false);
            c.setHideAcceptRequestNeedPwd(false);
        }
    }

    @Test
    public void ancillaryServiceSendsToAccessibilitySettingsAndTurnsControlOnAfterwards() {
        openSettings();
        app.tap(R.id.rel_ancillary_service);
        assertTrue(app.waitForScreen(AncillaryServiceSettingsUI.class, 3000));
        app.tap(R.id.tb_control_phone);
        assertFalse("control needs the service first", checked(R.id.tb_control_phone));

        app.tap(R.id.tb_get_screen);
        app.tap(R.id.button_ok);
        Intent sent = shadowOf(app.main).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, sent.getAction());

        // The user turns the service on in system settings and comes back.
        Settings.Secure.putInt(ctx.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                AccessibilityServiceUtils.getServiceId(ctx));
        app.controller.pause().resume();
        app.settle(300);
        assertTrue(checked(R.id.tb_get_screen));
        assertTrue(checked(R.id.tb_control_phone));
        assertTrue(SPUtils.getBoolean("is_remote_control_phone", false, ctx));

        app.tap(R.id.tb_control_phone);
        app.tap(R.id.button_ok);
        assertFalse(SPUtils.getBoolean("is_remote_control_phone", true, ctx));
        back();
        assertEquals(app.main.getString(R.string.Open),
                ((TextView) app.view(R.id.tv_state_accessibility)).getText().toString());
    }

    @Test
    public void accessPasswordIsCheckedEncryptedAndHandedToTheEngine() {
        openSettings();
        app.tap(R.id.rel_security_setting);
        assertTrue(app.waitForScreen(AccessPwdVerifyUI.class, 3000));
        EditText edit = app.view(R.id.edt_access_psw);
        edit.setText("12345");
        app.tap(R.id.btn_save);
        assertTrue("too short stays", app.top() instanceof AccessPwdVerifyUI);
        assertEquals(app.main.getString(R.string.access_psw_format), ShadowToast.getTextOfLatestToast());

        edit.setText("secret-42");
        app.tap(R.id.btn_save);
        assertTrue(app.waitForScreen(SettingFragmentUI.class, 3000));
        String stored = SPUtils.getString("SAFE_ACCESS_PASSWORD", "", ctx);
        assertEquals(DESUtils.getInstance().encryptDES("secret-42"), stored);
        assertEquals(stored, SunloginApplication.getApp().getRemoteClientJNI().getAccessPassword());
    }
}
