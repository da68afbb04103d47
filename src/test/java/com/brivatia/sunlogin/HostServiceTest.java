package com.brivatia.sunlogin;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.brivatia.sunlogin.entity.SPCode;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.LocalSocketService;
import com.brivatia.sunlogin.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host service: started at boot and by the receivers that restart it, logging the host in. */
@RunWith(RobolectricTestRunner.class)
public class HostServiceTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    private RemoteClientJNI engine;

    @Before
    public void setUp() throws Exception {
        StandInServer.startLocal();
        engine = HostDriver.freshProcess();
    }

    @Test
    public void bootWithAutoStartStartsServiceThatLogsInAndOpensMainScreen() {
        HostDriver.signedInBefore(ctx);
        LocalSocketService service = HostDriver.boot(ctx);
        assertNotNull(service);
        assertEquals(1, engine.getLogonStatus());
        assertEquals(9, engine.getFastCode().length());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull("foreground notification", n);
        assertEquals(LocalSocketService.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        // Keepalive alarm armed 75 s ahead.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > 45000 && ahead <= 75000);
        // The app opened now goes straight to the main screen (SplashUI's auto-start branch).
        AppDriver app = AppDriver.start();
        assertTrue(app.waitForScreen(com.brivatia.sunlogin.view.MainUI.MainUIView.class, 5000));
    }

    /** The service a receiver's background work starts, waiting up to a second for it. */
    private Intent startedService() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            HostDriver.idle(50);
            Thread.sleep(50);
            Intent started = shadowOf(ctx).getNextStartedService();
            if (started != null) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void bootWithAutoStartOffStartsNothing() {
        HostDriver.signedInBefore(ctx);
        SPUtils.putBoolean(SPCode.IS_AUTO_START, false, ctx);
        assertNull(HostDriver.boot(ctx));
        assertEquals(0, engine.getLogonStatus());
    }

    @Test
    public void receiversRestartTheServiceOnlyAfterALogin() throws Exception {
        String[] actions = {Intent.ACTION_POWER_CONNECTED, Intent.ACTION_USER_PRESENT, Intent.ACTION_USER_UNLOCKED};
        for (String action : actions) {
            ctx.sendBroadcast(new Intent(action));
            assertNull("no login yet: " + action, startedService());
        }
        HostDriver.signedInBefore(ctx);
        HostDriver.boot(ctx);
        assertTrue(RemoteClientJNI.isLoginSuccess());
        for (String action : actions) {
            ctx.sendBroadcast(new Intent(action));
            Intent started = startedService();
            assertNotNull(action, started);
            assertEquals(LocalSocketService.class.getName(), started.getComponent().getClassName());
        }
        // The keepalive alarm does the same and arms the next one.
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        alarm.operation.send();
        assertNotNull(startedService());
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
    }

    @Test
    public void failedLoginAtBootIsRetriedAfterThirtySeconds() {
        // A sign-in code is stored but the licence is not (yet) there: the first login fails.
        SPUtils.putBoolean(SPCode.IS_AUTO_START, true, ctx);
        SPUtils.putString("SUNLOGIN_CODE", "KEY1", ctx);
        HostDriver.boot(ctx);
        assertEquals(0, engine.getLogonStatus());
        assertEquals(RemoteClientJNI.E_LOGON_RESULT_NOLICENSE, engine.getStatusCode());
        // It fails again 30 s later (full login), then the engine is asked to retry by itself.
        HostDriver.idle(31000);
        assertTrue("engine retrying", engine.isRetryLogin());
        // Once the licence is there, the engine's retry 30 s later logs in.
        HostDriver.signedInBefore(ctx);
        HostDriver.idle(31000);
        HostDriver.waitForLoginAnswer();
        assertEquals(1, engine.getLogonStatus());
    }

    @Test
    public void desktopSessionWakesTheScreenUntilItEnds() {
        AppDriver app = HostDriver.openMainScreen(ctx);
        engine.deliverPluginState(1, 0, "desktop", "10.0.0.5", "s-0", "");
        app.settle(300);
        Intent wake = null;
        for (Intent i : shadowOf(ctx).getBroadcastIntents()) {
            if ("com.brivatia.sunlogin.service.wake".equals(i.getAction())) {
                wake = i;
            }
        }
        assertNotNull(wake);
        assertEquals("sent to this app, so its manifest receiver gets it", ctx.getPackageName(), wake.getPackage());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        engine.disconnectPlugin("", "desktop", 0);
        app.settle(300);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
