package com.brivatia.sunlogin;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.base.BaseWebViewUI;
import com.brivatia.sunlogin.base.BaseWebViewUIEx;
import com.brivatia.sunlogin.bean.CheckVersionBean;
import com.brivatia.sunlogin.constants.Api;
import com.brivatia.sunlogin.constants.StorageConstant;
import com.brivatia.sunlogin.factory.storage.StorageFactoryManager;
import com.brivatia.sunlogin.dialog.VersionUpgradeDialog;
import com.brivatia.sunlogin.entity.CustomXml2Map;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.VersionUpgradeManager;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.util.AccessPasswordUtil;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.view.LoginUI.LoginUIView;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.view.MineUI.AdviceFeedBackUI;
import com.brivatia.sunlogin.view.MineUI.LookupLogUI;
import com.brivatia.sunlogin.view.MineUI.MineFragment;
import com.brivatia.sunlogin.view.SettingUI.AboutSettingUI;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account page (Mine) and its screens, reached from the main screen of a signed-in host. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private StandInServer server;
    private Application ctx;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startLocal();
        ctx = RuntimeEnvironment.getApplication();
    }

    /** Screens release what they put in singletons, which outlive a test here. */
    @After
    public void tearDown() {
        if (app != null) {
            app.main.getLocalManager().removeFragment();
        }
    }

    /** What sign-in leaves for host KEY1; the login server answers the account's service. */
    private AppDriver signedIn() {
        SPUtils.putBoolean("REQUEST_USER_POLICY", true, ctx);
        SPUtils.putBoolean("first_start", false, ctx);
        LoginUtils.parseLicense("<host><account>alice@example.com</account><license>LIC1</license><licensepwd>LP1</licensepwd>"
                + "<slapi>api.remote-vendor.example</slapi><httpsserver>client.remote-vendor.example</httpsserver>"
                + "<loginserver>login.example</loginserver><sysserviceid>1</sysserviceid></host>", "KEY1").blockingFirst();
        Config config = ((SunloginApplication) ctx).getConfig();
        config.SetAccountInfo(Config.ACCOUNTFIELD.NAME, "alice@example.com");
        config.SetAccountInfo(Config.ACCOUNTFIELD.PSWD, "Alice-pass1");
        config.SetAccountInfo(Config.ACCOUNTFIELD.LOGIN_TYPE, Config.LOGIN_TYPE_ACCOUNT);
        config.save();
        AccessPasswordUtil.putPassword("pass1234", ctx);
        app = AppDriver.start();
        assertTrue("main screen (automatic sign-in)", app.waitForScreen(MainUIView.class, 15000));
        return app;
    }

    /** The server offers 2.0.0 (host-2.0.0.apk), forced below minVersion. */
    private void publish(String minVersion) {
        JsonObject release = mine().getAsJsonObject("release");
        release.addProperty("versionno", "2.0.0");
        release.addProperty("minversion", minVersion);
        release.addProperty("logs", "Faster screen sharing.");
        release.addProperty("file", "host-2.0.0.apk");
    }

    private AppDriver openMine() {
        signedIn();
        app.tap(R.id.tv_mine);
        assertTrue(app.waitForScreen(MineFragment.class, 3000));
        return app;
    }

    private String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    private void type(int id, String s) {
        ((TextView) app.view(id)).setText(s);
    }

    /** What the server holds for the account page. */
    private JsonObject mine() {
        return server.data.getAsJsonObject("mine");
    }

    @Test
    public void headerShowsTheHostAndFollowsTheLinkStatus() {
        AppDriver app = openMine();
        assertTrue(text(R.id.tv_header_account).contains("@example.com"));
        assertTrue(text(R.id.tv_header_expire).contains("2030"));
        assertEquals("Alice phone", text(R.id.tv_device_name));
        assertEquals("Personal", text(R.id.service_info));
        ImageView icon = app.view(R.id.host_stauts);
        assertNull("online: icon in colour", icon.getColorFilter());
        assertTrue("the service's icon", app.waitFor(5000, () -> icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable));

        RemoteClientJNI.getInstance().retryConnectedCheckStatus(true, 60);
        app.settle(300);
        assertNotNull("link lost: icon greyed", icon.getColorFilter());
    }

    @Test
    public void renamingChangesTheHeaderTheStoredNameAndTheServerRecord() {
        AppDriver app = openMine();
        app.tap(R.id.rel_device);
        assertEquals("Alice phone", text(R.id.edit_password));
        type(R.id.edit_password, "Desk phone");
        app.tap(R.id.btn_edit_ok);
        app.waitFor(5000, () -> "Desk phone".equals(ConfigUtils.getHostName()));

        assertEquals("Desk phone", text(R.id.tv_device_name));
        assertEquals("Desk phone", server.data.getAsJsonObject("host").getAsJsonObject("hosts").getAsJsonObject("KEY1").get("name").getAsString());
    }

    @Test
    public void renewCancelAndContactLinksOpenTheirPages() {
        AppDriver app = openMine();
        app.tap(R.id.tv_renew);
        Intent renew = shadowOf(ctx).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, renew.getAction());
        assertEquals("the account's renew page", "https://store.remote-vendor.example/renew?level=310004", renew.getDataString());
        app.tap(R.id.tv_logoff);
        assertEquals(Intent.ACTION_VIEW, shadowOf(ctx).getNextStartedActivity().getAction());

        app.tap(R.id.rel_contact_us);
        assertTrue(app.waitForScreen(BaseWebViewUIEx.class, 3000));
        assertEquals(Api.URL_VIP_CONTACT, app.top().getArguments().getString(BaseWebViewUI.WEB_VIEW_URL));
    }

    @Test
    public void logScreenShowsCopiesAndMailsTheLog() {
        AppDriver app = openMine();
        app.tap(R.id.rel_log);
        assertTrue(app.waitForScreen(LookupLogUI.class, 3000));
        String log = text(R.id.logText);
        assertTrue("the app's log lines: " + log, log.contains("SunloginClient"));

        app.tap(R.id.copyLogButton);
        ContentValues saved = shadowOf(ctx.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Download/ClientLog", saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith("_client_week.log"));
        ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("SunloginClient"));

        app.tap(R.id.sendEmailButton);
        Intent chooser = shadowOf(ctx).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("SunloginClient"));
    }

    @Test
    public void feedbackUnderTenCharactersIsRefusedALongerOneReachesTheServer() {
        AppDriver app = openMine();
        app.tap(R.id.rel_feedback);
        assertTrue(app.waitForScreen(AdviceFeedBackUI.class, 3000));
        type(R.id.et_advice, "too short");
        app.tap(R.id.btn_commit);
        app.settle(500);
        assertEquals(ctx.getString(R.string.feedback_incorrect_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(0, mine().getAsJsonArray("feedback").size());

        type(R.id.et_advice, "The code refreshes too often");
        type(R.id.et_contact_way, "alice@example.com");
        app.tap(R.id.btn_commit);
        assertTrue(app.waitFor(5000, () -> app.top().getView().findViewById(R.id.rl_feed_success).getVisibility() == View.VISIBLE));
        app.settle(100);
        assertFalse("form hidden", app.top().getView().findViewById(R.id.et_advice).isShown());
        assertTrue(app.texts().contains(ctx.getString(R.string.feedback_sended, ctx.getString(R.string.app_name))));
        app.tap(R.id.tv_close);
        assertTrue(app.waitForScreen(MineFragment.class, 3000));
        JsonObject sent = mine().getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("The code refreshes too often", sent.get("content").getAsString());
        assertEquals("alice@example.com", sent.get("username").getAsString());
    }

    /** About: a newer version on the server, a failed download with its retry, then the install. */
    @Test
    public void aboutFindsANewerVersionDownloadsItAndAsksToInstall() throws Exception {
        AppDriver app = openMine();
        app.tap(R.id.rel_about);
        assertTrue(app.waitForScreen(AboutSettingUI.class, 3000));
        assertTrue(text(R.id.tv_version).contains("1.0.0"));
        publish("0.9.0");
        JsonObject packages = mine().getAsJsonObject("packages");
        JsonElement apk = packages.remove("host-2.0.0.apk");

        app.tap(R.id.rl_version_upgrade);
        assertTrue(app.waitFor(5000, () -> app.view(R.id.text_version) != null));
        assertEquals("2.0.0", text(R.id.text_version));
        assertEquals("Faster screen sharing.", text(R.id.text_upgrade_log));
        assertEquals(View.VISIBLE, app.view(R.id.lin_btn_un_force).getVisibility());
        app.tap(R.id.button_ok);
        assertTrue("retry offered", app.waitFor(5000, () -> app.view(R.id.text_message) != null
                && ctx.getString(R.string.upgrade_error_tips).equals(text(R.id.text_message))));

        packages.add("host-2.0.0.apk", apk);
        app.tap(R.id.button_ok);
        assertTrue(app.waitFor(5000, () -> shadowOf(app.main).peekNextStartedActivityForResult() != null));
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(app.main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.getAction());
        assertEquals(2010, ask.requestCode);

        shadowOf(ctx.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(app.main).receiveResult(ask.intent, android.app.Activity.RESULT_OK, null);
        app.settle(200);
        Intent install = shadowOf(app.main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(ctx.getPackageName() + ".fileprovider", install.getData().getAuthority());
        File apkFile = new File(StorageFactoryManager.getInstance().getStoragePath(StorageConstant.DOWNLOAD_PATH),
                "sunloginClient_2.0.0.apk");
        assertTrue(install.getData().getPath().endsWith(apkFile.getName()));
        assertArrayEquals(Base64.getDecoder().decode(apk.getAsString()), Files.readAllBytes(apkFile.toPath()));
    }

    @Test
    public void logoutLandsOnTheLoginScreenWithNoWayBack() {
        AppDriver app = openMine();
        String fastCode = RemoteClientJNI.getInstance().getFastCode();
        app.tap(R.id.tv_logout);
        app.tap(R.id.button_ok);
        assertTrue(app.waitForScreen(LoginUIView.class, 10000));
        assertEquals(1, app.main.getLocalManager().getFragmentUiCount());
        assertEquals(RemoteClientJNI.STATUS_OFFLINE, RemoteClientJNI.getInstance().getLogonStatus());
        assertEquals(2, RemoteClientJNI.getInstance().getRefreshPasswordFrequency());
        assertTrue(app.waitFor(3000, () -> mine().getAsJsonArray("unbound").size() == 1));
        assertEquals(fastCode, mine().getAsJsonArray("unbound").get(0).getAsString());
        app.main.onBackPressed();
        app.settle(300);
        assertFalse(app.top() instanceof MineFragment);
    }

    /** Below the minimum version the main screen's update prompt offers only "upgrade". */
    @Test
    public void forcedUpdateOffersNoCancel() {
        publish("1.5.0");
        AppDriver app = signedIn();
        assertTrue("the main screen's daily check", app.waitFor(5000, () -> app.dialog() instanceof VersionUpgradeDialog));
        assertEquals(View.GONE, app.view(R.id.lin_btn_un_force).getVisibility());
        assertEquals(View.VISIBLE, app.view(R.id.btn_upgrade).getVisibility());
    }

    /** The version answer: a forced update / none, and an answer that can't be read. */
    @Test
    public void versionAnswerGivesUpgradeAndForceFlags() {
        VersionUpgradeManager m = new VersionUpgradeManager(null, true);
        CheckVersionBean forced = m.parseVersionUpdate("{\"isforce\":true,\"versionno\":\"2.0.0\",\"version\":"
                + "{\"downloadurl\":\"https://x.example/a.apk\",\"logs\":[{\"logs\":\"fix\"}]}}");
        assertTrue(forced.isUpgrade());
        assertTrue(forced.isForce());
        assertEquals("fix", forced.getLogs());
        CheckVersionBean none = m.parseVersionUpdate("{\"isforce\":false,\"versionno\":\"1.0.0\",\"version\":"
                + "{\"downloadurl\":\"\",\"logs\":[]}}");
        assertFalse(none.isUpgrade());
        assertFalse(none.isForce());
        assertFalse(m.parseVersionUpdate("not json").isUpgrade());
    }

    /** Feedback answers: code/message by tag or attribute; a broken reply keeps what was read. */
    @Test
    public void feedbackAnswerParsing() {
        Map<String, String> sent = CustomXml2Map.parseImageXml("<?xml version=\"1.0\"?><response><code>0</code>"
                + "<message> received </message></response>", null);
        assertEquals("0", sent.get("code"));
        assertEquals("received", sent.get("message"));
        assertEquals("3", CustomXml2Map.parseImageXml("<response code=\"3\" message=\"busy\"/>", null).get("code"));
        Map<String, String> broken = CustomXml2Map.parseImageXml("<response><code>5</code><message>", null);
        assertEquals("5", broken.get("code"));
        assertNull(broken.get("message"));
        assertTrue(CustomXml2Map.parseImageXml("", null).isEmpty());
    }
}
