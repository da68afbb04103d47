package com.brivatia.sunlogin;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brivatia.sunlogin.dialog.DfuUpdateDialog;
import com.brivatia.sunlogin.dialog.UUProConnectedPopup;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.DfuService;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.OrayControlFactoryUtils;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.ThreadUtil;
import com.brivatia.sunlogin.util.ble.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.ble.BluetoothOperationUtil;
import com.brivatia.sunlogin.util.ble.UUProTransformUtils;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.view.MineUI.MineFragment;
import com.brivatia.sunlogin.view.UUProUI.UUProConnectedUI;
import com.brivatia.sunlogin.view.UUProUI.UUProControlModeUI;
import com.brivatia.sunlogin.view.UUProUI.UUProParse;
import com.brivatia.sunlogin.view.UUProUI.UUProSettingUI;
import com.brivatia.sunlogin.view.UUProUI.UUProUpgradeUI;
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
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import no.nordicsemi.android.dfu.DfuBaseService;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Bluetooth accessory. The accessory is handed to the BLE library stand-in as a gatt with the
 * services the code reads and writes; the jobs run from the start of a signed-in host, and the input
 * frames the code builds are read from the library stand-in's write log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp-mdpi")
public class BluetoothAccessoryTest {

    private static final String MAC = "C0:11:22:33:44:55";
    private static final String MODE_SERVICE = "648e0001-2f43-4025-a78f-63782c3f8fbc";
    private static final String MODE = "648e0002-2f43-4025-a78f-63782c3f8fbc";
    private static final String UART = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";
    private Application ctx;
    private RemoteClientJNI engine;

    @Before
    public void setUp() throws Exception {
        StandInServer.startLocal();
        ctx = RuntimeEnvironment.getApplication();
        engine = HostDriver.freshProcess();
        BleManager.getInstance().clearWriteRecords();
        BleManager.getInstance().forgetAccessories();
        BluetoothConnectUtils.setUUProConnected(false);
        BluetoothConnectUtils.setConnectedBleDevice(null);
        BluetoothOperationUtil.saveUUProConnectedType(null);
        OrayControlFactoryUtils.resetControlFactory();
        engine.setUUProConnectedStatus(0);
    }

    @After
    public void tearDown() throws InterruptedException {
        // The shared background thread finishes its queue before Robolectric resets the app, so
        // no post of this test dies on the reset and takes the thread with it.
        CountDownLatch idle = new CountDownLatch(1);
        ThreadUtil.runOnBackgroundThread(idle::countDown);
        idle.await(5, TimeUnit.SECONDS);
        BluetoothOperationUtil.stopLooperRequest();
        BluetoothOperationUtil.isStartLooper = false;
        BleManager.getInstance().forgetAccessories();
        BluetoothConnectUtils.setUUProConnected(false);
    }

    /** The phone's Bluetooth is on and the system holds the accessory, bonded and connected. */
    private BluetoothDevice systemDevice() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName("UU Pro");
        shadowOf(device).setConnected(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        shadowOf(ctx).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        return device;
    }

