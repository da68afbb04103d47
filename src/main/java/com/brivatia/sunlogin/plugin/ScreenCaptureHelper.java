/*
 * Wraps a shared screen-capture object with the calls a remote session makes: start and stop
 * capture, report monitor geometry, fetch frames and react to display rotation. getParams records
 * the capture size and the current display rotation. rotateCommand later compares the live
 * rotation with that recorded value. On a change it restarts capture and raises a flag, so the
 * next getFrame returns a two-byte marker instead of image data. Monitor geometry is packed into a
 * fixed 152-byte record built by the inner MonitorInfo and TagRect classes, and reboot or shutdown
 * run as root shell commands only when the application's root status equals 4.
 */
package com.brivatia.sunlogin.plugin;

import android.content.Context;
import android.graphics.Point;

import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.parser.ConvertBytes;
import com.brivatia.sunlogin.service.CommandLinux;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenCaptureHelper {

    private ScreenCapture mCapturer;
    /**
     * Held weakly so the helper does not keep the context alive; get() returns null once the
     * context has been collected.
     */
    private WeakReference<Context> mWeakContext;
    /**
     * Set by rotateCommand after a restart and cleared by the next getFrame call, so exactly one
     * marker frame follows each detected rotation.
     */
    private AtomicBoolean mRotated = new AtomicBoolean(false);
    /**
     * Filled by getParams; mRotation is the baseline rotateCommand compares the live display
     * rotation against.
     */
    private int mWidth, mHeight, mRotation;

    public ScreenCaptureHelper(Context context) {
        mWeakContext = new WeakReference<Context>(context);
        mCapturer = ScreenCapture.getInstance(context);
    }

    private void startCaptureImpl() {
        mCapturer.run();
    }

    public int startCapture() {
        LogUtil.i("SunloginClient", "====== startCapture ......");
        try {
            // A running capture is stopped before run() is called again, so both branches end with
            // capture freshly started; any exception becomes -1.
            if (!mCapturer.isScreenStopped()) {
                stopCapture();
                startCaptureImpl();
            } else {
                startCaptureImpl();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        LogUtil.i("SunloginClient", "====== startCapture ......ok");
        return 0;
    }

    public int stopCapture() {
        LogUtil.i("SunloginClient", "====== stopCapture ......");
        try {
            mCapturer.stopCapture();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        LogUtil.i("SunloginClient", "====== stopCapture ......ok");
        return 0;
    }

    public int rotateCommand() {
        LogUtil.i("SunloginClient", "====== rotateCommand ......");
        int ndispRotate = UIUtils.getDisplayRotation(mWeakContext.get());
        int result = 0;
        try {
            // Compares against the rotation stored by the last getParams call; for example, stored
            // 0 and live 1 causes a stop, a restart and the marker flag.
            if (mRotation != ndispRotate) { // 屏幕旋转
                mCapturer.stopCapture();
                mCapturer.run();
                mRotated.set(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    public int rebootCommand() {
        LogUtil.i("SunloginClient", "====== rebootCommand ......");
        int result = -1;
        SunloginApplication app = (SunloginApplication) mWeakContext.get().getApplicationContext();
        // Only root status 4 runs the command; any other status returns -1 without touching the
        // shell.
        if (SunloginApplication.rootStatus == 4) {
            CommandLinux.execCommand("reboot", true);
            result = 0;
        }
        return result;
    }

    public int shutdownCommand() {
        LogUtil.i("SunloginClient", "====== shutdownCommand ......");
        int result = -1;
        SunloginApplication app =  (SunloginApplication) mWeakContext.get().getApplicationContext();
        if (SunloginApplication.rootStatus == 4) {
            // The -p option makes the reboot command power the device off instead of restarting
            // it.
            CommandLinux.execCommand("reboot -p", true);
            result = 0;
        }
        return result;
    }

    public int enumScreen() {
        LogUtil.i("SunloginClient", "====== enumScreen ......");
        // Always reports one screen; selectScreen likewise ignores its index and returns 0.
        return 1;
    }

    public byte[] getParams() {
        Point point = mCapturer.getRecordSize();
        mWidth = point.x;
        mHeight = point.y;
        mRotation = UIUtils.getDisplayRotation(mWeakContext.get());

        // Index 1 with the origin at 0,0, so right and bottom carry the width and height; the
        // rotation value goes into the slot MonitorInfo stores as bpp.
        MonitorInfo info = new MonitorInfo(1, "screen1", 0, 0, mWidth, mHeight, mRotation);
        LogUtil.i("SunloginClient", "width: " + mWidth + ", height: " + mHeight
                + ", rotation: " + mRotation + ", index: 1" + ", info size: "
                + info.getDataLength());
        return info.getData();
    }

    public int selectScreen(int index) {
        LogUtil.i("SunloginClient", "====== selectScreen ......");
        return 0;
    }

    byte[] mNewData1;
    byte[] mNewData2;

    /**
     * Returns two 0x30 bytes once after a rotation, a single 0x30 byte when ScreenCapture has no
     * frame (empty array), and otherwise the frame bytes unchanged.
     */
    public byte[] getFrame() {
        if (mRotated.get()) {
            mRotated.set(false);
            LogUtil.i("SunloginClient", "getFrame , size = 2");
            mNewData2 = new byte[2];
            mNewData2[0] = 0x30;
            mNewData2[1] = 0x30;
            return mNewData2;
        } else {
            byte[] data = ScreenCapture.getTopFrame();
            if (data.length == 0) {
                mNewData1 = new byte[1];
                mNewData1[0] = 0x30;
                return mNewData1;
            }
            return data;
        }
    }

    /**
     * Record layout: index int at 0, name bytes from 4, the 16-byte rect at 132 and bpp at 148, so
     * 148 + 4 = 152; names must fit in the 128 bytes before the rect.
     */
    protected static final int MONITOR_INFO_SIZE = 152;
    protected static final int MONITOR_INFO_OFFSET_RECT = 132;
    protected static final int MONITOR_INFO_OFFSET_BPP = 148;
    protected static final int MONITOR_INFO_OFFSET_NAME = 4;

    /**
     * Packs four ints into 16 bytes at offsets 0, 4, 8 and 12, with the byte order set by
     * ConvertBytes.intToBytes; the no-arg constructor never calls fillData, so its data stays all
     * zero.
     */
    class TagRect {
        public int left = 0;
        public int top = 0;
        public int right = 0;
        public int bottom = 0;
        private byte data[] = new byte[16];

        public TagRect() {

        }

        public TagRect(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            fillData();
        }

        private void fillData() {
            ConvertBytes.intToBytes(left, data, 0);
            ConvertBytes.intToBytes(top, data, 4);
            ConvertBytes.intToBytes(right, data, 8);
            ConvertBytes.intToBytes(bottom, data, 12);
        }

        public byte[] getData() {
            return data;
        }

        public int getLength() {
            return data.length;
        }
    }

    class MonitorInfo {
        private byte data[] = new byte[MONITOR_INFO_SIZE];
        private TagRect rect;
        private int index;
        private String name;
        private int bpp;

        public MonitorInfo(int index, String name, int left, int top, int right, int bottom, int bpp) {
            this.rect = new TagRect(left, top, right, bottom);
            this.index = index;
            this.name = name;
            this.bpp = bpp;
            fillData();
        }

        private void fillData() {
            ConvertBytes.intToBytes(index, data, 0);
            // Encoded with the platform default charset; unused name bytes remain zero, so the
            // name is zero-padded.
            byte[] bytename = name.getBytes();
            System.arraycopy(bytename, 0, data, MONITOR_INFO_OFFSET_NAME, bytename.length);
            byte[] byterect = rect.getData();
            System.arraycopy(byterect, 0, data, MONITOR_INFO_OFFSET_RECT, byterect.length);
            ConvertBytes.intToBytes(bpp, data, MONITOR_INFO_OFFSET_BPP);
        }

        public byte[] getData() {
            return data;
        }

        int getDataLength() {
            return data.length;
        }
    }
}
