// Stand-in for the FastBle library (not served): no BLE stack here; writes are recorded. An accessory handed over
// with deliverAccessory stands in for a device in reach; without one every operation reports not connected.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.OtherException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * BLE manager. A device is reachable only once an accessory for its MAC has been handed over
 * (deliverAccessory: a gatt holding the accessory's services, whose characteristics carry the values
 * it answers). Then connect succeeds, reads and notifies answer the characteristic's value and writes
 * set it. Otherwise connect, read, notify and write fail and isConnected is false. Callbacks run on
 * the main looper after the call returns. Each write is kept in a list (getWriteRecords) so that
 * what the app sends can be checked.
 */
public class BleManager {

    private static final String NOT_CONNECTED = "This device not connect!";

    /** One write the app asked for. */
    public static final class WriteRecord {
        public final String mac;
        public final String serviceUuid;
        public final String characteristicUuid;
        public final byte[] data;
        public final boolean split;

        WriteRecord(String mac, String serviceUuid, String characteristicUuid, byte[] data, boolean split) {
            this.mac = mac;
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
            this.data = data;
            this.split = split;
        }
    }

    private static final BleManager INSTANCE = new BleManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<WriteRecord> writeRecords = new ArrayList<>();
    /** Accessories in reach by MAC, and the connect callback of each one connected. */
    private final Map<String, BluetoothGatt> accessories = new HashMap<>();
    private final Map<String, BleGattCallback> connected = new HashMap<>();

    private Application context;
    private boolean enableLog;
    private int splitWriteNum = 20;
    private int reConnectCount;
    private long reConnectInterval;
    private long operateTimeout = 5000;
    private boolean upgradeBleDevice;
    private boolean forbidRetryConnected;