    /** The accessory in reach of the BLE library: mode 0 (touch board), battery 76 %, firmware 1.0.3. */
    private BluetoothGatt accessoryInReach() {
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(systemDevice());
        String[][] chars = {{MODE_SERVICE, MODE, "\0"},
                {"0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb", "L"},
                {"0000180A-0000-1000-8000-00805f9b34fb", "00002A25-0000-1000-8000-00805f9b34fb", "SN2026A"},
                {"0000180A-0000-1000-8000-00805f9b34fb", "00002A26-0000-1000-8000-00805f9b34fb", "1.0.3"},
                {"6E400001-B5A3-F393-E0A9-E50E24DCCA9E", UART, null}};
        BluetoothGattService service = null;
        for (String[] c : chars) {
            if (service == null || !service.getUuid().equals(UUID.fromString(c[0]))) {
                service = new BluetoothGattService(UUID.fromString(c[0]), BluetoothGattService.SERVICE_TYPE_PRIMARY);
                shadowOf(gatt).addDiscoverableService(service);
            }
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(c[1]), 0x1A, 0x11);
            if (c[2] != null) ch.setValue(c[2].getBytes());
            service.addCharacteristic(ch);
        }
        BleManager.getInstance().deliverAccessory(gatt);
        return gatt;
    }

    private static void waitUntil(String what, BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            HostDriver.idle(100);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private int engineStatus() throws Exception {
        Field f = RemoteClientJNI.class.getDeclaredField("mUUProConnectedStatus");
        f.setAccessible(true);
        return f.getInt(engine);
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

    /** A tap on the screen itself (a notice may be open over it). */
    private static void onScreen(AppDriver app, int id) {
        app.tap(id);
        app.settle(100);
    }

    /** From the start to the popup's agree-and-connect. */
    private AppDriver agreeToConnect() {
        AppDriver app = HostDriver.openMainScreen(ctx);
        UUProConnectedPopup popup = connectPopup();
        assertNotNull("connect popup", popup);
        assertEquals(ctx.getString(R.string.find_uu_pro), text(popup, R.id.uu_pro_connect_title));
        assertFalse("agree waits for the box", popup.findViewById(R.id.btn_agree_connect).isEnabled());
        app.tap(popup.findViewById(R.id.agree_uu_privacy));
        app.tap(popup.findViewById(R.id.btn_agree_connect));
        app.settle(500);
        return app;
    }

    /** Connects the accessory through the popup and closes it with its success button. */
    private AppDriver connected() throws Exception {
        accessoryInReach();
        AppDriver app = agreeToConnect();
        UUProConnectedPopup popup = connectPopup();
        waitUntil("mode read", () -> BluetoothOperationUtil.getUUProControlType() != null);
        app.tap(popup.findViewById(R.id.btn_common));
        app.settle(500);
        return app;
    }

    /** The connected screen, opened from the main screen's remote-control mode. */
    private AppDriver connectedScreen() throws Exception {
        AppDriver app = connected();
        waitUntil("update offered", () -> app.dialog() instanceof DfuUpdateDialog);
        app.tap(R.id.button_cancel); // not now
        onScreen(app, R.id.lin_model_remote);
        assertTrue(app.waitForScreen(UUProConnectedUI.class, 3000));
        return app;
    }

    // ---- jobs through Main ----

    @Test
    public void popupConnectsTheAccessoryAndInputGoesThroughIt() throws Exception {
        accessoryInReach();
        AppDriver app = agreeToConnect();
        waitUntil("engine told", () -> BluetoothOperationUtil.getUUProControlType() != null);

        assertEquals(1, engineStatus());
        assertTrue(BluetoothConnectUtils.isUUProConnected());
        assertEquals(MAC, BluetoothConnectUtils.getConnectedBleDeviceMac());
        assertTrue(SPUtils.getBoolean("UU_PRO_USE_AGREEMENT", false, ctx));
        assertEquals("mode 0 read: touch board", BluetoothOperationUtil.UU_PRO_USE_TOUCH_BOARD, BluetoothOperationUtil.getUUProControlType());
        assertEquals(4, OrayControlFactoryUtils.getDefaultControlFactory().getControlType());
        assertEquals(View.VISIBLE, connectPopup().findViewById(R.id.ll_connect_success).getVisibility());
        assertTrue(app.top() instanceof MainUIView);
    }

    @Test
    public void withoutTheAccessoryInReachTheConnectAttemptEndsInTheFailureView() throws Exception {
        systemDevice();
        agreeToConnect();
        UUProConnectedPopup popup = connectPopup();
        assertEquals(ctx.getString(R.string.uu_pro_connect_failed_title, ctx.getString(R.string.app_name)),
                text(popup, R.id.uu_pro_connect_title));
        assertEquals(ctx.getString(R.string.go_connect), text(popup, R.id.btn_common));
        assertFalse(BluetoothConnectUtils.isUUProConnected());
        assertEquals(0, engineStatus());
    }

    @Test
    public void connectedScreenShowsTheBattery() throws Exception {
        AppDriver app = connectedScreen();
        app.settle(300);
        assertEquals(ctx.getString(R.string.uu_pro_current_power) + "76%", HostDriver.text(app, R.id.uu_pro_current_power));
    }

    @Test
    public void settingsShowSerialAndVersionAndTheNewFirmware() throws Exception {
        AppDriver app = connectedScreen();
        onScreen(app, R.id.setting);
        assertTrue(app.waitForScreen(UUProSettingUI.class, 3000));
        waitUntil("upgrade checked", () -> app.main.findViewById(R.id.has_new_version).getVisibility() == View.VISIBLE);
        assertEquals(ctx.getString(R.string.uupro_sn, "SN2026A"), HostDriver.text(app, R.id.tv_uupro_sn));
        assertEquals(ctx.getString(R.string.uupro_version, "1.0.3"), HostDriver.text(app, R.id.current_version));
    }

    /** From the connected screen to the mode screen; then the user switches to finger mode. */
    private AppDriver switchToFingerMode(Runnable beforeTheSwitch) throws Exception {
        AppDriver app = connectedScreen();
        onScreen(app, R.id.setting);
        onScreen(app, R.id.operation_view);
        assertTrue(app.waitForScreen(UUProControlModeUI.class, 3000));
        beforeTheSwitch.run();
        onScreen(app, R.id.uupro_finger_mode_view);
        app.tap(R.id.button_ok);
        app.settle(300);
        return app;
    }

    @Test
    public void modeSwitchWritesTheRelativeByteAndSendsToTheSystemSettings() throws Exception {
        AppDriver app = switchToFingerMode(BleManager.getInstance()::clearWriteRecords);

        assertEquals(1, writes().size());
        assertEquals(MODE, writes().get(0).characteristicUuid);
        assertArrayEquals(bytes(1), writes().get(0).data);
        assertFalse(BluetoothConnectUtils.isUUProConnected());
        assertEquals(0, engineStatus());
        assertEquals(ctx.getString(R.string.switch_success), text(app.dialog(), R.id.text_message));
    }

    @Test
    public void modeSwitchWhoseWriteFailsShowsTheFailureAndKeepsTheConnection() throws Exception {
        // The accessory goes out of reach before the switch, so the write fails.
        AppDriver app = switchToFingerMode(BleManager.getInstance()::forgetAccessories);

        assertEquals(ctx.getString(R.string.switch_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(BluetoothConnectUtils.isUUProConnected());
        assertNull("no success dialog", app.dialog());
    }

    @Test
    public void updateOfferedOnConnectDownloadsTheFirmwareAndStartsDfu() throws Exception {
        AppDriver app = connected();
        waitUntil("update offered", () -> app.dialog() instanceof DfuUpdateDialog);
        app.tap(R.id.button_ok);
        assertTrue(app.waitForScreen(UUProSettingUI.class, 3000));
        waitUntil("upgrade checked", () -> app.main.findViewById(R.id.has_new_version).getVisibility() == View.VISIBLE);
        onScreen(app, R.id.about_uu_pro);
        assertTrue(app.waitForScreen(UUProUpgradeUI.class, 3000));
        assertEquals("1.2.0", HostDriver.text(app, R.id.upgrade_info_version));
        assertTrue(app.view(R.id.upgrade_info_version).isShown());
        onScreen(app, R.id.upgrade_uu_pro);
        waitUntil("DFU started", () -> shadowOf(ctx).peekNextStartedService() != null);

        Intent started = shadowOf(ctx).getNextStartedService();
        assertEquals(new ComponentName(ctx, DfuService.class), started.getComponent());
        assertEquals(MAC, started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        File zip = new File(started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertTrue("downloaded", zip.length() > 0);
        assertNotNull(ctx.getPackageManager().getServiceInfo(started.getComponent(), 0));
        assertTrue(BleManager.getInstance().isUpgradeBleDevice());
        assertFalse("disconnected for DFU", BleManager.getInstance().isConnected(BluetoothConnectUtils.getConnectedBleDevice()));
        assertEquals(ctx.getString(R.string.upgrading_uu_pro), HostDriver.text(app, R.id.upgrade_uu_pro));

        // The DFU service reports that the accessory refused the image: the offer goes, the failure shows.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ctx).sendBroadcast(
                new Intent(DfuBaseService.BROADCAST_ERROR).putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, MAC)
                        .putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.ERROR_REMOTE_MASK | 4)
                        .putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_DFU_REMOTE));
        app.settle(300);
        assertFalse("offered version gone", app.top().getView().findViewById(R.id.upgrade_info_version).isShown());
        assertEquals(ctx.getString(R.string.upgrade_uu_pro_failed), HostDriver.text(app, R.id.upgrade_uu_pro));
        assertTrue(app.dialog() != null);
    }

    @Test
    public void aPeersTouchIsWrittenToTheAccessoryAsAnAbsoluteFrameRemappedInLandscape() throws Exception {
        connected();
        BleManager.getInstance().clearWriteRecords();
        assertTrue(engine.deliverTouchEvent(MotionEvent.ACTION_DOWN, 270, 480));
        assertEquals(1, writes().size());
        assertArrayEquals(bytes(0xAA, 0x05, 0x01, 0x05, 0x01, 0x3F, 0xFF, 0x3F, 0xFF, 0x88), writes().get(0).data);
        assertEquals(UART, writes().get(0).characteristicUuid);

        RuntimeEnvironment.setQualifiers("+land"); // the phone turns to landscape (rotation 90)
        assertTrue(engine.deliverTouchEvent(MotionEvent.ACTION_DOWN, 100, 200));
        // Remapped to the portrait point (427, 177), scaled over 540 x 960: 25910 (0x6536), 6041 (0x1799).
        assertArrayEquals(bytes(0xAA, 0x05, 0x01, 0x05, 0x01, 0x65, 0x36, 0x17, 0x99, 0x57), writes().get(1).data);
    }

    @Test
    public void mineEntryWithoutAConnectedAccessoryShowsUnconnectedAndOpensTheProductPage() {
        AppDriver app = HostDriver.openMainScreen(ctx);
        onScreen(app, R.id.tv_mine);
        assertTrue(app.waitForScreen(MineFragment.class, 3000));
        assertEquals(ctx.getString(R.string.un_connected), HostDriver.text(app, R.id.tv_uupro_status));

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
        BluetoothConnectUtils.setConnectedBleDevice(new BleDevice(systemDevice()));
    }

    @Test
    public void framesCarryHeaderLengthTypePayloadAndChecksumInTheChosenMode() {
        BleWriteCallbackWrapper cb = new BleWriteCallbackWrapper();
        BluetoothOperationUtil.sendUUProKeyCodeEvent(0x28, true, cb);
        assertTrue("no accessory in use: nothing written", writes().isEmpty());
        accessoryInUse();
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
            assertEquals(UART, r.characteristicUuid);
            assertFalse("one write, not split", r.split);
        }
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
        assertFalse(RequestServiceUtils.uuCheckUpgrade("1.2.0").map(UUProParse::parseUpgradeInfo).blockingFirst().isUpgrade());
        assertFalse(RequestServiceUtils.uuCheckUpgrade("1.10").map(UUProParse::parseUpgradeInfo).blockingFirst().isUpgrade());
        assertFalse("no version: not a success",
                RequestServiceUtils.uuCheckUpgrade("").map(UUProParse::parseUpgradeInfo).blockingFirst().isSuccess());
    }
}
