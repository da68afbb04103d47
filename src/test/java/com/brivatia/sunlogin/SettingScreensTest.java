package com.brivatia.sunlogin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.brivatia.sunlogin.bean.CodecParamBean;
import com.brivatia.sunlogin.receiver.WakeupReceiver;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.codec.CodecParamUtil;
import com.brivatia.sunlogin.util.db.CollectionsSqlClient;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.view.MineUI.RemoteControlWaysUI;
import com.brivatia.sunlogin.view.SettingUI.AccessPwdVerifyUI;
import com.brivatia.sunlogin.view.SettingUI.AncillaryServiceSettingsUI;
import com.brivatia.sunlogin.view.SettingUI.BatterySettingUI;
import com.brivatia.sunlogin.view.SettingUI.DeviceScreenSettingUI;
import com.brivatia.sunlogin.view.SettingUI.ImageQualitySettingUI;
import com.brivatia.sunlogin.view.SettingUI.SettingFragmentUI;
import com.brivatia.sunlogin.view.SettingUI.SkinSelectFragmentUI;
import com.brivatia.sunlogin.view.SettingUI.collect.UserCollectClassUI;
import com.brivatia.sunlogin.view.SettingUI.collect.UserCollectShowUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens under Setting: process protection, image quality, device screen, skin, collected information. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        StandInServer.startLocal();
        HostDriver.freshProcess();
    }

    /** Starts the program, opens Setting as the main screen's Setting link does, then taps a row. */
    private void open(int row, Class<? extends com.brivatia.sunlogin.application.FragmentUI> screen) {
        app = HostDriver.openMainScreen(ctx);
        app.tap(R.id.tv_setting);
        assertTrue(app.waitForScreen(SettingFragmentUI.class, 3000));
        app.tap(row);
        assertTrue(app.waitForScreen(screen, 3000));
    }

    private boolean checked(int id) {
        return ((ToggleButton) app.main.findViewById(id)).isChecked();
    }

    private boolean wakeupRegistered() {
        return shadowOf(ctx).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof WakeupReceiver);
    }

    @Test
    public void keepOnlineRegistersTheWakeupReceiverAndBatteryAsksTheSystem() {
        open(R.id.rl_process_protection, BatterySettingUI.class);
        app.press(R.id.tdb_force_online);
        app.tap(R.id.button_ok);
        assertTrue(SPUtils.getBoolean("is_force_onlion", false, ctx));
        app.press(R.id.tdb_force_online);
        assertFalse(SPUtils.getBoolean("is_force_onlion", true, ctx));
        assertFalse(wakeupRegistered());
        app.press(R.id.tdb_force_online);
        app.tap(R.id.button_ok);
        assertTrue(checked(R.id.tdb_force_online));
        assertTrue("wakeup receiver registered", wakeupRegistered());
        assertTrue("other apps can't wake the phone through it", shadowOf(ctx).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof WakeupReceiver && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));

        app.press(R.id.tb_battery);
        Intent sent = shadowOf(app.main).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, sent.getAction());
        // The user allows it; the screen reads the state again on return.
        shadowOf((android.os.PowerManager) ctx.getSystemService(android.content.Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(ctx.getPackageName(), true);
        shadowOf(app.main).receiveResult(sent, android.app.Activity.RESULT_OK, null);
        app.settle(200);
        assertEquals(android.view.View.GONE, app.view(R.id.tb_battery).getVisibility());
        assertEquals(android.view.View.VISIBLE, app.view(R.id.tv_battery_open).getVisibility());
    }

    /** Each row of Setting opens its screen with a tap; that screen's back button returns to Setting. */
    @Test
    public void eachRowOpensItsScreenAndItsBackButtonReturns() {
        open(R.id.rel_security_setting, AccessPwdVerifyUI.class);
        Object[][] rows = {{R.id.rel_security_setting, AccessPwdVerifyUI.class},
                {R.id.rel_ancillary_service, AncillaryServiceSettingsUI.class},
                {R.id.rl_process_protection, BatterySettingUI.class},
                {R.id.rl_image_quality, ImageQualitySettingUI.class},
                {R.id.rl_device_screen, DeviceScreenSettingUI.class},
                {R.id.rl_remote_control, RemoteControlWaysUI.class},
                {R.id.rel_skin_setting, SkinSelectFragmentUI.class}};
        for (Object[] row : rows) {
            if (!(app.top() instanceof SettingFragmentUI)) {
                app.tap(R.id.g_headtitle_leftback_button);
                assertTrue(app.waitForScreen(SettingFragmentUI.class, 3000));
            }
            app.tap((int) row[0]);
            assertTrue(app.waitForScreen((Class<? extends FragmentUI>) row[1], 3000));
        }
        app.tap(R.id.g_headtitle_leftback_button);
        app.tap(R.id.passcode_refresh);
        assertTrue("frequency sheet", app.popup().findViewById(R.id.bottom_sheet_dialog_top).isShown());
    }

    @Test
    public void imageQualitySavesTheQualityWithItsOwnValues() {
        open(R.id.rl_image_quality, ImageQualitySettingUI.class);
        assertTrue("the stored quality ticked", app.view(R.id.balance_first_tick).isShown());
        app.tap(R.id.quality_first_view);
        assertTrue(app.view(R.id.quality_first_tick).isShown());
        assertFalse(app.view(R.id.balance_first_tick).isShown());
        app.tap(R.id.btn_save);
        assertTrue(app.waitForScreen(SettingFragmentUI.class, 3000));

        assertEquals(2, CodecParamUtil.getQuality(ctx));
        CodecParamBean high = CodecParamUtil.getCodecParameter(ctx, 2);
        assertEquals("bps, as first stored", 4000 * 1000, high.getBitrate());
        assertEquals(25, high.getFrameRate());
        assertEquals("the balanced values stay", 2000 * 1000, CodecParamUtil.getCodecParameter(ctx, 1).getBitrate());
    }

    @Test
    public void deviceScreenStoresASizeThatFitsTheScreen() {
        open(R.id.rl_device_screen, DeviceScreenSettingUI.class);
        Point screen = new Point(app.main.getResources().getDisplayMetrics().widthPixels,
                app.main.getResources().getDisplayMetrics().heightPixels);
        EditText w = app.view(R.id.edit_screen_width);
        EditText h = app.view(R.id.edit_screen_height);

        w.setText(String.valueOf(screen.x + 1));
        h.setText(String.valueOf(screen.y));
        app.tap(R.id.btn_ds_ok);
        assertEquals(app.main.getString(R.string.set_size_tip), ShadowToast.getTextOfLatestToast());
        assertTrue("too wide is refused", app.top() instanceof DeviceScreenSettingUI);

        // Turned a quarter it still fits.
        w.setText(String.valueOf(screen.y));
        h.setText(String.valueOf(screen.x));
        app.tap(R.id.button_force_size);
        app.tap(R.id.btn_rotate_degree);
        app.popup().findViewById(R.id.bottom_sheet_dialog_center_first).performClick();
        app.tap(R.id.btn_ds_ok);
        assertTrue(app.waitForScreen(SettingFragmentUI.class, 3000));
        assertEquals(new Point(screen.y, screen.x), CodecParamUtil.getParamSize(ctx));
        assertEquals(90, CodecParamUtil.getParamDegree(ctx));
        assertTrue(CodecParamUtil.isForceSize(ctx));
    }

    /** Whether the row at this position of the shown list says "collected" (rows: account, uid, phone, e-mail). */
    private boolean collected(int position) {
        // The screen's own list (the main screen below has a view of the same id).
        androidx.recyclerview.widget.RecyclerView list = app.top().getView().findViewById(R.id.list);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildCount() > position && ctx.getString(R.string.user_collect_situation_done).contentEquals(
                ((android.widget.TextView) list.getChildAt(position).findViewById(R.id.tv_collect_status)).getText());
    }

    private void pickPeriod(int row) {
        app.tap(R.id.lin_time_limit_select);
        app.popup().findViewById(row).performClick();
        app.settle(500);
    }

    /** Opens the store afresh and adds the rows {account, info, systime, type}. */
    private void collectedRows(Object[]... rows) throws Exception {
        // The store is opened once per process (statics outlive a test here): open it for this one.
        for (String f : new String[]{"collectionsSqlHelper", "writableDatabase"}) {
            java.lang.reflect.Field field = CollectionsSqlClient.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(CollectionsSqlClient.getInstance(), null);
        }
        CollectionsSqlClient.getInstance().initDbData(ctx).blockingFirst();
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                ctx.getDatabasePath("com_brivatia_sunlogin_infocollection.db").getPath(), null,
                android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        for (Object[] row : rows) {
            db.execSQL("insert into infocollection(account, info, systime, tid) select ?, ?, ?, id from infotype where infotype = ?", row);
        }
        db.close();
    }

    @Test
    public void collectedInformationIsShownForTheChosenPeriod() throws Exception {
        // Collected for alice an hour, 20 days and 100 days ago: account, e-mail, phone number.
        long hour = 3600L * 1000;
        long now = com.brivatia.sunlogin.util.DateUtils.getSystemCurrentGMTTimeMillis(); // the app's clock
        collectedRows(new Object[]{"alice@example.com", "alice@example.com", now - hour, CollectionsSqlClient.ID_INFO_ACCOUNT},
                new Object[]{"alice@example.com", "alice@example.com", now - 20 * 24 * hour, CollectionsSqlClient.ID_INFO_EMAIL},
                new Object[]{"alice@example.com", "13800000000", now - 100 * 24 * hour, CollectionsSqlClient.ID_INFO_PHONE});
        open(R.id.rl_user_info_collect_list, UserCollectClassUI.class);

        app.tap(R.id.tv_user_netInfo);
        assertTrue(app.waitForScreen(UserCollectShowUI.class, 3000));
        // The list is read off the main thread and shown when it arrives.
        assertTrue("last 7 days: the account", app.waitFor(30000, () -> collected(0)));
        assertFalse(collected(2) || collected(3));
        pickPeriod(R.id.tv_user_collect_select_second);
        assertTrue("last 30 days: and the e-mail", app.waitFor(30000, () -> collected(3)));
        assertFalse(collected(2));
        pickPeriod(R.id.tv_user_collect_select_third);
        assertTrue("last 365 days: and the phone", app.waitFor(30000, () -> collected(2)));
    }

    @Test
    public void anotherAccountsRowCollectedAtTheSameTimeIsNotShown() throws Exception {
        long then = com.brivatia.sunlogin.util.DateUtils.getSystemCurrentGMTTimeMillis() - 3600L * 1000;
        collectedRows(new Object[]{"alice@example.com", "alice@example.com", then, CollectionsSqlClient.ID_INFO_ACCOUNT},
                new Object[]{"bob@example.com", "bob@example.com", then, CollectionsSqlClient.ID_INFO_EMAIL});
        open(R.id.rl_user_info_collect_list, UserCollectClassUI.class);
        app.tap(R.id.tv_user_netInfo);
        assertTrue(app.waitForScreen(UserCollectShowUI.class, 3000));
        assertTrue("alice's account", app.waitFor(30000, () -> collected(0)));
        assertFalse("bob's e-mail", collected(3));
    }

    @Test
    public void darkSkinIsStoredAppliedAndReportedBack() {
        open(R.id.rel_skin_setting, SkinSelectFragmentUI.class);
        app.tap(R.id.tv_dark_skin);
        assertEquals("following the system: only a hint", "system", SPUtils.getString("skin_mode", "", ctx));
        // The skin screen's own "follow the system" switch (Setting below has one with the same id).
        app.top().getView().findViewById(R.id.tdb_save_flow).performClick();
        app.tap(R.id.tv_dark_skin);
        assertEquals("game", SPUtils.getString("skin_mode", "", ctx));
        assertEquals("game", skin.support.utils.SkinPreference.getInstance().getSkinName());
        assertFalse(com.brivatia.sunlogin.util.UIUtils.isSkinLightMode());
        assertEquals(android.view.View.VISIBLE, app.view(R.id.iv_skin_dark_selected).getVisibility());

        app.main.onBackPressed();
        assertTrue(app.waitForScreen(SettingFragmentUI.class, 3000));
        assertEquals(ctx.getString(R.string.skin_action_dark_mode),
                ((android.widget.TextView) app.view(R.id.tv_skin_mode)).getText().toString());
    }
}
