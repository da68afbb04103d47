/*
 * Builds byte commands for a UUPro device and sends them over the connected Bluetooth LE link
 * through FastBle, alongside plain reads, notifications and writes of battery, device information,
 * name and mode characteristics. Every call that looks up the device from BluetoothConnectUtils
 * does nothing, and never calls the callback, when none is connected. Pointer events go through
 * sendUUProEvent, which either writes one command at once or queues move commands in a shared list
 * guarded by commandLock. A Handler flushes that list every 50 ms, and a batch of five flushes
 * early. Each command starts with 0xAA and ends with a checksum from verifyCommands, and the
 * stored control type decides whether relative or absolute commands are built.
 */
package com.brivatia.sunlogin.util.ble;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙操作辅助类
 */
public class BluetoothOperationUtil {

    //蓝牙控制服务
    private static final String UART_SERVICE_UUID = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";
    //获取电量服务
    private static final String ELECTRICITY_SERVICE_UUID = "0000180f-0000-1000-8000-00805f9b34fb";
    //获取电量服务特征值1
    private static final String ELECTRICITY_CHARACTERISTIC_UUID = "00002a19-0000-1000-8000-00805f9b34fb";
    //获取设备信息服务
    private static final String DEVICE_INFO_SERVICE_UUID = "0000180A-0000-1000-8000-00805f9b34fb";
    //发送给设备事件特征值
    private static final String UART_RX_CHARACTERISTIC_UUID = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";

    //获取UUPro SN
    private static final String DEVICE_SN_CHARACTERISTIC_UUID = "00002A25-0000-1000-8000-00805f9b34fb";
    //获取UUPro Firmware Version
    private static final String DEVICE_VERSION_CHARACTERISTIC_UUID = "00002A26-0000-1000-8000-00805f9b34fb";
    //UUPro修改蓝牙名称
    private static final String GENERIC_SERVICE_UUID = "00001800-0000-1000-8000-00805f9b34fb";
    private static final String DEVICE_NAME_CHARACTERISTIC_UUID = "00002a00-0000-1000-8000-00805f9b34fb";

    //uupro 修改设置
    public static final String UU_PRO_USE_RELATIVE_MODE = "UU_PRO_USE_RELATIVE_MODE";
    public static final String UU_PRO_USE_TOUCH_BOARD = "UU_PRO_USE_TOUCH_BOARD";

    /**
     * Null or empty until saveUUProConnectedType is called, and in that case
     * isUUProControlRelative falls back to BuildConfig.hasN().
     */
    private static String mUUProControlType;

    private static final Object commandLock = new Object();
    /**
     * Pending move commands in arrival order; every access is inside synchronized(commandLock),
     * and sendMoveCommand empties the whole list into one merged write.
     */
    private static List<byte[]> commandList = new ArrayList<>();
    /**
     * Created in the static block with the no-argument constructor, so it is bound to the Looper
     * of the thread that first initializes this class, and construction throws on a thread without
     * a Looper.
     */
    private static Handler mHandler;

    //uupro 鼠标移动模式
    public static final int UUPRO_ABSOLUTE_MODE = 0;
    public static final int UUPRO_RELATIVE_MODE = 1;
    public static final int UUPRO_ABS_MODE_COMMAND = 0;
    public static final int UUPRO_REL_MODE_COMMAND = 1;

    /**
     * The only message code the handler acts on; startLooperRequest removes any queued copy before
     * posting, so at most one tick is pending at a time.
     */
    private static final int ACTION_SEND_COMMANDS_LOOPER = 1;

    /**
     * Set by the first looped sendUUProEvent call so that this path starts the timer only once.
     */
    public static boolean isStartLooper = false;