    private BleManager() {
    }

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        this.context = app;
    }

    public BleManager enableLog(boolean enable) {
        this.enableLog = enable;
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        if (num > 0) {
            this.splitWriteNum = num;
        }
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        this.reConnectCount = Math.max(count, 0);
        this.reConnectInterval = Math.max(interval, 0);
        return this;
    }

    public BleManager setOperateTimeout(long timeout) {
        this.operateTimeout = timeout;
        return this;
    }

    /**
     * Puts an accessory in reach: the device of the gatt (by its MAC) with the gatt's services,
     * found when connecting as the library's service discovery does.
     */
    public void deliverAccessory(BluetoothGatt gatt) {
        synchronized (accessories) {
            accessories.put(gatt.getDevice().getAddress(), gatt);
        }
    }

    /** Takes every accessory out of reach, without callbacks. */
    public void forgetAccessories() {
        synchronized (accessories) {
            accessories.clear();
            connected.clear();
        }
    }

    private BluetoothGatt accessory(BleDevice bleDevice, boolean mustBeConnected) {
        String mac = bleDevice != null ? bleDevice.getMac() : null;
        synchronized (accessories) {
            return mustBeConnected && !connected.containsKey(mac) ? null : accessories.get(mac);
        }
    }

    private BluetoothGattCharacteristic characteristic(BleDevice bleDevice, String uuidService, String uuidCharacteristic) {
        BluetoothGatt gatt = accessory(bleDevice, true);
        BluetoothGattService service = gatt != null ? gatt.getService(UUID.fromString(uuidService)) : null;
        return service != null ? service.getCharacteristic(UUID.fromString(uuidCharacteristic)) : null;
    }

    /**
     * Reports onStartConnect, then onConnectSuccess with the accessory's gatt when one is in reach
     * for the device's MAC, else onConnectFail.
     */
    public void connect(final BleDevice bleDevice, final BleGattCallback callback) {
        if (callback == null) {
            return;
        }
        final BluetoothGatt gatt = accessory(bleDevice, false);
        mainHandler.post(() -> {
            callback.onStartConnect();
            if (gatt == null) {
                callback.onConnectFail(bleDevice, new OtherException("Bluetooth not available, no device connected"));
                return;
            }
            gatt.discoverServices();
            synchronized (accessories) {
                connected.put(bleDevice.getMac(), callback);
            }
            callback.onConnectSuccess(bleDevice, gatt, BluetoothGatt.GATT_SUCCESS);
        });
    }

    public boolean isConnected(BleDevice bleDevice) {
        return accessory(bleDevice, true) != null;
    }

    /** Answers the characteristic's value, or a failure when it is not connected or has none. */
    public void read(BleDevice bleDevice, String uuidService, String uuidRead, final BleReadCallback callback) {
        if (callback == null) {
            return;
        }
        final BluetoothGattCharacteristic c = characteristic(bleDevice, uuidService, uuidRead);
        mainHandler.post(() -> {
            if (c == null || c.getValue() == null) {
                callback.onReadFailure(new OtherException(c == null ? NOT_CONNECTED : "this characteristic not support read!"));
            } else {
                callback.onReadSuccess(c.getValue().clone());
            }
        });
    }

    /** Reports onNotifySuccess, then the characteristic's value as its first change. */
    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        if (callback == null) {
            return;
        }
        final BluetoothGattCharacteristic c = characteristic(bleDevice, uuidService, uuidNotify);
        mainHandler.post(() -> {
            if (c == null) {
                callback.onNotifyFailure(new OtherException(NOT_CONNECTED));
                return;
            }
            callback.onNotifySuccess();
            if (c.getValue() != null) {
                callback.onCharacteristicChanged(c.getValue().clone());
            }
        });
    }

    public boolean stopNotify(BleDevice bleDevice, String uuidService, String uuidNotify) {
        return false;
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data,
                      BleWriteCallback callback) {
        write(bleDevice, uuidService, uuidWrite, data, true, callback);
    }

    /**
     * Records the write. On a connected accessory's characteristic it becomes the value and each
     * packet (of setSplitWriteNum bytes when split) is reported written; otherwise onWriteFailure
     * (not connected). A null data array is refused as the library does, without a record.
     */
    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data,
                      boolean split, final BleWriteCallback callback) {
        if (data == null) {
            if (callback != null) {
                mainHandler.post(() -> callback.onWriteFailure(new OtherException("data is Null!")));
            }
            return;
        }
        synchronized (writeRecords) {
            writeRecords.add(new WriteRecord(bleDevice != null ? bleDevice.getMac() : null,
                    uuidService, uuidWrite, data.clone(), split));
        }
        final BluetoothGattCharacteristic c = characteristic(bleDevice, uuidService, uuidWrite);
        final byte[] sent = data.clone();
        if (c != null) {
            c.setValue(sent);
        }
        if (callback != null) {
            final int size = split ? splitWriteNum : Math.max(sent.length, 1);
            mainHandler.post(() -> {
                if (c == null) {
                    callback.onWriteFailure(new OtherException(NOT_CONNECTED));
                    return;
                }
                int total = Math.max((sent.length + size - 1) / size, 1);
                for (int i = 0; i < total; i++) {
                    int from = i * size;
                    byte[] packet = new byte[Math.min(size, sent.length - from)];
                    System.arraycopy(sent, from, packet, 0, packet.length);
                    callback.onWriteSuccess(i + 1, total, packet);
                }
            });
        }
    }

    /**
     * Every write asked for so far, oldest first.
     */
    public List<WriteRecord> getWriteRecords() {
        synchronized (writeRecords) {
            return Collections.unmodifiableList(new ArrayList<>(writeRecords));
        }
    }

    public void clearWriteRecords() {
        synchronized (writeRecords) {
            writeRecords.clear();
        }
    }

    /** Ends every connection; each connect callback hears onDisConnected (active). */
    public void disconnectAllDevice() {
        synchronized (accessories) {
            for (Map.Entry<String, BleGattCallback> e : connected.entrySet()) {
                final BluetoothGatt gatt = accessories.get(e.getKey());
                final BleGattCallback callback = e.getValue();
                mainHandler.post(() -> callback.onDisConnected(true, new BleDevice(gatt.getDevice()), gatt, 0));
            }
            connected.clear();
        }
    }

    public void destroy() {
    }

    /** Marks whether a firmware upgrade is taking the device over. */
    public void upgradeBleDevice(boolean upgrade) {
        this.upgradeBleDevice = upgrade;
    }

    public boolean isUpgradeBleDevice() {
        return upgradeBleDevice;
    }

    /** Marks whether the next lost connection must not be retried. */
    public void forbidRetryConnected(boolean forbid) {
        this.forbidRetryConnected = forbid;
    }

    public boolean forbidRetryConnected() {
        return forbidRetryConnected;
    }
}
