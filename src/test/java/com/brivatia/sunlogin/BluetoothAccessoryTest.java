package com.brivatia.sunlogin;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.brivatia.nohttp.listener.DefaultDownloadListener;
import com.brivatia.sunlogin.bean.UUProUpgradeInfo;
import com.brivatia.sunlogin.dialog.UUProConnectedPopup;
import com.brivatia.sunlogin.service.DfuService;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.entity.SPCode;
import com.brivatia.sunlogin.util.AccessPasswordUtil;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.ble.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.ble.BluetoothOperationUtil;
import com.brivatia.sunlogin.util.ble.DfuUpgradeUtils;
import com.brivatia.sunlogin.util.ble.UUProTransformUtils;
import com.brivatia.sunlogin.view.LoginUI.LoginUIView;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.view.MineUI.MineFragment;
import com.brivatia.sunlogin.view.UUProUI.UUProParse;
import com.brivatia.sunlogin.wrapper.BleWriteCallbackWrapper;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import no.nordicsemi.android.dfu.DfuBaseService;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Bluetooth accessory. No accessory can exist here: the BLE library stand-in never connects,
 * so the jobs run to the point where the code meets a missing device; the input frames the code
 * builds are read from the library stand-in's write log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp-mdpi")
public class BluetoothAccessoryTest {

    private static final String MAC = "C0:11:22:33:44:55";
    private Application ctx;

    @Before
    public void setUp() throws Exception {
        StandInServer.startLocal();
        ctx = RuntimeEnvironment.getApplication();
        BleManager.getInstance().clearWriteRecords();
        BluetoothConnectUtils.setUUProConnected(false);
        BluetoothConnectUtils.setConnectedBleDevice(null);
        BluetoothOperationUtil.saveUUProConnectedType(null);
    }

    @After
    public void tearDown() {
        BluetoothOperationUtil.stopLooperRequest();
        BluetoothOperationUtil.isStartLooper = false;
    }

    /**
     * A later start of a signed-in host (its first permission check done before): past the guide,
     * on the main screen the sign-in opens.
     */
    private AppDriver mainScreen() {
        SPUtils.putBoolean("REQUEST_USER_POLICY", true, ctx);
        SPUtils.putBoolean("first_start", false, ctx);
        SPUtils.putBoolean(SPCode.FIRST_PERMISSION_CHECKED, false, ctx);
        LoginUtils.parseLicense("<host><account>alice@example.com</account><license>LIC1</license><licensepwd>LP1</licensepwd>"
                + "<slapi>api.remote-vendor.example</slapi><httpsserver>https://host.example</httpsserver>"
                + "<loginserver>login.example</loginserver><sysserviceid>1</sysserviceid></host>", "KEY1").blockingFirst();
        AccessPasswordUtil.putPassword("pass1234", ctx);
        AppDriver app = AppDriver.start();
        assertTrue(app.waitForScreen(LoginUIView.class, 15000));
        app.top().startFragment(MainUIView.class, new Bundle(), true);
        assertTrue(app.waitForScreen(MainUIView.class, 3000));
        app.settle(1000);
        return app;
    }

    private BluetoothDevice systemDevice(String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName(name);
        return device;
    }

