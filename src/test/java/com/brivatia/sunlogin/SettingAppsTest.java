package com.brivatia.sunlogin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.OrayControlFactoryUtils;
import com.brivatia.sunlogin.util.RefreshTokenUtils;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.AccessibilityServiceUtils;
import com.brivatia.sunlogin.view.MineUI.RemoteControlWaysUI;
import com.brivatia.sunlogin.view.SettingUI.AncillaryServiceSettingsUI;
import com.brivatia.sunlogin.view.SettingUI.ContactSettingUI;
import com.brivatia.sunlogin.view.SettingUI.PrivacySettingFragment;
import com.brivatia.sunlogin.view.SettingUI.SelectProtectionAppUI;
import com.brivatia.sunlogin.view.SettingUI.SensitiveAppProtectionUI;
import com.brivatia.sunlogin.view.SettingUI.SettingFragmentUI;
import com.brivatia.sunlogin.widget.swipemenulistview.SwipeMenuListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setting's rows about control ways, contacts and protected apps. */
@RunWith(RobolectricTestRunner.class)
public class SettingAppsTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startLocal();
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

    @Test
    public void controlWaysSendToTheServiceOrTheRootGuide() {
        open(R.id.rl_remote_control, RemoteControlWaysUI.class);
        app.tap(R.id.remote_control_accessibility_service_view);
        assertTrue("service off: its settings first", app.waitForScreen(AncillaryServiceSettingsUI.class, 3000));
        app.main.onBackPressed();
        app.settle(300);

        Settings.Secure.putInt(ctx.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                AccessibilityServiceUtils.getServiceId(ctx));
        app.controller.pause().resume();
        app.settle(200);
        // With the service on and nothing chosen, the accessibility way is the one in use.
        assertEquals(View.VISIBLE, app.view(R.id.remote_control_accessibility_service_icon).getVisibility());
        assertEquals(View.GONE, app.view(R.id.lin_open_accessibility_service).getVisibility());

        app.tap(R.id.remote_control_root_view);
        assertEquals("no su on this phone: the root guide opens", Intent.ACTION_VIEW,
                shadowOf(app.main).getNextStartedActivity().getAction());
        assertEquals("nothing stored", 170, OrayControlFactoryUtils.getSettingControlType(ctx));
    }

    @Test
    public void contactSyncSwitchesAreStoredPerRemoteId() {
        open(R.id.rl_contact_manage, ContactSettingUI.class);
        String remoteId = ConfigUtils.getHostInfo() == null ? "" : ConfigUtils.getHostInfo().getRemoteId();
        app.press(R.id.contact_ask_accept);
        app.press(R.id.call_history_ask_accept);
        assertFalse(SPUtils.getBoolean("contact_sync_state" + remoteId, true, ctx));
        assertTrue(SPUtils.getBoolean("contact_sync_denied" + remoteId, false, ctx));
        assertFalse(SPUtils.getBoolean("calllogs_sync_state" + remoteId, true, ctx));
        // Contacts allowed: turning it on again is stored at once.
        org.robolectric.Robolectric.buildContentProvider(PhoneContacts.class).create("com.android.contacts");
        shadowOf(ctx).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        app.press(R.id.contact_ask_accept);
        assertTrue(SPUtils.getBoolean("contact_sync_state" + remoteId, false, ctx));

        app.main.onBackPressed();
        app.settle(300);
        app.tap(R.id.rl_contact_manage);
        assertTrue(app.waitForScreen(ContactSettingUI.class, 3000));
        assertTrue(((ToggleButton) app.view(R.id.contact_ask_accept)).isChecked());
        assertFalse(((ToggleButton) app.view(R.id.call_history_ask_accept)).isChecked());
    }

    @Test
    public void mainScreenAskingForTheCallLogKeepsContactSyncTurnedOff() {
        // A later start: contacts allowed, the call log not, contact sync turned off for this host.
        SPUtils.putBoolean("first_permission_checked", false, ctx);
        org.robolectric.Robolectric.buildContentProvider(PhoneContacts.class).create("com.android.contacts");
        shadowOf(ctx).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        HostDriver.signedInBefore(ctx);
        assertTrue("host service started at boot", HostDriver.boot(ctx) != null);
        String remoteId = ConfigUtils.getHostInfo().getRemoteId();
        assertFalse(remoteId.isEmpty());
        SPUtils.putBoolean("contact_sync_state" + remoteId, false, ctx);
        app = AppDriver.start();
        assertTrue(app.waitForScreen(com.brivatia.sunlogin.view.MainUI.MainUIView.class, 5000));

        // The system's permission dialog comes up; the user denies the call log.
        Intent[] ask = new Intent[1];
        assertTrue(app.waitFor(3000, () -> (ask[0] = shadowOf(app.main).getNextStartedActivity()) != null));
        android.app.Activity bridge = org.robolectric.Robolectric.buildActivity(
                com.yanzhenjie.permission.bridge.BridgeActivity.class, ask[0]).create().get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest dialog = shadowOf(bridge).getLastRequestedPermission();
        assertEquals(java.util.Arrays.asList(android.Manifest.permission.READ_CALL_LOG), java.util.Arrays.asList(dialog.requestedPermissions));
        bridge.onRequestPermissionsResult(dialog.requestCode, dialog.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(app.waitFor(3000, () -> SPUtils.getBoolean("calllogs_sync_denied" + remoteId, false, ctx)));
        assertEquals(remoteId, ConfigUtils.getHostInfo().getRemoteId());
        assertFalse(SPUtils.getBoolean("contact_sync_state" + remoteId, true, ctx));
    }

    private JsonArray serverApps() {
        JsonObject byAccount = server.data.getAsJsonObject("settings").getAsJsonObject("sensitive_apps");
        return byAccount.has("alice@example.com") ? byAccount.getAsJsonArray("alice@example.com") : new JsonArray();
    }

    @Test
    public void protectedAppsAreAddedAndDeletedThroughTheServer() throws Exception {
        // What a sign-in leaves behind: the account's access token.
        String tokens = RequestServiceUtils.loginForToken("alice@example.com", "Alice-pass1").blockingFirst();
        RefreshTokenUtils.getInstance().setAccessToken(JsonParser.parseString(tokens).getAsJsonObject().get("access_token").getAsString());
        // A banking app is installed on the phone.
        ComponentName bank = new ComponentName("com.example.bank", "com.example.bank.Start");
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(bank);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(bank, launcher);

        open(R.id.rl_sensitive_app, SensitiveAppProtectionUI.class);
        app.tap(R.id.ll_add_sensitive_app);
        assertTrue(app.waitForScreen(SelectProtectionAppUI.class, 3000));
        RecyclerView apps = app.main.findViewById(R.id.rv_app);
        assertTrue("installed apps listed", app.waitFor(3000, () -> apps.getAdapter() != null && apps.getChildCount() > 0));
        apps.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 1080, 1920);
        String bankName = ctx.getPackageManager().getActivityInfo(bank, 0).loadLabel(ctx.getPackageManager()).toString();
        for (int i = 0; i < apps.getChildCount(); i++) {
            View row = apps.getChildAt(i);
            if (bankName.equals(((android.widget.TextView) row.findViewById(R.id.tv_app_name)).getText().toString())) {
                app.tap(row.findViewById(R.id.content_view));
            }
        }
        app.tap(R.id.tv_right_button);

        assertTrue(app.waitForScreen(SensitiveAppProtectionUI.class, 5000));
        assertEquals(1, serverApps().size());
        assertEquals("com.example.bank", serverApps().get(0).getAsJsonObject().get("install_package").getAsString());
        SwipeMenuListView list = app.main.findViewById(R.id.lv_app);
        assertEquals(1, list.getAdapter().getCount());

        // Swipe the row open and tap "cancel protection".
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.smoothOpenMenu(0);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        list.findViewsWithText(found, ctx.getString(R.string.str_cancel_protect), View.FIND_VIEWS_WITH_TEXT);
        app.tap(found.get(0));
        assertTrue(app.waitFor(5000, () -> serverApps().size() == 0));
        assertTrue("row gone", app.waitFor(3000, () -> list.getAdapter().getCount() == 0));
    }

    /** The phone's contacts store (empty), which the permission check reads once allowed. */
    public static class PhoneContacts extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            return new android.database.MatrixCursor(p == null ? new String[]{"_id"} : p);
        }
        @Override public String getType(android.net.Uri u) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void privacyStatusFollowsWhatIsGrantedInTheSettingsPage() {
        org.robolectric.Robolectric.buildContentProvider(PhoneContacts.class).create("com.android.contacts");
        open(R.id.rl_privacy_setting, PrivacySettingFragment.class);
        android.widget.TextView contacts = app.view(R.id.contacts_permission_status);
        assertEquals(ctx.getString(R.string.go_setting), contacts.getText().toString());
        app.tap(R.id.contacts_permission_setting);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app.main).getNextStartedActivity().getAction());

        // The user allows contacts there and comes back.
        shadowOf(ctx).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        app.controller.pause().resume();
        app.settle(200);
        assertEquals(ctx.getString(R.string.opened), contacts.getText().toString());
        assertEquals(ctx.getString(R.string.go_setting), ((android.widget.TextView) app.view(R.id.calllogs_permission_status)).getText().toString());
    }
}
