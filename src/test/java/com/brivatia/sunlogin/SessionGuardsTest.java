package com.brivatia.sunlogin;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.RemoteException;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.brivatia.sunlogin.ISensitiveProtectInterface;
import com.brivatia.sunlogin.IUserActionInterface;
import com.brivatia.sunlogin.IUserActionListener;
import com.brivatia.sunlogin.ISensitiveProtectListener;
import com.brivatia.sunlogin.dialog.SafeSettingNoticeDialog;
import com.brivatia.sunlogin.dialog.SensitiveProtectDialog;
import com.brivatia.sunlogin.dialog.UnlockRiskNoticeDialog;
import com.brivatia.sunlogin.dialog.VersionForbidDialog;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.AccessPasswordUtil;
import com.brivatia.sunlogin.manager.SensitiveProtectManager;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.UserActionRecorderClient;
import com.brivatia.sunlogin.util.SensitiveAppProtectionUtils;
import com.brivatia.sunlogin.util.pluginprobation.PluginProbationClient;
import com.brivatia.sunlogin.view.LoginUI.LoginUIView;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.view.MineUI.RemoteControlWaysUI;
import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Guards around sessions: version ban and notices, plugin trial limit, sensitive-app protection. */
@RunWith(RobolectricTestRunner.class)
public class SessionGuardsTest {
    private StandInServer server;
    private RemoteClientJNI engine;
    private final Application ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startLocal();
        // The trial, protect and recorder clients are process-wide singletons: start as a new process.
        PluginProbationClient.getInstance().stopPluginSync();
        unbound(SensitiveProtectManager.getInstance(), "sensitiveProtectInterface");
        unbound(UserActionRecorderClient.getInstance(), "mForegroundListener");
        PROTECT_LISTENERS.clear();
        engine = HostDriver.freshProcess();
        SPUtils.putBoolean("REQUEST_USER_POLICY", true, ctx);
        SPUtils.putBoolean("first_start", false, ctx);
    }

    private static void unbound(Object client, String binder) throws Exception {
        for (String name : new String[]{"isPrepareConnect", binder}) {
            java.lang.reflect.Field f = client.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(client, "isPrepareConnect".equals(name) ? (Object) false : null);
        }
    }

    /** Rx timers (the trial check's delays and its minutes) run on this clock. */
    private final TestScheduler clock = new TestScheduler();

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** A controller (user id) opens a desktop session at this index through a fast-code request. */
    private void desktopSession(AppDriver app, String userId, int index) {
        session(app, userId, index, "desktop");
    }

    private void session(AppDriver app, String userId, int index, String plugin) {
        engine.deliverFastCodeRequest(HostDriver.request("c-" + userId, "u" + userId + "@example.com",
                "<ctrl><sid>S" + userId + "</sid><userid>" + userId + "</userid><plugin>" + plugin + "</plugin></ctrl>"));
        app.settle(500);
        app.tap(R.id.button_ok);
        engine.deliverPluginState(1, index, plugin, "10.0.0." + index, "sess-" + index, "");
        app.settle(300);
        pass(app, 13); // the client finds the plugin after 2 s and asks the server 10 s later
    }

    private void pass(AppDriver app, int seconds) {
        for (int i = 0; i < seconds; i++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            app.settle(100);
        }
    }

    private boolean connected(int index) {
        return engine.getControlList().contains("10.0.0." + index);
    }

    private JsonObject trial(String userId) {
        return server.data.getAsJsonObject("guards").getAsJsonObject("probation").getAsJsonObject("resources")
                .getAsJsonObject(userId).getAsJsonObject("mobile");
    }

    private int countedUses(String userId) {
        synchronized (server) {
            try {
                return trial(userId).get("slrc").getAsInt();
            } catch (RuntimeException notYet) {
                return -1;
            }
        }
    }

    /** A notice the server holds for this version; times are seconds from now. */
    private void notice(int type, long startIn, long endIn, String title) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject n = new JsonObject();
        n.addProperty("version", "1.0.0");
        n.addProperty("type", type);
        n.addProperty("title", title);
        n.addProperty("content", title + " text");
        n.addProperty("linkname", "Details");
        n.addProperty("link", "https://www.remote-vendor.example/notice");
        n.addProperty("starttime", "from");
        n.addProperty("intervalday", "3");
        n.addProperty("start_timestamp", String.valueOf(now + startIn));
        n.addProperty("end_timestamp", String.valueOf(now + endIn));
        server.data.getAsJsonObject("guards").getAsJsonArray("notices").add(n);
    }

    private AppDriver signIn() {
        AppDriver app = AppDriver.start();
        assertTrue("login screen", app.waitForScreen(LoginUIView.class, 15000));
        ((EditText) app.view(R.id.edt_account_login_account)).setText("alice@example.com");
        ((EditText) app.view(R.id.edt_account_login_psw)).setText("Alice-pass1");
        app.tap(R.id.agree_privacy);
        app.tap(R.id.btn_login);
        return app;
    }

    private int forbidChecks() {
        synchronized (server.calls) {
            return (int) server.calls.stream().filter("GET /client/forbid"::equals).count();
        }
    }

    private static String dialogText(AppDriver app, int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    @Test
    public void bannedVersionStopsSignInAtTheForbidDialog() {
        notice(2, -60, -30, "Version retired"); // a ban holds from its start, past any end
        AppDriver app = signIn();
        assertTrue("forbid dialog", app.waitFor(15000, () -> app.dialog() instanceof VersionForbidDialog));
        assertEquals("Version retired", dialogText(app, R.id.tv_title_tips));
        assertEquals(ctx.getString(R.string.exit_app_txt), dialogText(app, R.id.btn_left));
        assertTrue(app.top() instanceof LoginUIView);

        // The link button opens the notice page; the ban dialog stays.
        app.tap(R.id.btn_right);
        Intent opened = shadowOf(app.main).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("https://www.remote-vendor.example/notice", String.valueOf(opened.getData()));
        assertTrue(app.dialog() instanceof VersionForbidDialog);
    }

    @Test
    public void noticeInsideItsWindowShowsOnTheMainScreenAndChecksWaitTwoDays() throws Exception {
        AccessPasswordUtil.putPassword("pass1234", ctx);
        notice(1, -60, 3600, "Maintenance tonight");
        notice(1, 600, 3600, "Later notice"); // not yet in its window
        AppDriver app = signIn();
        assertTrue("main screen", app.waitForScreen(MainUIView.class, 15000));
        assertTrue("notice", app.waitFor(5000, () -> app.dialog() instanceof VersionForbidDialog));
        assertEquals("Maintenance tonight", dialogText(app, R.id.tv_title_tips));
        assertEquals(ctx.getString(R.string.Cancel), dialogText(app, R.id.btn_left));
        app.tap(R.id.btn_left);
        assertFalse(app.dialog() instanceof VersionForbidDialog);
        assertEquals(1, forbidChecks());

        // Within two days the next sign-in asks no more.
        app.controller.pause().stop();
        AppDriver again = AppDriver.start();
        assertTrue(again.waitForScreen(MainUIView.class, 15000));
        again.settle(1000);
        assertEquals(1, forbidChecks());
    }

    @Test
    public void desktopTrialShowsUsesLeftAndDisconnectsAfterItsMinutes() {
        AppDriver app = HostDriver.openMainScreen(ctx);
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        desktopSession(app, "2008", 2);
        String usesLeft = String.format(ctx.getString(R.string.tips_tryout_count_content), 2);
        assertTrue(app.waitFor(5000, () -> usesLeft.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue("use counted", app.waitFor(5000, () -> countedUses("2008") == 1));
        app.settle(300); // the timer starts

        clock.advanceTimeBy(30, TimeUnit.MINUTES); // the trial's 30 minutes
        app.settle(300);
        assertTrue(connected(2));
        pass(app, 61);
        assertTrue("disconnected", app.waitFor(3000, () -> !connected(2)));
    }

    @Test
    public void trialWithoutUsesLeftOrWithoutTrialDisconnectsAndAuthorizedStays() {
        AppDriver app = HostDriver.openMainScreen(ctx);
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        desktopSession(app, "3003", 3); // the server now holds this controller's trial
        assertTrue(app.waitFor(5000, () -> countedUses("3003") == 1)); // the first session's use
        trial("3003").addProperty("slrc", 3);
        engine.disconnectPlugin("", "desktop", 3);
        app.settle(300);

        desktopSession(app, "3003", 3);
        assertTrue(app.waitFor(3000, () -> ctx.getString(R.string.tips_tryout_count_not_enough)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("no use counted", 3, trial("3003").get("slrc").getAsInt());
        assertTrue("dropped after the tip", app.waitFor(8000, () -> !connected(3)));

        ShadowToast.reset();
        desktopSession(app, "4004", 4);
        assertTrue(app.waitFor(5000, () -> countedUses("4004") == 1));
        trial("4004").addProperty("tryout", false);
        engine.disconnectPlugin("", "desktop", 4);
        app.settle(300);
        desktopSession(app, "4004", 4);
        assertTrue("not a trial account", app.waitFor(8000, () -> !connected(4)));
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        trial("4004").addProperty("mobile_auth", true);
        desktopSession(app, "4004", 4);
        clock.advanceTimeBy(2, TimeUnit.HOURS);
        app.settle(6000);
        assertTrue("authorized controller stays", connected(4));
    }

    @Test
    public void fileAndCameraSessionsOfAControllerWithoutUsesLeftAreEnded() {
        JsonObject spent = new JsonObject(); // the server holds this controller's trial, all uses spent
        for (String key : new String[]{"file", "camera"}) {
            spent.add(key, new com.google.gson.JsonParser().parse("{\"slrc\":3,\"tryout\":true}"));
        }
        server.data.getAsJsonObject("guards").getAsJsonObject("probation").getAsJsonObject("resources").add("8008", spent);
        AppDriver app = HostDriver.openMainScreen(ctx);
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        String tip = ctx.getString(R.string.tips_tryout_count_not_enough);
        String[][] sessions = {{"file", "8"}, {"newcamera", "9"}};
        for (String[] plugin : sessions) {
            ShadowToast.reset();
            session(app, "8008", Integer.parseInt(plugin[1]), plugin[0]);
            assertTrue(plugin[0], app.waitFor(3000, () -> tip.equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(plugin[0] + " dropped", app.waitFor(8000, () -> !connected(Integer.parseInt(plugin[1]))));
        }
    }

    /**
     * The protect service belongs to another app; this plain stand-in holds the listener the host
     * registers and reports an app coming to the front. One per process, as the manager binds once.
     */
    private static final List<ISensitiveProtectListener> PROTECT_LISTENERS = new ArrayList<>();
    private static final ISensitiveProtectInterface.Stub PROTECT_SERVICE = new ISensitiveProtectInterface.Stub() {
        @Override
        public void registerSensitiveProtectListener(ISensitiveProtectListener l) {
            PROTECT_LISTENERS.add(l);
        }

        @Override
        public void unregisterSensitiveProtectListener(ISensitiveProtectListener l) {
            PROTECT_LISTENERS.remove(l);
        }
    };

    /** A protected banking app is installed and chosen in the settings; the protect service runs. */
    private void protectedAppAndService() {
        ActivityInfo bank = shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.bank.safe", "com.bank.safe.Home"));
        bank.nonLocalizedLabel = "Safe Bank";
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.bank.safe", "com.bank.safe.Home"), launcher);
        SPUtils.putObject("KEY_SAVE_SENSITIVE_APP", new ArrayList<>(Collections.singletonList("com.bank.safe")), ctx);
        shadowOf(ctx).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.brivatia.sunlogin.sensitive.protect").setPackage(ctx.getPackageName()),
                new ComponentName("com.brivatia.sunlogin.sensitive", "ProtectService"), PROTECT_SERVICE);
    }

    private void appToFront(AppDriver app, String pkg) throws RemoteException {
        assertEquals("host listens while the desktop session runs", 1, PROTECT_LISTENERS.size());
        PROTECT_LISTENERS.get(0).onSensitiveProtect(pkg);
        app.settle(500);
    }

    private boolean supportControl() throws Exception {
        java.lang.reflect.Field f = RemoteClientJNI.class.getDeclaredField("mSupportControl");
        f.setAccessible(true);
        return f.getBoolean(engine);
    }

    @Test
    public void protectedAppInSessionShowsCountdownAndHoldsControl() throws Exception {
        protectedAppAndService();
        AppDriver app = HostDriver.openMainScreen(ctx);
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        desktopSession(app, "5005", 5);

        appToFront(app, "com.bank.safe");
        assertTrue(app.dialog() instanceof SensitiveProtectDialog);
        assertEquals("Safe Bank", dialogText(app, R.id.tv_app_name));
        assertFalse("control held", supportControl());
        assertNotNull(shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(SensitiveAppProtectionUtils.NOTIFY_ID));
        pass(app, 3);
        assertEquals(ctx.getString(R.string.str_continue_remote) + " (7s)", dialogText(app, R.id.button_cancel));
        assertTrue(app.waitFor(3000, () -> server.data.getAsJsonObject("guards").getAsJsonArray("sensitive_logs")
                .toString().contains("com.bank.safe")));

        pass(app, 8);
        assertFalse(app.dialog() instanceof SensitiveProtectDialog);
        assertTrue("control back after the countdown", supportControl());
        assertTrue(connected(5));

        engine.disconnectPlugin("", "desktop", 5);
        app.settle(300);
        assertTrue("listener off with the session", PROTECT_LISTENERS.isEmpty());
    }

    @Test
    public void disconnectStrategyEndsTheSessionAndOtherAppsPass() throws Exception {
        protectedAppAndService();
        SensitiveAppProtectionUtils.setProtectionStrategy(ctx, 2);
        AppDriver app = HostDriver.openMainScreen(ctx);
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        desktopSession(app, "6006", 6);

        appToFront(app, "com.other.game");
        assertTrue(connected(6));
        appToFront(app, "com.bank.safe");
        assertFalse(app.dialog() instanceof SensitiveProtectDialog);
        assertTrue("disconnected", app.waitFor(3000, () -> !connected(6)));
        assertNotNull(shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(SensitiveAppProtectionUtils.NOTIFY_ID));
    }

    @Test
    public void riskNoticeLeadsToOverlayPermissionAndBackToControlWays() {
        AppDriver app = HostDriver.openMainScreen(ctx);
        app.tap(R.id.tv_to_remote); // control isn't supported yet
        app.settle(200);
        assertTrue(app.dialog() instanceof UnlockRiskNoticeDialog);
        assertTrue("the notice is there to read", app.texts().contains(ctx.getString(R.string.lbl_unlock_risk_notice)));
        assertFalse("read first", app.view(R.id.button_ok).isEnabled());
        app.settle(3200);
        app.tap(R.id.button_ok);
        assertTrue("overlays not allowed", app.dialog() instanceof SafeSettingNoticeDialog);
        app.tap(R.id.button_ok);
        Intent opened = shadowOf(app.main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.getAction());
        assertEquals("package:" + ctx.getPackageName(), String.valueOf(opened.getData()));

        app.controller.pause().stop().restart().start().resume(); // back in the app
        app.settle(300);
        assertTrue(app.top() instanceof RemoteControlWaysUI);
    }

    @Test
    public void callAndHeadsetDuringDesktopSessionAreRecordedAndRecordingEndsWithIt() throws Exception {
        // The recorder service belongs to another app: a plain stand-in keeps what the host asks.
        List<Object> recorder = new ArrayList<>();
        shadowOf(ctx).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.brivatia.sunlogin.foreground.recorder").setPackage(ctx.getPackageName()),
                new ComponentName("com.brivatia.sunlogin.recorder", "RecorderService"), new IUserActionInterface.Stub() {
                    @Override
                    public void registerUserActionListener(IUserActionListener l) {
                        recorder.add(l);
                    }

                    @Override
                    public void unregisterUserActionListener(IUserActionListener l) {
                        recorder.remove(l);
                    }

                    @Override
                    public void foregroundRecord(boolean isRecord) {
                        recorder.add(isRecord);
                    }
                });
        AppDriver app = HostDriver.openMainScreen(ctx);
        desktopSession(app, "7007", 7);
        assertTrue("recording", recorder.get(0) instanceof IUserActionListener && recorder.contains(true));

        ((IUserActionListener) recorder.get(0)).onCallingActionPushed(); // a call comes in
        assertTrue(app.waitFor(3000, () -> server.data.getAsJsonObject("guards").getAsJsonArray("user_actions").size() == 1));
        JsonObject action = server.data.getAsJsonObject("guards").getAsJsonArray("user_actions").get(0).getAsJsonObject();
        assertEquals(75, action.get("event").getAsInt());

        ctx.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1)); // a headset is plugged in
        assertTrue(app.waitFor(3000, () -> server.data.getAsJsonObject("guards").getAsJsonArray("user_actions").size() == 2));
        action = server.data.getAsJsonObject("guards").getAsJsonArray("user_actions").get(1).getAsJsonObject();
        assertEquals(77, action.get("event").getAsInt());
        assertTrue(action.get("data").getAsString(), action.get("data").getAsString().contains("\"state\":1"));

        engine.disconnectPlugin("", "desktop", 7);
        app.settle(300);
        assertEquals(Boolean.FALSE, recorder.get(recorder.size() - 1));
        ctx.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        app.settle(1000);
        assertEquals("no session, no record", 2, server.data.getAsJsonObject("guards").getAsJsonArray("user_actions").size());
    }
}
