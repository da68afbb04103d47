package com.brivatia.sunlogin;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.IBinder;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.brivatia.sunlogin.activity.TranslucentActivity;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.blackscreen.BlackScreenManager;
import com.brivatia.sunlogin.entity.H264Header;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.ManagerMediaProjection;
import com.brivatia.sunlogin.manager.audio.AudioCaptureConfig;
import com.brivatia.sunlogin.manager.audio.AudioCaptureManager;
import com.brivatia.sunlogin.manager.audio.AudioRate;
import com.brivatia.sunlogin.mediacodec.BaseMediaEncoder;
import com.brivatia.sunlogin.mediacodec.ScreenCapture;
import com.brivatia.sunlogin.service.BackgroundMusicService;
import com.brivatia.sunlogin.service.BlackScreenConnService;
import com.brivatia.sunlogin.service.PermissionAccessibilityService;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.DisplayUtils;
import com.brivatia.sunlogin.util.OrayControlFactoryUtils;
import com.brivatia.sunlogin.view.MainUI.MainUIView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Arrays;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen sharing through the program: capture permission, capture + H.264 packets, image-quality
 * settings, sound, black screen, remote input. The framing rules are in ScreenShareRulesTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest {
    static final byte[] SPS_PPS = {0, 0, 0, 1, 0x67, 0x42, 0, 0x15, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c};
    static final byte[] IDR = {0, 0, 0, 1, 0x65, (byte) 0x88, 0x11, 0x22};
    static final byte[] P_FRAME = {0, 0, 0, 1, 0x41, (byte) 0x9a, 0x33};

    private SunloginApplication app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startLocal();
        HostDriver.freshProcess();
        Field audio = AudioCaptureManager.class.getDeclaredField("audioCaptureManager");
        audio.setAccessible(true);
        audio.set(null, null);
        Field codec = BaseMediaEncoder.class.getDeclaredField("mCodecParameter"); // a new process has none yet
        codec.setAccessible(true);
        codec.set(ScreenCapture.getInstance(), null);
        app = (SunloginApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The capture singletons outlive a test: drop the session, the capture and the grant.
        RemoteClientJNI.getInstance().deliverPluginState(0, 0, "desktop", "", "", "");
        RemoteClientJNI.getInstance().deliverPluginState(0, 1, "sound", "", "", "");
        ScreenCapture.getInstance().stopCaptureForce(true);
        ManagerMediaProjection.getInstance().onRequestCompleted(Activity.RESULT_CANCELED, null, null);
    }

    /** Signed in before, booted: the host service logs in and the app opens on the main screen. */
    private AppDriver startSignedIn() {
        HostDriver.signedInBefore(app);
        assertNotNull("host service started at boot", HostDriver.boot(app));
        AppDriver d = AppDriver.start();
        assertTrue("main screen, not " + d.top(), d.waitForScreen(MainUIView.class, 10000));
        return d;
    }

    /** A controller opens a desktop session; returns the permission screen Android starts. */
    private TranslucentActivity openDesktopSession(AppDriver d) {
        RemoteClientJNI.getInstance().deliverPluginState(1, 0, "desktop", "10.0.0.2", "s1", "{}");
        d.settle(300);
        return showPermissionScreen();
    }

    /** The last start of the permission screen since the previous look, or null. */
    private Intent permissionScreenStart() {
        Intent found = null;
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (TranslucentActivity.class.getName().equals(i.getComponent().getClassName())) found = i;
        }
        return found;
    }

    private TranslucentActivity showPermissionScreen() {
        Intent next = permissionScreenStart();
        assertNotNull("permission screen started", next);
        return Robolectric.buildActivity(TranslucentActivity.class, next).setup().get();
    }

    /** The user answers the system capture dialog the permission screen opened. */
    private void answer(AppDriver d, TranslucentActivity screen, int resultCode) {
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SunloginApplication.REQUEST_PROJECTION_CODE, asked.requestCode);
        shadowOf(screen).receiveResult(asked.intent, resultCode, resultCode == Activity.RESULT_OK ? new Intent() : null);
        d.settle(300);
        assertTrue("permission screen closes", screen.isFinishing());
    }

    static MediaCodec encoder() throws Exception {
        Field f = BaseMediaEncoder.class.getDeclaredField("mEncoder");
        f.setAccessible(true);
        return (MediaCodec) f.get(ScreenCapture.getInstance());
    }

    static boolean waitEncoder() throws Exception {
        for (int i = 0; i < 50 && (encoder() == null || !ScreenCapture.getInstance().isRecording()); i++) {
            Thread.sleep(100);
        }
        return encoder() != null;
    }

    /** What the virtual display drawing into the encoder's surface yields: one encoded buffer. */
    static void encoded(byte[] nal, int flags) throws Exception {
        MediaCodec codec = encoder();
        int index = codec.dequeueInputBuffer(1000000);
        ByteBuffer in = codec.getInputBuffer(index);
        in.put(nal);
        codec.queueInputBuffer(index, 0, nal.length, System.nanoTime() / 1000, flags);
    }

    /** Reads packets the way the engine does until {@code count} arrived (empty array = none yet). */
    static byte[][] engineReads(int count) throws Exception {
        byte[][] out = new byte[count][];
        int got = 0;
        for (int i = 0; i < 100 && got < count; i++) {
            byte[] p = ScreenCapture.getInstance().getTopFrame();
            if (p.length > 0) out[got++] = p;
            else Thread.sleep(30);
        }
        assertEquals("packets read", count, got);
        return out;
    }

    static byte[] body(byte[] packet) {
        return Arrays.copyOfRange(packet, H264Header.H264_HEADER_SIZE, packet.length);
    }

    @Test
    public void desktopSessionAsksPermissionCapturesAndStops() throws Exception {
        AppDriver d = startSignedIn();
        TranslucentActivity screen = openDesktopSession(d);
        answer(d, screen, Activity.RESULT_OK);

        assertTrue("grant kept", ManagerMediaProjection.getInstance().hasMediaProjection());
        boolean musicService = false;
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            musicService |= i.getComponent() != null && BackgroundMusicService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue("capture's foreground service started", musicService);
        assertTrue("capture running", ScreenCapture.getInstance().isRunning());
        assertTrue("encoder started", waitEncoder());
        encoded(SPS_PPS, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        byte[] spsPps = engineReads(1)[0];
        encoded(P_FRAME, 0);
        byte[] p = engineReads(1)[0];
        assertEquals(H264Header.FRAME_TYPE_SPS_PPS, spsPps[H264Header.OFFSET_FRAME_TYPE]);
        assertArrayEquals(SPS_PPS, body(spsPps));
        assertEquals(H264Header.FRAME_TYPE_NORMAL, p[H264Header.OFFSET_FRAME_TYPE]);
        assertArrayEquals(P_FRAME, body(p));

        RemoteClientJNI.getInstance().deliverPluginState(0, 0, "desktop", "10.0.0.2", "s1", "{}");
        d.settle(300);
        assertFalse("capture stopped with the session", ScreenCapture.getInstance().isRunning());
        assertNull("encoder released", encoder());
    }

    @Test
    public void refusedPermissionReachesTheCancelListener() {
        AppDriver d = startSignedIn();
        answer(d, openDesktopSession(d), Activity.RESULT_CANCELED);

        assertFalse(ManagerMediaProjection.getInstance().hasMediaProjection());
        assertFalse(ScreenCapture.getInstance().isRunning());
        assertTrue("refusal told on the main screen", d.texts().contains(app.getString(R.string.reject_permission)));
    }

    @Test
    public void permissionScreenIsStartedAgainAfterSixSecondsOnlyWhenItNeverShowed() {
        AppDriver d = startSignedIn();
        RemoteClientJNI.getInstance().deliverPluginState(1, 0, "desktop", "10.0.0.2", "s1", "{}");
        d.settle(300);
        assertNotNull(permissionScreenStart());
        d.settle(5000);
        assertNull("no retry before 6 s", permissionScreenStart());
        d.settle(1000);
        TranslucentActivity shown = showPermissionScreen();

        d.settle(7000);
        assertNull("no retry once the screen showed", permissionScreenStart());
        answer(d, shown, Activity.RESULT_OK);
        assertTrue(ScreenCapture.getInstance().isRunning());
    }

    @Test
    public void imageQualitySettingRestartsTheRunningCaptureWithItsParameters() throws Exception {
        AppDriver d = startSignedIn();
        answer(d, openDesktopSession(d), Activity.RESULT_OK);
        assertTrue(waitEncoder());
        MediaCodec first = encoder();
        assertEquals(1, first.getOutputFormat().getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));

        d.tap(R.id.tv_setting);
        d.settle(300);
        d.tap(R.id.rl_image_quality);
        d.settle(300);
        d.tap(R.id.quality_first_view);
        d.tap(R.id.btn_save);

        assertTrue(waitEncoder());
        MediaFormat f = encoder().getOutputFormat();
        assertTrue("a new encoder", first != encoder());
        // Quality 2 keys every 3 s; the bitrate follows the size (3.5 bits a pixel), the rate the setting.
        assertEquals(3, f.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));
        int w = f.getInteger(MediaFormat.KEY_WIDTH), h = f.getInteger(MediaFormat.KEY_HEIGHT);
        assertEquals((int) (w * 3.5 * h), f.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(25, f.getInteger(MediaFormat.KEY_FRAME_RATE));
    }

    @Test
    public void soundSessionStartsAndStopsTheAudioCapture() {
        AppDriver d = startSignedIn();
        // Robolectric builds no playback-capture recorder, so the sound comes from the microphone.
        AudioCaptureManager.getInstance().initCapture(new AudioCaptureConfig.AudioBuilder(RemoteClientJNI.getInstance())
                .setUseInnerRecorde(false).setSampleRate(AudioRate.RATE_441).build());
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        RemoteClientJNI.getInstance().deliverPluginState(1, 1, "sound", "10.0.0.2", "s2", "{}");
        d.settle(300);
        assertTrue("engine reached the audio capture", AudioCaptureManager.getInstance().isAudioRecord());

        RemoteClientJNI.getInstance().deliverPluginState(0, 1, "sound", "10.0.0.2", "s2", "{}");
        d.settle(300);
        assertFalse(AudioCaptureManager.getInstance().isAudioRecord());
    }

    @Test
    public void peerBlanksThePhoneScreenAndShowsItAgain() {
        AppDriver d = startSignedIn();
        // Android binds the mask service for BlackScreenManager.
        IBinder mask = Robolectric.buildService(BlackScreenConnService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BlackScreenConnService.class), mask);
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        int windows = wm.getViews().size();

        RemoteClientJNI.getInstance().deliverBlackScreen(true);
        d.waitFor(3000, () -> wm.getViews().size() > windows);
        assertTrue(BlackScreenManager.getInstance().isOpenShowMask());
        assertEquals("full-screen mask shown", windows + 1, wm.getViews().size());
        android.view.ViewGroup shown = (android.view.ViewGroup) wm.getViews().get(windows);
        assertEquals("it hides the screen", android.graphics.Color.BLACK,
                ((android.graphics.drawable.ColorDrawable) shown.getChildAt(0).getBackground()).getColor());

        RemoteClientJNI.getInstance().deliverBlackScreen(false);
        d.settle(500);
        assertFalse(BlackScreenManager.getInstance().isOpenShowMask());
        assertEquals("mask gone", windows, wm.getViews().size());
    }

    @Test
    public void peerInputReachesTheAccessibilityFactory() throws Exception {
        AppDriver d = startSignedIn();
        // Android connects the accessibility service the user turned on.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, PermissionAccessibilityService.class).flattenToString());
        PermissionAccessibilityService service = Robolectric.buildService(PermissionAccessibilityService.class).create().get();
        Method connected = PermissionAccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        OrayControlFactoryUtils.resetControlFactory();
        assertEquals(5, OrayControlFactoryUtils.getDefaultControlFactory().getControlType());

        RemoteClientJNI engine = RemoteClientJNI.getInstance();
        assertTrue(engine.deliverTouchEvent(MotionEvent.ACTION_DOWN, 100, 200));
        assertTrue(engine.deliverTouchEvent(MotionEvent.ACTION_MOVE, 150, 260));
        assertTrue(engine.deliverTouchEvent(MotionEvent.ACTION_UP, 150, 260));
        assertEquals("one swipe gesture", 1, shadowOf(service).getGesturesDispatched().size());
        assertTrue(engine.deliverKeyEvent(KeyEvent.KEYCODE_BACK, true));
        assertTrue(engine.deliverKeyEvent(KeyEvent.KEYCODE_BACK, false));
        assertEquals("back once, on key up", Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(service).getGlobalActionsPerformed());

        // The next request is accepted with "allow control" unticked: its input is refused.
        engine.deliverFastCodeRequest(HostDriver.request("c-3", "bob@corp.example", "<ctrl><userid>2002</userid></ctrl>"));
        d.settle(500);
        d.tap(R.id.cb_allow_control);
        assertFalse(((CheckBox) d.view(R.id.cb_allow_control)).isChecked());
        d.tap(R.id.button_ok);
        assertFalse(engine.deliverTouchEvent(MotionEvent.ACTION_DOWN, 100, 200));
        assertFalse(engine.deliverKeyEvent(KeyEvent.KEYCODE_BACK, true));
    }

    @Test
    public void newSessionAfterSpeedFirstCapturesAtTheComputedSize() throws Exception {
        AppDriver d = startSignedIn();
        d.tap(R.id.tv_setting);
        d.tap(R.id.rl_image_quality);
        d.tap(R.id.speed_first_view);
        d.tap(R.id.btn_save);
        answer(d, openDesktopSession(d), Activity.RESULT_OK);
        assertTrue(waitEncoder());
        MediaFormat f = encoder().getOutputFormat();
        Point size = DisplayUtils.getDisplaySize(app);
        assertEquals(size, new Point(f.getInteger(MediaFormat.KEY_WIDTH), f.getInteger(MediaFormat.KEY_HEIGHT)));
        assertFalse("scaled from the screen", size.equals(DisplayUtils.getScreenSize(app)));
    }
}
