package com.brivatia.sunlogin.util.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.text.TextUtils;

import com.brivatia.sunlogin.util.LogUtil;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * UU Pro（蓝牙外设）连接工具类：连接状态与已连接设备的缓存、系统配对/连接的UU Pro查找、
 * 设备识别（名称 + 唯一服务特征）、打开蓝牙和解除配对。
 */
public class BluetoothConnectUtils {
    private static final String TAG = "SunloginClient";
    /**
     * UU Pro 蓝牙名称前缀（比较时忽略大小写和空格）
     */
    private static final String UU_PRO_NAME_PREFIX = "UUPRO";
    /**
     * UU Pro 独有的服务与特征值，与 BluetoothOperationUtil 读写编程模式使用的相同
     */
    private static final String UU_PRO_UNIQUE_SERVICE_UUID = "648e0001-2f43-4025-a78f-63782c3f8fbc";
    private static final String UU_PRO_UNIQUE_CHARACTERISTIC_UUID = "648e0002-2f43-4025-a78f-63782c3f8fbc";

    private static volatile boolean isUUProConnected;
    private static volatile BleDevice mConnectedBleDevice;

    public static boolean isUUProConnected() {
        return isUUProConnected;
    }

    public static void setUUProConnected(boolean connected) {
        isUUProConnected = connected;
    }

    /**
     * 缓存已连接的设备，读写特征值都发给它
     */
    public static void setConnectedBleDevice(BleDevice bleDevice) {
        mConnectedBleDevice = bleDevice;
    }

    public static BleDevice getConnectedBleDevice() {
        return mConnectedBleDevice;
    }

    /**
     * @return 已连接设备的MAC地址，没有时为null
     */
    public static String getConnectedBleDeviceMac() {
        BleDevice device = mConnectedBleDevice;
        return device != null ? device.getMac() : null;
    }

    /**
     * 通过FastBle建立GATT连接，结果通过callback返回
     */
    public static void connectBluetooth(BleDevice bleDevice, BleGattCallback callback) {
        if (bleDevice == null) {
            return;
        }
        LogUtil.i(TAG, "connectBluetooth >>> " + bleDevice.getMac());
        BleManager.getInstance().connect(bleDevice, callback);
    }

    /**
     * 修改UU Pro编程模式（0 触控板，1 相对模式）
     */
    public static void changeUUProMode(byte[] data, BleWriteCallback callback) {
        BluetoothOperationUtil.modifyUUProMode(data, callback);
    }

    /**
     * 连接成功后校验UU Pro唯一服务的唯一特征值是否存在
     */
    public static boolean verifyUUProUniqueCharacteristic(BluetoothGatt gatt) {
        if (gatt == null) {
            return false;
        }
        try {
            BluetoothGattService service = gatt.getService(UUID.fromString(UU_PRO_UNIQUE_SERVICE_UUID));
            return service != null
                    && service.getCharacteristic(UUID.fromString(UU_PRO_UNIQUE_CHARACTERISTIC_UUID)) != null;
        } catch (Exception e) {
            LogUtil.i(TAG, "verifyUUProUniqueCharacteristic exception: " + e.getMessage());
            return false;
        }
    }

    public static boolean isUUProDevice(BleDevice bleDevice) {
        return bleDevice != null && isUUProDevice(bleDevice.getDevice());
    }

    /**
     * 按蓝牙名称判断是否为UU Pro，例如 "UU Pro"、"UUPro-1A2B"
     */
    public static boolean isUUProDevice(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        String name;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            LogUtil.i(TAG, "isUUProDevice no permission: " + e.getMessage());
            return false;
        }
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return name.replace(" ", "").toUpperCase(Locale.ROOT).startsWith(UU_PRO_NAME_PREFIX);
    }

    /**
     * 系统层面（HID等）是否已连接该设备；BluetoothDevice.isConnected 为隐藏接口，通过反射调用
     */
    public static boolean isSystemConnectedUUPro(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        try {
            Method isConnected = BluetoothDevice.class.getMethod("isConnected");
            Object result = isConnected.invoke(device);
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception e) {
            LogUtil.i(TAG, "isSystemConnectedUUPro exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * @return 系统已配对且已连接的UU Pro，没有时为null
     */
    public static BluetoothDevice getSystemConnectedUUPro() {
        Set<BluetoothDevice> devices = getBondedDevices();
        if (devices == null) {
            return null;
        }
        for (BluetoothDevice device : devices) {
            if (isUUProDevice(device) && isSystemConnectedUUPro(device)) {
                return device;
            }
        }
        return null;
    }

    /**
     * @return 系统已配对（不论是否连接）的UU Pro，没有时为null
     */
    public static BluetoothDevice getSystemBondUUPro() {
        Set<BluetoothDevice> devices = getBondedDevices();
        if (devices == null) {
            return null;
        }
        for (BluetoothDevice device : devices) {
            if (isUUProDevice(device)) {
                return device;
            }
        }
        return null;
    }

    private static Set<BluetoothDevice> getBondedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        try {
            return adapter.getBondedDevices();
        } catch (SecurityException e) {
            LogUtil.i(TAG, "getBondedDevices no permission: " + e.getMessage());
            return null;
        }
    }

    /**
     * 解除系统配对（BluetoothDevice.removeBond 为隐藏接口，通过反射调用）
     */
    public static void removePairDevice(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        try {
            Method removeBond = BluetoothDevice.class.getMethod("removeBond");
            removeBond.invoke(device);
            LogUtil.i(TAG, "removePairDevice >>> " + device.getAddress());
        } catch (Exception e) {
            LogUtil.i(TAG, "removePairDevice exception: " + e.getMessage());
        }
    }

    public static boolean isBleEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 请求用户打开蓝牙（系统对话框）
     */
    public static void openBluetooth(Activity activity) {
        if (activity == null || isBleEnable()) {
            return;
        }
        try {
            activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        } catch (Exception e) {
            LogUtil.i(TAG, "openBluetooth exception: " + e.getMessage());
        }
    }
}