    static {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each tick flushes whatever moves are queued and then posts itself again, so once
                // started the loop keeps running every 50 ms until stopLooperRequest removes the
                // pending message.
                if (msg.what == ACTION_SEND_COMMANDS_LOOPER) {
                    synchronized (commandLock) {
                        if (commandList.size() > 0) {
                            sendMoveCommand();
                        }
                    }
                    startLooperRequest();
                }
            }
        };
    }

    /**
     * 获取UUPro电池电量
     */
    public static void getUUProElectricity(BleReadCallback callback) {
        BleDevice bleDevice = BluetoothConnectUtils.getConnectedBleDevice();
        // Returning here skips the callback entirely, so a caller waiting for a read result gets
        // neither success nor failure; the same guard is repeated in the read, notify and write
        // helpers below.
        if (bleDevice == null) {
            return;
        }
        BleManager.getInstance().read(BluetoothConnectUtils.getConnectedBleDevice(), ELECTRICITY_SERVICE_UUID,
                ELECTRICITY_CHARACTERISTIC_UUID, callback);
    }

    /**
     * Subscribes to notifications on the same battery characteristic that getUUProElectricity
     * reads; stopUpdateUUProElectricity ends the subscription.
     */
    public static void updateUUProElectricity(BleNotifyCallback callback) {
        BleDevice bleDevice = BluetoothConnectUtils.getConnectedBleDevice();
        if (bleDevice == null) {
            return;
        }
        BleManager.getInstance().notify(BluetoothConnectUtils.getConnectedBleDevice(), ELECTRICITY_SERVICE_UUID,
                ELECTRICITY_CHARACTERISTIC_UUID, callback);
    }

    public static void stopUpdateUUProElectricity() {
        BleDevice bleDevice = BluetoothConnectUtils.getConnectedBleDevice();
        if (bleDevice == null) {
            return;
        }
        BleManager.getInstance().stopNotify(BluetoothConnectUtils.getConnectedBleDevice(), ELECTRICITY_SERVICE_UUID,
                ELECTRICITY_CHARACTERISTIC_UUID);
    }

    /**
     * 获取 UUPro 系列号码
     */
    public static void getUUProSN(BleReadCallback callback) {
        BleDevice bleDevice = BluetoothConnectUtils.getConnectedBleDevice();
        if (bleDevice == null) {
            return;
        }
        BleManager.getInstance().read(BluetoothConnectUtils.getConnectedBleDevice(), DEVICE_INFO_SERVICE_UUID,
                DEVICE_SN_CHARACTERISTIC_UUID, callback);
    }

    /**
     * 获取 UUPro 版本
     */
    public static void getUUProVersion(BleReadCallback callback) {
        BleDevice bleDevice = BluetoothConnectUtils.getConnectedBleDevice();
        if (bleDevice == null) {
            return;
        }
        BleManager.getInstance().read(BluetoothConnectUtils.getConnectedBleDevice(), DEVICE_INFO_SERVICE_UUID,
                DEVICE_VERSION_CHARACTERISTIC_UUID, callback);
    }

    /**
     * 获取 UUPro Mode
     */
    public static void getUUProMode(BleReadCallback callback) {
        BleDevice bleDevice = BluetoothConnectUtils.getConnectedBleDevice();
        if (bleDevice == null) {
            return;
        }
        // The mode service and characteristic are written as literals here and in modifyUUProMode,
        // so both places must change together.
        BleManager.getInstance().read(BluetoothConnectUtils.getConnectedBleDevice(), "648e0001-2f43-4025-a78f-63782c3f8fbc",
                "648e0002-2f43-4025-a78f-63782c3f8fbc", callback);
    }

    /**
     * 修改 UUPro Mode
     */
    public static void modifyUUProMode(byte[] data, BleWriteCallback callback) {
        BleDevice bleDevice = BluetoothConnectUtils.getConnectedBleDevice();
        if (bleDevice == null) {
            return;
        }
        BleManager.getInstance().write(BluetoothConnectUtils.getConnectedBleDevice(), "648e0001-2f43-4025-a78f-63782c3f8fbc",
                "648e0002-2f43-4025-a78f-63782c3f8fbc", data, callback);
    }

    /**
     * 修改 UUPro名称
     */
    public static void modifyBluetoothDeviceName(BleDevice bleDevice, byte[] deviceName, BleWriteCallback callback) {
        // Unlike the other helpers, this one takes the device from the caller instead of the
        // current connection.
        if (bleDevice == null) {
            return;
        }
        BleManager.getInstance().write(bleDevice, GENERIC_SERVICE_UUID,
                DEVICE_NAME_CHARACTERISTIC_UUID, deviceName, callback);
    }

    /**
     * 蓝牙向硬件设备发送数据
     */
    private static synchronized void writeBluetoothDevice(byte[] data, BleWriteCallback callback) {
        if (BluetoothConnectUtils.getConnectedBleDevice() == null) {
            return;
        }
        // Every UART command goes to the RX characteristic of the UART service. The false argument
        // is FastBle's split flag, so a merged batch is handed over as one write. The method is
        // synchronized on the class, so calls into BleManager.write from the timer and from
        // callers happen one at a time.
        BleManager.getInstance().write(BluetoothConnectUtils.getConnectedBleDevice(), UART_SERVICE_UUID,
                UART_RX_CHARACTERISTIC_UUID, data, false, callback);
    }

    /**
     * 发送UUPro事件
     */
    public static void sendUUProEvent(int x, int y, boolean isTouch, boolean isMove,
                                      boolean isUseLooper, BleWriteCallback callback) {
        // In loop mode, moves are batched: each one is queued, five queued moves go out as one
        // merged write, and the 50 ms timer sends any smaller batch.
        if (isUseLooper) {
            if (!isStartLooper) {
                startLooperRequest();
                isStartLooper = true;
            }
            if (isMove) {
                synchronized (commandLock) {
                    commandList.add(setUUProMoveCommand(x, y, isTouch, isUUProControlRelative()));
                    if (commandList.size() == 5) {
                        sendMoveCommand();
                    }
                }
            } else {
                // A release (isTouch false) first flushes the queued moves so that they reach the
                // device before the release. A press is written straight away, and moves still
                // queued follow on the next flush.
                synchronized (commandLock) {
                    if (!isTouch) {
                        if (commandList.size() > 0) {
                            sendMoveCommand();
                        }
                    }
                }
                writeBluetoothDevice(setUUProActionEventCommand(x, y, isTouch, isUUProControlRelative()), callback);
            }
        } else {
            // Without the loop, every event becomes its own immediate write.
            if (isMove) {
                writeBluetoothDevice(setUUProMoveCommand(x, y, isTouch, isUUProControlRelative()), callback);
            } else {
                writeBluetoothDevice(setUUProActionEventCommand(x, y, isTouch, isUUProControlRelative()), callback);
            }
        }
    }

    /**
     * 多条指令合并
     */
    private static void sendMoveCommand() {
        List<byte[]> data;
        // Copying and clearing under the lock makes moves queued during the write start the next
        // batch; callers already holding commandLock can re-enter it because Java monitors are
        // reentrant.
        synchronized (commandLock) {
            data = new ArrayList<>(commandList);
            commandList.clear();
        }
        byte[] commands = mergeMultipleCommands(data);
        // Results of batched writes are dropped here, and the caller's callback is never told
        // about them.
        writeBluetoothDevice(commands, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {

            }

            @Override
            public void onWriteFailure(BleException exception) {

            }
        });
    }

    /**
     * 启动定时发送指令
     */
    private static void startLooperRequest() {
        if (mHandler != null) {
            // Removing before posting keeps a single pending tick even when both sendUUProEvent
            // and the handler call this.
            mHandler.removeMessages(ACTION_SEND_COMMANDS_LOOPER);
            mHandler.sendEmptyMessageDelayed(ACTION_SEND_COMMANDS_LOOPER, 50L);
        }
    }

    /**
     * 停止指令发送
     */
    public static void stopLooperRequest() {
        if (mHandler != null) {
            mHandler.removeMessages(ACTION_SEND_COMMANDS_LOOPER);
        }
    }

    /**
     * UPro绝对移动命令
     * 下标     :    0           1       2       3       4            5            6           7       8           9
     * 内容     :   0xAA     COUNT_L    CNT   PTYPE	     FLAG   POSITION_X_H    POS_X_L     POS_Y_H     POS_Y_L    CHECKSUM
     * 范围     :                                            表示按下或者释放
     */
    private static byte[] setUUProAbsoluteCommand(int x, int y, boolean isPressed) {
        // Pixel coordinates are scaled to 0..32767 of the full screen size. For example, x = 540
        // on a 1080-pixel width gives 540 * 32767 / 1080 = 16383, which is sent as 0x3F then 0xFF
        // in bytes 5 and 6.
        x = x * 32767 / UIUtils.getScreenFullWidth(ContextHolder.getContext());
        y = y * 32767 / UIUtils.getScreenFullHeight(ContextHolder.getContext());

        byte[] dynamic = new byte[10];
        dynamic[0] = (byte) 0xAA;
        dynamic[1] = 0x05;
        dynamic[2] = 0x01;
        dynamic[3] = 0x05;
        if (isPressed) {
            dynamic[4] = 0x01; // 按下or释放
        } else {
            dynamic[4] = 0x00;
        }
        dynamic[5] = (byte) ((x >> 8) & 0xff); // 绝对位置
        dynamic[6] = (byte) (x & 0xff); // 绝对位置
        dynamic[7] = (byte) ((y >> 8) & 0xff); // 绝对位置
        dynamic[8] = (byte) (y & 0xff); // 绝对位置
        // The checksum byte is the low byte of the unsigned sum of every byte between the header
        // and the checksum slot; shifting values above 127 down by 256 gives the same byte that
        // the cast alone would.
        int check = verifyCommands(dynamic) % 256;
        if (check > 127) {
            check -= 256;
        }
        dynamic[9] = (byte) check; //校验和
        return dynamic;
    }


    /**
     * UPro相对移动命令
     * 下标     :    0           1     2      3      4           5            6            7          8
     * 内容     :   0xAA     COUNT_L  CNT  PTYPE   POS_X_H     POS_X_L      POS_Y_H      POS_Y_L    CHECKSUM
     */
    private static byte[] setUUProRelativeMoveCommand(int dx, int dy) {
        byte[] dynamic = new byte[9];
        dynamic[0] = (byte) 0xAA;
        dynamic[1] = 0x02;
        dynamic[2] = 0x01;
        dynamic[3] = 0x04;
        // dx and dy are sent as 16-bit two's complement, so dx = -3 becomes 0xFF, 0xFD; values
        // outside -32768..32767 lose their upper bits.
        dynamic[4] = (byte) ((dx >> 8) & 0xFF); // X High
        dynamic[5] = (byte) ((dx) & 0xFF);      // X Low
        dynamic[6] = (byte) ((dy >> 8) & 0xFF); // Y High
        dynamic[7] = (byte) ((dy) & 0xFF);     // Y Low
        int check = verifyCommands(dynamic) % 256;
        if (check > 127) {
            check -= 256;
        }
        dynamic[8] = (byte) check; //校验和
        return dynamic;
    }

    /**
     * UPro相对模式点击事件
     * 下标     :     0            1     2      3      4               5
     * 内容     :   0xAA        COUNT_L  CNT  PTYPE    MOUSE_FLAG   CHECKSUM
     * 范围     :                                        表示按下或者释放
     */
    private static byte[] setUUProRelativeActionEventCommand(boolean isPressed) {
        byte[] dynamic = new byte[6];
        dynamic[0] = (byte) 0xAA;
        dynamic[1] = 0x01;
        dynamic[2] = 0x01;
        dynamic[3] = 0x01;
        if (isPressed) {
            dynamic[4] = 0x01; // 按下or释放
        } else {
            dynamic[4] = 0x00;
        }
        // The checksum covers bytes 1 to 4: a press gives 1 + 1 + 1 + 1 = 4, and a release gives
        // 3.
        int check = verifyCommands(dynamic) % 256;
        if (check > 127) {
            check -= 256;
        }
        dynamic[5] = (byte) check; //校验和
        return dynamic;
    }

    /**
     * 构建Move指令
     */
    private static byte[] setUUProMoveCommand(int x, int y, boolean isPressed, boolean isRelative) {
        byte[] command;
        if (isRelative) {
            // In relative mode, x and y are used directly as the deltas, so callers must pass
            // offsets rather than screen positions.
            command = setUUProRelativeMoveCommand(x, y);
        } else {
            command = setUUProAbsoluteCommand(x, y, isPressed);
        }
        return command;
    }

    /**
     * 构建Touch指令
     */
    private static byte[] setUUProActionEventCommand(int x, int y, boolean isPressed, boolean isRelative) {
        byte[] command;
        if (isRelative) {
            // The relative click carries no position, so x and y are ignored there; in absolute
            // mode, a click is an absolute command at the given point with the press flag set or
            // cleared.
            command = setUUProRelativeActionEventCommand(isPressed);
        } else {
            command = setUUProAbsoluteCommand(x, y, isPressed);
        }
        return command;
    }

    /**
     * 发送 UUPro KeyCode按键事件
     */
    public static void sendUUProKeyCodeEvent(int code, boolean isPressed, BleWriteCallback callback) {
        // Key events are written immediately and bypass the move queue, so pending looped moves
        // are not flushed before them.
        writeBluetoothDevice(setUUProKeyCodeCommand(code, isPressed), callback);
    }

    /**
     * 是否是UUPro相对移动模式
     */
    public static boolean isUUProControlRelative() {
        // A stored type decides by exact match with UU_PRO_USE_RELATIVE_MODE; with none stored,
        // relative mode is used only when BuildConfig.hasN() returns false.
        if (!TextUtils.isEmpty(mUUProControlType)) {
            return UU_PRO_USE_RELATIVE_MODE.equals(mUUProControlType);
        } else {
            return !BuildConfig.hasN();
        }
    }

    /**
     * Builds an eight-byte key command where byte 6 carries the code on press and 0 on release,
     * and bytes 4 and 5 stay 0. The cast keeps only the low 8 bits of the code, so 0x104 is sent
     * as 0x04, and the checksum is 4 + 1 + 3 + code.
     */
    private static byte[] setUUProKeyCodeCommand(int mappedCode, boolean isPressed) {
        byte[] dynamic = new byte[8];
        dynamic[0] = (byte) 0xAA;
        dynamic[1] = 0x04;
        dynamic[2] = 0x01;
        dynamic[3] = 0x03;
        dynamic[4] = (byte) 0x00;
        dynamic[5] = 0x00;
        if (isPressed) {
            dynamic[6] = (byte) mappedCode; // 按下or释放
        } else {
            dynamic[6] = 0x00;
        }
        int check = verifyCommands(dynamic) % 256;
        if (check > 127) {
            check -= 256;
        }
        dynamic[7] = (byte) check; //校验和
        return dynamic;
    }

    /**
     * 计算指令校验和
     */
    private static int verifyCommands(byte[] data) {
        int checksum = 0;
        if (data != null && data.length > 0) {
            // The loop starts at 1 to skip the 0xAA header and stops before the checksum slot.
            // Negative bytes get 0x100 added so that each counts as 0..255; for example, (byte)
            // 0xFF adds 255, not -1.
            for (int i = 1; i < data.length - 1; i++) {   // 从下标为1开始，校验除最后一位的所有位
                if (data[i] < 0) {
                    checksum = checksum + data[i] + 0x100; // 转换成无符号整型数 (相当于overFlow转换)
                } else {
                    checksum = checksum + data[i];
                }
            }
        }
        return checksum;
    }

    /**
     * 合并多条指令
     */
    private static byte[] mergeMultipleCommands(List<byte[]> commands) {
        // Concatenates the commands in list order with no separator, and each keeps its own header
        // and checksum. Five absolute moves make 50 bytes and five relative moves make 45, while
        // an empty list yields an empty array.
        int commandTotalLength = 0;
        for (int i = 0; i < commands.size(); i++) {
            commandTotalLength += commands.get(i).length;
        }
        byte[] commandBytes = new byte[commandTotalLength];
        int lastCommandLength = 0;
        for (int j = 0; j < commands.size(); j++) {
            byte[] command = commands.get(j);
            System.arraycopy(command, 0, commandBytes, lastCommandLength, command.length);
            lastCommandLength += command.length;
        }
        return commandBytes;
    }

    /**
     * 转义指令
     */
    private static byte[] transferredCharacter(final byte[] command) {
        List<Byte> list = new ArrayList<>();
        for (int i = 0; i < command.length; i++) {
            // The first byte is copied as it is. Later bytes equal to 0xAA (-86 as a signed byte)
            // go into the list as 0xCC, 0x01, and bytes equal to 0xCC (-52) go in as 0xCC, 0x02.
            if (i == 0) {
                list.add(command[0]);
                continue;
            }
            byte b = command[i];
            if (-86 == b) {
                list.add((byte) -52);
                list.add((byte) 1);
            } else if (-52 == b) {
                list.add((byte) -52);
                list.add((byte) 2);
            } else {
                list.add(b);
            }
        }
        byte[] targetCommandParams = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            targetCommandParams[i] = list.get(i);
        }
        return command;
    }

    public static String getUUProControlType() {
        return mUUProControlType;
    }

    /**
     * Stores the type read by isUUProControlRelative. Any value other than
     * UU_PRO_USE_RELATIVE_MODE, including UU_PRO_USE_TOUCH_BOARD, selects absolute commands, and
     * null or empty restores the default.
     */
    public static void saveUUProConnectedType(String key) {
        mUUProControlType = key;
    }
}