    private static UUProConnectedPopup connectPopup() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof UUProConnectedPopup && d.isShowing()) return (UUProConnectedPopup) d;
        }
        return null;
    }

    private static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** A tap on the screen itself (the app-update notice may be open over it). */
    private static void onScreen(AppDriver app, int id) {
        app.main.findViewById(id).performClick();
        app.settle(300);
    }

    // ---- jobs through Main ----

    @Test
    public void accessoryOnThePhoneIsOfferedAndTheConnectAttemptEndsInTheFailureView() {
        // The phone's system Bluetooth is on and holds a connected accessory; the BLE library
        // (stand-in) can't reach it.
        BluetoothDevice device = systemDevice("UU Pro");
        shadowOf(device).setConnected(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        shadowOf(ctx).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        AppDriver app = mainScreen();

        // The app-update notice opens over it; the popup is still up underneath.
        UUProConnectedPopup popup = connectPopup();
        assertNotNull("connect popup", popup);
        assertEquals(ctx.getString(R.string.find_uu_pro), text(popup, R.id.uu_pro_connect_title));
        assertFalse("agree waits for the box", popup.findViewById(R.id.btn_agree_connect).isEnabled());
        popup.findViewById(R.id.agree_uu_privacy).performClick();
        popup.findViewById(R.id.btn_agree_connect).performClick();
        app.settle(500);

        assertTrue(SPUtils.getBoolean("UU_PRO_USE_AGREEMENT", false, ctx));
        assertEquals(ctx.getString(R.string.uu_pro_connect_failed_title, ctx.getString(R.string.app_name)),
                text(popup, R.id.uu_pro_connect_title));
        assertEquals(ctx.getString(R.string.go_connect), text(popup, R.id.btn_common));
        assertFalse(BluetoothConnectUtils.isUUProConnected());
        assertEquals(null, BluetoothConnectUtils.getConnectedBleDevice());
    }

    @Test
    public void mineEntryWithoutAConnectedAccessoryShowsUnconnectedAndOpensTheProductPage() {
        AppDriver app = mainScreen();
        onScreen(app, R.id.tv_mine);
        assertTrue(app.waitForScreen(MineFragment.class, 3000));
        assertEquals(ctx.getString(R.string.un_connected),
                ((TextView) app.main.findViewById(R.id.tv_uupro_status)).getText().toString());

        onScreen(app, R.id.rel_uupro);

        assertTrue("stays on Mine", app.top() instanceof MineFragment);
        Intent page = shadowOf(app.main).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
    }

    // ---- rules the jobs rest on ----

    private List<BleManager.WriteRecord> writes() {
        return BleManager.getInstance().getWriteRecords();
    }

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    private void accessoryInUse() {
        BluetoothConnectUtils.setConnectedBleDevice(new BleDevice(systemDevice("UU Pro")));
    }

    @Test
    public void framesCarryHeaderLengthTypePayloadAndChecksumInTheChosenMode() {
        accessoryInUse();
        BleWriteCallbackWrapper cb = new BleWriteCallbackWrapper();
        // No mode read from the accessory: this API level takes the absolute (touch board) mode.
        assertFalse(BluetoothOperationUtil.isUUProControlRelative());
        // Absolute: 540x960 screen scaled to 0..32767, big-endian, checksum = low byte of the sum.
        BluetoothOperationUtil.sendUUProEvent(270, 960, true, false, false, cb);
        BluetoothOperationUtil.saveUUProConnectedType(BluetoothOperationUtil.UU_PRO_USE_RELATIVE_MODE);
        assertTrue(BluetoothOperationUtil.isUUProControlRelative());
        BluetoothOperationUtil.sendUUProEvent(-3, 258, true, true, false, cb);
        BluetoothOperationUtil.sendUUProEvent(0, 0, true, false, false, cb);
        BluetoothOperationUtil.sendUUProEvent(0, 0, false, false, false, cb);
        BluetoothOperationUtil.sendUUProKeyCodeEvent(0x28, true, cb);
        BluetoothOperationUtil.sendUUProKeyCodeEvent(0x28, false, cb);
        BluetoothOperationUtil.saveUUProConnectedType(BluetoothOperationUtil.UU_PRO_USE_TOUCH_BOARD);
        BluetoothOperationUtil.sendUUProEvent(0, 0, false, true, false, cb);

        List<BleManager.WriteRecord> w = writes();
        assertEquals(7, w.size());
        assertArrayEquals(bytes(0xAA, 0x05, 0x01, 0x05, 0x01, 0x3F, 0xFF, 0x7F, 0xFF, 0xC8), w.get(0).data);
        assertArrayEquals("relative move, 16-bit two's complement", bytes(0xAA, 0x02, 0x01, 0x04, 0xFF, 0xFD, 0x01, 0x02, 0x06), w.get(1).data);
        assertArrayEquals("relative press", bytes(0xAA, 0x01, 0x01, 0x01, 0x01, 0x04), w.get(2).data);
        assertArrayEquals("relative release", bytes(0xAA, 0x01, 0x01, 0x01, 0x00, 0x03), w.get(3).data);
        assertArrayEquals("key down", bytes(0xAA, 0x04, 0x01, 0x03, 0x00, 0x00, 0x28, 0x30), w.get(4).data);
        assertArrayEquals("key up names no key", bytes(0xAA, 0x04, 0x01, 0x03, 0x00, 0x00, 0x00, 0x08), w.get(5).data);
        assertArrayEquals("absolute move, released", bytes(0xAA, 0x05, 0x01, 0x05, 0x00, 0, 0, 0, 0, 0x0B), w.get(6).data);
        for (BleManager.WriteRecord r : w) {
            assertEquals(MAC, r.mac);
            assertEquals("6E400002-B5A3-F393-E0A9-E50E24DCCA9E", r.characteristicUuid);
            assertFalse("one write, not split", r.split);
        }
    }

    @Test
    public void noAccessoryInUseWritesNothing() {
        BluetoothOperationUtil.sendUUProEvent(10, 10, true, false, false, new BleWriteCallbackWrapper());
        BluetoothOperationUtil.sendUUProKeyCodeEvent(0x28, true, new BleWriteCallbackWrapper());
        assertTrue(writes().isEmpty());
    }

    @Test
    public void movesAreBatchedByFiveOrByTheTickAndAReleaseFlushesThemFirst() {
        accessoryInUse();
        BleWriteCallbackWrapper cb = new BleWriteCallbackWrapper();
        for (int i = 0; i < 5; i++) BluetoothOperationUtil.sendUUProEvent(i, i, true, true, true, cb);
        assertEquals("five moves go at once as one write", 1, writes().size());
        assertEquals(50, writes().get(0).data.length);

        BluetoothOperationUtil.sendUUProEvent(1, 1, true, true, true, cb);
        BluetoothOperationUtil.sendUUProEvent(2, 2, true, true, true, cb);
        assertEquals(1, writes().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals("the 50 ms tick sends what is pending", 2, writes().size());
        assertEquals(20, writes().get(1).data.length);

        BluetoothOperationUtil.sendUUProEvent(3, 3, true, true, true, cb);
        BluetoothOperationUtil.sendUUProEvent(3, 3, false, false, true, cb);
        assertEquals(4, writes().size());
        assertEquals("pending move first", 10, writes().get(2).data.length);
        assertEquals("then the release", 0x00, writes().get(3).data[4]);
    }

    @Test
    public void rotationRemapsThePointToThePortraitScreen() {
        assertEquals(new Point(100, 200), UUProTransformUtils.transformCoordinate(100, 200, 0));
        assertEquals(new Point(427, 177), UUProTransformUtils.transformCoordinate(100, 200, 90));
        assertEquals(new Point(440, 760), UUProTransformUtils.transformCoordinate(100, 200, 180));
        assertEquals(new Point(112, 782), UUProTransformUtils.transformCoordinate(100, 200, 270));
    }

    @Test
    public void upgradeCheckFindsOnlyANewerFirmware() {
        UUProUpgradeInfo older = RequestServiceUtils.uuCheckUpgrade("1.0.3").map(UUProParse::parseUpgradeInfo).blockingFirst();
        assertTrue(older.isSuccess());
        assertTrue(older.isUpgrade());
        assertEquals("1.2.0", older.getVersion());
        assertFalse(older.getDownloadUrl().isEmpty());

        assertFalse(RequestServiceUtils.uuCheckUpgrade("1.2.0").map(UUProParse::parseUpgradeInfo).blockingFirst().isUpgrade());
        assertFalse(RequestServiceUtils.uuCheckUpgrade("1.10").map(UUProParse::parseUpgradeInfo).blockingFirst().isUpgrade());
        assertFalse("no version: not a success",
                RequestServiceUtils.uuCheckUpgrade("").map(UUProParse::parseUpgradeInfo).blockingFirst().isSuccess());
    }

    @Test
    public void theDownloadedPackageIsHandedToTheDfuServiceDeclaredInTheManifest() throws Exception {
        UUProUpgradeInfo info = RequestServiceUtils.uuCheckUpgrade("1.0.3").map(UUProParse::parseUpgradeInfo).blockingFirst();
        AtomicReference<String> file = new AtomicReference<>();
        DfuUpgradeUtils.downloadUUProUpgradeZip(info.getDownloadUrl(), new DefaultDownloadListener() {
            @Override
            public void onFinish(int what, String path) {
                file.set(path);
            }
        });
        for (int i = 0; i < 100 && file.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertNotNull("downloaded", file.get());
        assertTrue(new File(file.get()).length() > 0);

        DfuUpgradeUtils.startDfuUpgrade(MAC, "UU Pro", file.get());

        Intent started = shadowOf(ctx).getNextStartedService();
        assertEquals(new ComponentName(ctx, DfuService.class), started.getComponent());
        assertEquals(MAC, started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(file.get(), started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertNotNull(ctx.getPackageManager().getServiceInfo(started.getComponent(), 0));
    }
}

