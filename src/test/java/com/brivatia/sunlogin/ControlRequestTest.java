package com.brivatia.sunlogin;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.dialog.AddRemoteBlackDialog;
import com.brivatia.sunlogin.dialog.RemoteRequestDialog;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.RemotePluginInfoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import standin.StandInServer;

import static com.brivatia.sunlogin.HostDriver.openMainScreen;
import static com.brivatia.sunlogin.HostDriver.request;
import static com.brivatia.sunlogin.HostDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Incoming control requests: the engine hands the host service a request (clientid, peer_name,
 * ctrlclient = base64 XML), the main screen asks the user with a 60 s countdown, the answer goes
 * back to the engine, and a refusal offers to blacklist the remote account.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlRequestTest {
    private StandInServer server;
    private final Application ctx = RuntimeEnvironment.getApplication();
    private RemoteClientJNI engine;
    /** Clock of the request countdown, which runs on RxJava's computation scheduler. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startLocal();
        engine = HostDriver.freshProcess();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private void pass(AppDriver app, int seconds) {
        for (int i = 0; i < seconds; i++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            app.settle(50);
        }
    }

    @Test
    public void controlRequestAcceptedReachesTheEngine() {
        AppDriver app = openMainScreen(ctx);
        engine.deliverFastCodeRequest(request("corp-client-3", "bob@corp.example",
                "<ctrl><plugin>desktop</plugin><sid>S9</sid><userid>2002</userid><os>windows</os><seats>0</seats></ctrl>"));
        app.settle(500);
        pass(app, 2);
        assertTrue(app.dialog() instanceof RemoteRequestDialog);
        assertTrue(String.join("|", app.texts()), String.join("|", app.texts()).contains("Corp Ltd"));
        assertTrue("countdown on the cancel button", text2(app, R.id.button_cancel).endsWith("(58s)"));
        app.tap(R.id.button_ok);
        app.settle(300);
        assertEquals(RemoteClientJNI.FAST_CODE_ACCEPTED, engine.getFastCodeRequestAnswer());
        assertNull(app.dialog());
    }

    private static String text2(AppDriver app, int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    @Test
    public void requestInTheBackgroundPostsANoticeWhoseTapOpensTheApp() throws Exception {
        AppDriver app = openMainScreen(ctx);
        app.controller.pause().stop();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(ctx.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(ctx.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        engine.deliverFastCodeRequest(request("c-5", "dave@example.com", "<ctrl><userid>5005</userid></ctrl>"));
        app.settle(500);
        String title = ctx.getString(R.string.notification_request_title, ctx.getString(R.string.app_name));
        Notification notice = shadowOf(ctx.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        shadowOf(ctx).clearNextStartedActivities();
        notice.contentIntent.send();
        app.settle(300);
        Intent started = shadowOf(ctx).getNextStartedActivity();
        assertEquals(Main.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void controlRequestRejectedOffersBlacklist() {
        AppDriver app = openMainScreen(ctx);
        engine.deliverFastCodeRequest(request("risky-client-7", "mallory@example.com",
                "<ctrl><plugin>file</plugin><sid>S7</sid><userid>3003</userid><os>linux</os></ctrl>"));
        app.settle(1500);
        assertTrue(app.dialog() instanceof RemoteRequestDialog);
        app.tap(R.id.button_cancel);
        app.settle(300);
        assertEquals(RemoteClientJNI.FAST_CODE_REJECTED, engine.getFastCodeRequestAnswer());
        assertTrue(app.dialog() instanceof AddRemoteBlackDialog);
        app.tap(R.id.button_ok);
        app.settle(1500);
        assertTrue(server.data.getAsJsonObject("socket").getAsJsonObject("blacklist")
                .getAsJsonArray("users").toString().contains("3003"));

        // Once the app tells of the success, the engine refuses that user, and the blacklisted client, without asking.
        assertTrue(app.waitFor(5000, () -> app.texts().contains(ctx.getString(R.string.str_add_remote_black_success))));
        engine.deliverFastCodeRequest(request("c-10", "mallory@example.com", "<ctrl><userid>3003</userid></ctrl>"));
        app.settle(500);
        assertFalse(app.dialog() instanceof RemoteRequestDialog);
        assertEquals(RemoteClientJNI.FAST_CODE_REJECTED, engine.getFastCodeRequestAnswer());
        engine.deliverFastCodeRequest(request("blocked-client-1", "eve@example.com", "<ctrl><userid>7007</userid></ctrl>"));
        app.settle(500);
        assertFalse(app.dialog() instanceof RemoteRequestDialog);
        assertEquals(RemoteClientJNI.FAST_CODE_REJECTED, engine.getFastCodeRequestAnswer());
    }

    @Test
    public void requestWithdrawnOrUnansweredClosesTheDialog() {
        AppDriver app = openMainScreen(ctx);
        engine.deliverFastCodeRequest(request("c-1", "carol@example.com", "<ctrl><userid>4004</userid></ctrl>"));
        app.settle(500);
        assertTrue(app.dialog() instanceof RemoteRequestDialog);
        engine.deliverFastCodeRequestCancel();
        app.settle(300);
        assertNull(app.dialog());
        assertEquals(RemoteClientJNI.FAST_CODE_NO_ANSWER, engine.getFastCodeRequestAnswer());

        engine.deliverFastCodeRequest(request("c-1", "carol@example.com", "<ctrl><userid>4004</userid></ctrl>"));
        app.settle(500);
        pass(app, 61);
        assertEquals(RemoteClientJNI.FAST_CODE_REJECTED, engine.getFastCodeRequestAnswer());
        assertFalse(app.dialog() instanceof RemoteRequestDialog);
    }

    @Test
    public void requestWithoutPluginIsForTheDesktopAndNamesItsSession() {
        AppDriver app = openMainScreen(ctx);
        engine.deliverFastCodeRequest(request("c-8", "frank@example.com",
                "<ctrl><sid>S8</sid><userid>2008</userid><os>macos</os></ctrl>"));
        app.settle(500);
        app.tap(R.id.button_ok);
        engine.deliverPluginState(1, 2, "desktop", "10.0.0.8", "sess-2", "");
        app.settle(300);
        assertEquals("S8", RemotePluginInfoUtils.getInstance().getControlSid(2));
        assertEquals("2008", RemotePluginInfoUtils.getInstance().getControlUserId(2));
        assertEquals("macos", RemotePluginInfoUtils.getInstance().getControlPlatformInfo(2));
        assertTrue(text(app, R.id.tv_account_name), text(app, R.id.tv_account_name).startsWith(
                ctx.getString(R.string.plugin_item_name, "frank@example.com", "").trim()));
    }

    @Test
    public void rejectingOwnAccountOffersNoBlacklist() {
        AppDriver app = openMainScreen(ctx);
        engine.deliverFastCodeRequest(request("c-9", "alice@example.com", "<ctrl><userid>1001</userid></ctrl>"));
        app.settle(500);
        app.tap(R.id.button_cancel);
        assertEquals(RemoteClientJNI.FAST_CODE_REJECTED, engine.getFastCodeRequestAnswer());
        assertNull(app.dialog());
    }

}
