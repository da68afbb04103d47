package com.brivatia.sunlogin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivatia.sunlogin.entity.SPCode;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.VersionUpgradeManager;
import com.brivatia.sunlogin.receiver.AutoStartReceiver;
import com.brivatia.sunlogin.receiver.KeepaliveReceiver;
import com.brivatia.sunlogin.receiver.WakeupReceiver;
import com.brivatia.sunlogin.service.LocalSocketService;
import com.brivatia.sunlogin.util.AccessPasswordUtil;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.ReceiverManager;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.view.MainUI.MainUIView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Brings a signed-in host to its main screen the way the program does after a reboot: what a
 * sign-in leaves behind (the licence stored through LoginUtils.parseLicense, an access password)
 * with auto-start on; the boot broadcast starts the host service, which logs the host in with the
 * licence; the app opened then takes SplashUI's auto-start branch to the main screen.
 */
class HostDriver {

    /** Statics outlive a test in Robolectric's sandbox: start each as a new process would. */
    static RemoteClientJNI freshProcess() throws Exception {
        for (String name : new String[]{"sInstance", "sLoginSuccess"}) {
            Field f = RemoteClientJNI.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, "sInstance".equals(name) ? null : false);
        }
        for (String name : new String[]{"prepareLoginInfo", "mDestroying"}) {
            Field f = LocalSocketService.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, false);
        }
        for (Class<?> c : new Class<?>[]{KeepaliveReceiver.class, WakeupReceiver.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field receivers = ReceiverManager.class.getDeclaredField("instance");
        receivers.setAccessible(true);
        receivers.set(null, null);
        AutoStartReceiver.autoStartRunning = false;
        return RemoteClientJNI.getInstance();
    }

    /** What an earlier sign-in on this phone leaves: policy accepted, licence, access password. */
    static void signedInBefore(Context ctx) {
        SPUtils.putBoolean("REQUEST_USER_POLICY", true, ctx);
        SPUtils.putBoolean("first_start", false, ctx);
        SPUtils.putBoolean(SPCode.IS_AUTO_START, true, ctx);
        LoginUtils.parseLicense("<host><account>alice@example.com</account><license>LIC1</license>"
                + "<licensepwd>LP1</licensepwd><slapi>api.remote-vendor.example</slapi>"
                + "<httpsserver>https://std.remote-vendor.example</httpsserver><loginserver>login.example</loginserver>"
                + "<sysserviceid>1</sysserviceid></host>", "KEY1").blockingFirst();
        AccessPasswordUtil.putPassword("pass1234", ctx);
        VersionUpgradeManager.saveAutoCheckTime(ctx); // today's version check is done
    }

    /** The phone boots: the manifest receiver starts the host service, Android runs it. */
    static LocalSocketService boot(Context ctx) {
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(6000);
        // The receiver starts it from a background thread: give that thread real time to run.
        Intent started = shadowOf((Application) ctx).getNextStartedService();
        for (int i = 0; i < 50 && started == null; i++) {
            idle(100);
            started = shadowOf((Application) ctx).getNextStartedService();
        }
        if (started == null) {
            return null;
        }
        LocalSocketService service = Robolectric.buildService(LocalSocketService.class, started)
                .create().startCommand(0, 1).get();
        waitForLoginAnswer();
        return service;
    }

    /** The engine asks the login server off the main thread; wait (real time) until it answered. */
    static void waitForLoginAnswer() {
        for (int i = 0; i < 100 && RemoteClientJNI.getInstance().getLogonStatus() == RemoteClientJNI.STATUS_LOGGING; i++) {
            idle(100);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle(100);
    }

    static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static AppDriver openMainScreen(Context ctx) {
        signedInBefore(ctx);
        assertNotNull("host service started at boot", boot(ctx));
        AppDriver app = AppDriver.start();
        assertTrue("main screen", app.waitForScreen(MainUIView.class, 5000));
        app.settle(500);
        return app;
    }

    static String text(AppDriver app, int id) {
        return ((TextView) app.main.findViewById(id)).getText().toString();
    }

    static View popupView(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("popup showing", popup != null && popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    static String request(String clientId, String peer, String xml) {
        return "{\"clientid\":\"" + clientId + "\",\"peer_name\":\"" + peer + "\",\"ctrlclient\":\""
                + Base64.encodeToString(xml.getBytes(), Base64.NO_WRAP) + "\"}";
    }

}
