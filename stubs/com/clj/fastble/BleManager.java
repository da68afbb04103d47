// Stand-in for the FastBle library (not served): no BLE stack here; writes are recorded, every operation reports not connected.
package com.clj.fastble;

import android.app.Application;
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
import java.util.List;

/**
 * BLE manager. It never has a connected device: connect, read, notify and write all fail through
 * their callbacks, on the main looper after the call returns, and isConnected is always false.
 * Each write is still kept in a list (getWriteRecords) so that what the app sends can be checked.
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
     * Reports onStartConnect, then onConnectFail: there is no device to connect to.
     */
    public void connect(final BleDevice bleDevice, final BleGattCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> {
            callback.onStartConnect();
            callback.onConnectFail(bleDevice, new OtherException("Bluetooth not available, no device connected"));
        });
    }

    public boolean isConnected(BleDevice bleDevice) {
        return false;
    }

    public void read(BleDevice bleDevice, String uuidService, String uuidRead, final BleReadCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> callback.onReadFailure(new OtherException(NOT_CONNECTED)));
    }

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> callback.onNotifyFailure(new OtherException(NOT_CONNECTED)));
    }

    public boolean stopNotify(BleDevice bleDevice, String uuidService, String uuidNotify) {
        return false;
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data,
                      BleWriteCallback callback) {
        write(bleDevice, uuidService, uuidWrite, data, true, callback);
    }

    /**
     * Records the write, then reports onWriteFailure (not connected). A null data array is
     * refused as the library does, without a record.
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
        if (callback != null) {
            mainHandler.post(() -> callback.onWriteFailure(new OtherException(NOT_CONNECTED)));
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

    public void disconnectAllDevice() {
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
