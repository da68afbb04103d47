package com.brivatia.sunlogin.mediacodec;

import android.graphics.Point;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.util.Log;
import android.view.Surface;

import com.brivatia.sunlogin.bean.CodecParamBean;
import com.brivatia.sunlogin.bean.CodecParameter;
import com.brivatia.sunlogin.entity.ScreenShotInfo;
import com.brivatia.sunlogin.interfaces.IDisplayInfo;
import com.brivatia.sunlogin.interfaces.IRecorderStateChangeListener;
import com.brivatia.sunlogin.interfaces.ITackPicture;
import com.brivatia.sunlogin.interfaces.OnScreenShareCallback;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.ManagerMediaProjection;
import com.brivatia.sunlogin.util.AsyncTaskHandler;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.ThreadPoolManager;
import com.brivatia.sunlogin.util.ble.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.codec.CodecParamUtil;

import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseMediaEncoder {
    private static final String TAG = "BaseMediaEncoder";

    private static final int REPEAT_INTERVAL = 1000000;
    /**
     * Static, so all encoder instances share it. It stays empty until an encoder fills it.
     */
    protected static byte[] mSpsPpsData = new byte[0];
    protected static boolean isSupportSoftEncode;
    protected static final boolean isSupportTransform = false;
    /**
     * Four-byte start code placed before each H.264 NAL unit.
     */
    protected final byte[] h264Sep = new byte[]{0, 0, 0, 1};
    protected static final int SPS_FRAME = 7;
    protected static final int PPS_FRAME = 8;
    protected static final int I_FRAME = 5;
    protected static final int SEI_FRAME = 6;
    // Configuration
    protected static final boolean mRotation = false;

    /**
     * Static, so the last init call on any instance sets it for all of them.
     */
    protected static IDisplayInfo mDisplayInfo;
    protected boolean acquireLatestImage;//如果减少多余的帧数，发一次截图请求才取一次最新的。
    protected MediaCodec mEncoder;
    protected ManagerMediaProjection managerMediaProjection;
    // Parameters
    protected CodecParameter mCodecParameter;
    protected Surface mSurface;
    protected Point mRecordSize;
    protected int mRecordOrientation = -1;
    protected VirtualDisplay mDesktopDisplay;
    protected VirtualDisplay mScreenshotDisplay;
    protected long mTotalFrames;
    protected long mDiscardFrames;
    // Members
    protected MediaProjection mMediaProjection;
    protected IRecorderStateChangeListener recorderStateChangeListener;
    protected OnScreenShareCallback mOnScreenCallBack;
    protected MediaProjection.Callback mediaProjectionCallBack;
    protected AtomicBoolean mIsRunning = new AtomicBoolean(false);
    protected AtomicBoolean mIsRotated = new AtomicBoolean(false);
    protected AtomicBoolean mReset = new AtomicBoolean(false);
    protected AtomicBoolean mForceQuit = new AtomicBoolean(false);
    protected AtomicBoolean mIsDesktop = new AtomicBoolean(false);
    protected AtomicBoolean mPauseDesktop = new AtomicBoolean(false);
    protected AtomicBoolean mPictureGot = new AtomicBoolean(false);
    protected AtomicBoolean mReleaseWithReset = new AtomicBoolean(false);
    protected MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    protected ITackPicture takePicture;

    public void init(IDisplayInfo info, ManagerMediaProjection managerMediaProjection) {
        LogUtil.i("SunloginClient", "initDisplayInfo>>>>>>" + (info == null ? "mDisplayInfo  isEmpty" : info.getOrientation()));
        mDisplayInfo = info;
        this.managerMediaProjection = managerMediaProjection;
    }

    /**
     * @param desktop 为true，是桌面方式，设置的码率和帧率都按用户期望；false是截图方式，对应码率，分辨率都按截图设置。
     * @param codecParameter 编码参数
     * @return 编码器是否已启动
     * @throws Exception
     */
    protected boolean prepareEncoder(boolean desktop, CodecParameter codecParameter) throws Exception {
        LogUtil.i("SunloginClient", "prepareEncoder ......");
        int videoWidth = codecParameter.getRecordWidth();
        int videoHeight = codecParameter.getRecordHeight();

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
        format.setInteger(MediaFormat.KEY_BIT_RATE, CodecParameter.getBitrateWithQuality(codecParameter.getQuality(), codecParameter.getRecordWidth(), codecParameter.getRecordHeight()));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, codecParameter.getFrameRate());
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, codecParameter.getFrameInterval());
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // The value is in microseconds, so 1000000 means the last frame is encoded again after one
        // second with no new frame on the surface.
        format.setInteger(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, REPEAT_INTERVAL);
        format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
        format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel21);
        LogUtil.i("SunloginClient", "Encoder created video format: " + codecParameter.toString());
        LogUtil.i("SunloginClient", "Encoder created video format: " + format.toString());
        prepareStartEncoder(format);
        return true;
    }

    protected void createVirtualDisplay(boolean desktop, int videoWidth, int videoHeight) {
        if (managerMediaProjection == null) return;
        if (!managerMediaProjection.hasMediaProjection()) {
            return;
        }
        mMediaProjection = managerMediaProjection.getMediaProjection();
        if (mMediaProjection == null) return;
        // If the system stops the projection, the capture stops through the same path as a user
        // stop. The callback runs on the AsyncTaskHandler thread.
        mediaProjectionCallBack = new MediaProjection.Callback() {
            @Override
            public void onStop() {
                super.onStop();
                LogUtil.d("SunloginClient", "MediaProjection callback stop");
                stopCaptureRecorder();
            }
        };
        mMediaProjection.registerCallback(mediaProjectionCallBack, AsyncTaskHandler.getInstance().getHandler());
        mRecordSize = new Point(videoWidth, videoHeight);
        mRecordOrientation = getDisplayOrientation();

        LogUtil.i("SunloginClient", "createVirtualDisplay>>>> RecordOrientation" + mRecordOrientation);
        // The start callback fires only in desktop mode.
        if (desktop) onStartCallback();//回调
        // On the EGL path only the desktop display is created, in both modes.
        if (isUseEgl()) {
            createDesktopVirtualDisplay(videoWidth, videoHeight);
        } else {
            if (desktop)
                createDesktopVirtualDisplay(videoWidth, videoHeight);//根据旋转度创建桌面
            createScreenshotVirtualDisplay(videoWidth, videoHeight);//根据旋转度创建截屏
        }
    }

    protected abstract boolean isUseEgl();

    protected abstract void createScreenshotVirtualDisplay(final int videoWidth, final int videoHeight);

    protected abstract void createDesktopVirtualDisplay(final int videoWidth, final int videoHeight);

    public abstract byte[] getScreenShot();

    public abstract void openBlackScreen(boolean open);

    /**
     * @param desktop 为true，是桌面方式，设置的码率和帧率都按用户期望；false是截图方式，对应码率，分辨率都按截图设置。
     */
    protected abstract void recordVirtualDisplay(boolean desktop) throws RuntimeException;

    /**
     * 开启内部方法异步执行，区分desktop和screenshot
     *
     * @param desktop {@code true} start video record;{@code false} start screenshot
     */
    public void startCapture(final boolean desktop) {
        LogUtil.i("SunloginClient", ">>>> [desktop][helper] startCapture" + desktop);
        doCapture(desktop);
    }

    /**
     * 开启截屏or录屏
     *
     * @param desktop
     */
    private void doCapture(boolean desktop) {
        ThreadPoolManager.getLongPool().execute(() -> {
            if (!isRunning()) {
                startCaptureRecorder(desktop);
            }
        });
    }

    private void startCaptureRecorder(boolean desktop) {
        LogUtil.i("SunloginClient", "startCaptureRecorder ......" + (desktop ? "desktop" : "screenshot"));

        // mIsRunning is set before any start work, so a second doCapture queued meanwhile skips
        // its start, and stopCaptureRecorder can release a start still in progress. mForceQuit is
        // cleared first, so a flag left set by an earlier stop does not end this start, while a
        // stop arriving during setup still ends it.
        mForceQuit.set(false);
        mIsRunning.set(true);
        mIsDesktop.set(desktop);
        sendUUProConnected();
        CodecParameter codecParameter = getCodecParameter();
        // Up to three attempts to start. Success returns at once. A failure is logged and retried,
        // and only the third failure calls release(). A stop request that sets mForceQuit ends the
        // loop after the current attempt.
        for (int retryCount = 0; retryCount < 3; ++retryCount) {
            LogUtil.i("SunloginClient", "startCaptureRecorder" + (retryCount == 0 ? "..." : ", retryCount"));
            try {
                // getCodecParameter() hands back the same stored object as codecParameter above,
                // so both agree on the record size.
                if (prepareEncoder(desktop, getCodecParameter())) {
                    if (managerMediaProjection != null) {
                        createVirtualDisplay(desktop, codecParameter.getRecordWidth(), codecParameter.getRecordHeight());
                        recordVirtualDisplay(desktop);
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.i("SunloginClient", "startCaptureRecorder, exception: " + e.getLocalizedMessage());
                LogUtil.e("SunloginClient", "retryCount = " + retryCount);

                if (retryCount + 1 >= 3) {
                    release();
                    mIsRunning.set(false);
                }
            }

            if (mForceQuit.get()) {
                break;
            }
        }
    }


    /**
     * @param desktop 为true，是桌面方式，设置的码率和帧率都按用户期望；false是截图方式，对应码率，分辨率都按截图设置。
     */
    public void stopCapture(boolean desktop) {
        // Stopping the screenshot mode ends the capture only when the desktop mode is not running.
        // Stopping the desktop mode always ends it.
        acquireLatestImage = false;//截图的时候，使用之后也需要重置
        if (desktop) {//如果关闭桌面共享，则桌面停止(直接需求)，截图没有关闭;
            stopCapture();
        } else {
            if (!isDesktop()) {//如果关闭桌面共享，则桌面停止(间接需求)
                stopCapture();
            }//否则截图没有关闭
        }
    }

    protected void pauseDesktop() {
        Log.e("SunloginClient", "[desktop] pauseCapture");
        mPauseDesktop.set(true);
    }

    protected void resumeDesktop() {
        Log.e("SunloginClient", "[desktop] resumeCapture");
        mPauseDesktop.set(false);
        // The picture flag is cleared together with the pause flag.
        mPictureGot.set(false);
    }

    public void rotateAndResetCapture(boolean desktop) {
        // mReleaseWithReset must be true while stopCapture runs so release() sees it. It is
        // cleared before startCapture, which starts the capture on a pool thread.
        mReleaseWithReset.set(true);
        stopCapture(desktop);
        // A set rotated flag keeps onStartCapture and onStopCapture from reaching the listener
        // during this restart.
        setRotated(true);
        if (mCodecParameter == null) {
            mCodecParameter = initCodecParameter();
        }
        mReleaseWithReset.set(false);
        startCapture(desktop);
    }

    public void resetCapture(boolean desktop) {
        mReleaseWithReset.set(true);
        stopCapture(desktop);
        if (mCodecParameter == null) {
            mCodecParameter = initCodecParameter();
        }
        mReleaseWithReset.set(false);
        startCapture(desktop);
    }

    public void resetCapture(boolean desktop, CodecParameter codecParameter) {
        mReleaseWithReset.set(true);
        stopCapture(desktop);
        mCodecParameter = codecParameter;
        mReleaseWithReset.set(false);
        startCapture(desktop);
    }

    /**
     * When nothing is recording, the callback gets null at once. Otherwise it is kept in
     * takePicture and desktop output is paused.
     */
    public void getCurrentBitmap(ITackPicture takePicture) {
        if (isRecording()) {
            this.takePicture = takePicture;
            pauseDesktop();
        } else if (takePicture != null) {
            takePicture.takePicture(null);
        }
    }

    public Point getRecordSize() {
        return mRecordSize == null ? getDisplaySize() : mRecordSize;
    }

    public int getRecordOrientation() {
        // -1 means no display has been created yet, so the current display orientation is
        // returned.
        return mRecordOrientation == -1 ? getDisplayOrientation() : mRecordOrientation;
    }

    public Point getDisplaySize() {
        // Falls back to 360x640 when init has not supplied display info.
        return mDisplayInfo != null ? mDisplayInfo.getDisplaySize() : new Point(360, 640);
    }

    public Point getScreenSize() {
        return mDisplayInfo != null ? mDisplayInfo.getScreenSize() : new Point(1080, 1920);
    }

    public int getDisplayOrientation() {
        LogUtil.i("SunloginClient", "getDisplayOrientation>>>>>>" + (mDisplayInfo == null ? "mDisplayInfo  isEmpty" : mDisplayInfo.getOrientation()));
        return mDisplayInfo != null ? mDisplayInfo.getOrientation() : Surface.ROTATION_0;
    }

    public byte[] getParams() {
        Point recordSize = getRecordSize();
        ScreenShotInfo param = new ScreenShotInfo(recordSize.x, recordSize.y, 1);
        return param.getData();
    }

    public static byte[] getSpsPps() {
        return mSpsPpsData;
    }

    public boolean isRunning() {
        return mIsRunning.get();
    }

    /**
     * Recording requires a live encoder, the running flag, and no pending forced stop.
     */
    public boolean isRecording() {
        return mEncoder != null && mIsRunning.get() && !mForceQuit.get();
    }

    public boolean isDesktop() {
        return mIsDesktop.get();//desktop screenshot
    }

    /**
     * 方向是否改变，如果改变了需要调用resetCapture
     */
    public boolean isRotated() {
        // Always false before the first virtual display, while mRecordOrientation is still -1.
        return mRecordOrientation != -1 && getDisplayOrientation() != mRecordOrientation;
    }

    public void setRotated(boolean rotated) {
        mIsRotated.set(rotated);
    }

    public boolean getReseted() {
        return mReset.get();
    }

    public void setReseted(boolean reset) {
        mReset.set(reset);
    }

    protected void prepareStartEncoder(MediaFormat format) throws Exception {
        if (mEncoder != null) {
            try {
                LogUtil.i("SunloginClient", "prepareEncoder not null");
                mEncoder.stop();
                mEncoder.release();
                mEncoder = null;
            } catch (Exception e) {
                mEncoder = null;
                LogUtil.i("SunloginClient", "prepareStartEncoder exception " + e.getMessage());
            }
        }
        // MediaCodec requires createInputSurface after configure and before start. Frames are then
        // fed through mSurface, as COLOR_FormatSurface asks.
        mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mSurface = mEncoder.createInputSurface();
        mEncoder.start();
        LogUtil.i("SunloginClient", "Encoder start");
    }

    // H.264 NAL unit type is held in the low five bits of the header byte
    int ParseNaluType(byte b) {
        return b & 0x1f;
    }

    protected void postAcquireLatestImage() {//用于桌面
    }

    protected void resetOutputFormat() {
        // Read back through getReseted. It stays true until setReseted(false).
        mReset.set(true);
        LogUtil.i("SunloginClient", "MediaProjection output format changed. new format: " + mEncoder.getOutputFormat().toString());
    }

    protected void resetOutputBuffer() {
        LogUtil.i("SunloginClient", "MediaProjection output buffer changed.");
    }

    protected void onStartCallback() {
        LogUtil.i("SunloginClient", "MediaProjection start record.");
        if (recorderStateChangeListener != null && !mIsRotated.get()) {
            recorderStateChangeListener.onStartCapture();
        }
    }

    protected void onStopCallback() {
        LogUtil.i("SunloginClient", "MediaProjection end record.");
        if (recorderStateChangeListener != null && !mIsRotated.get()) {
            recorderStateChangeListener.onStopCapture();
        }
    }

    private CodecParameter getCodecParameter() {
        if (mCodecParameter == null) {
            mCodecParameter = initCodecParameter();
        }
        // Swaps width and height unless the record size and the display share an orientation. For
        // example, a 1080x1920 display with a 1920x1080 record size becomes 1080x1920. If either
        // size is square, checkOrientation is false and the two values swap on every call.
        boolean checkOrientation = checkOrientation(mCodecParameter.getRecordWidth(),
                mCodecParameter.getRecordHeight());
        int videoWidth = checkOrientation ? mCodecParameter.getRecordWidth() : mCodecParameter.getRecordHeight();
        int videoHeight = checkOrientation ? mCodecParameter.getRecordHeight() : mCodecParameter.getRecordWidth();
        mCodecParameter.setRecordWidth(videoWidth);
        mCodecParameter.setRecordHeight(videoHeight);
        return mCodecParameter;
    }

    /**
     * The record size starts at the display size. getCodecParameter may swap it later.
     */
    private CodecParameter initCodecParameter() {
        Point screenSize = getDisplaySize();
        CodecParamBean codecParamBean = CodecParamUtil.getCodecParameter(ContextHolder.getContext());
        return new CodecParameter.Builder()
                .setBitrate(codecParamBean.getBitrate(), 2)
                .setFrameRate(codecParamBean.getFrameRate())
                .setFrameInterval(CodecParameter.getIntervalWithQuality(codecParamBean.getQuality()))
                .setRecordSize(screenSize.x, screenSize.y)
                .setQuality(codecParamBean.getQuality())
                .build();
    }

    private void sendUUProConnected() {
        if (BluetoothConnectUtils.isUUProConnected()) {
            // delay runs the call 300 ms later on the RxJava computation scheduler, not on this
            // thread.
            Flowable.just(1).delay(300, TimeUnit.MILLISECONDS).subscribe((integer) -> {
                RemoteClientJNI.getInstance().setUUProConnectedStatus(1);
            });
        }
    }

    /**
     * True only when both sizes are landscape or both are portrait. Equal sides on either size
     * give false.
     */
    protected boolean checkOrientation(int videoWidth, int videoHeight) {
        Point screenSize = getDisplaySize();
        return ((screenSize.x > screenSize.y) && (videoWidth > videoHeight))
                || ((screenSize.x < screenSize.y) && (videoWidth < videoHeight));
    }

    private void stopCapture() {
        stopCaptureRecorder();
    }

    private void stopCaptureRecorder() {
        // Set even when nothing is running, so a start still retrying stops after its current
        // attempt. Flipping mIsRunning first means release() runs once per started capture.
        mForceQuit.set(true);
        if (mIsRunning.get()) {
            mIsRunning.set(false);
            LogUtil.i("SunloginClient", "stopCaptureRecorder start.");
            release();
            LogUtil.i("SunloginClient", "stopCaptureRecorder end.");
        }

    }

    /**
     * The listener is told about the stop before anything is torn down. The encoder stops before
     * the displays and the surface are released. Everything shares one try, so an exception skips
     * the remaining steps, but onClearNeeded still runs.
     */
    protected void release() {
        onStopCallback();//回调所有收发端，流的停止
        LogUtil.i("SunloginClient", "screen capture release.");
        try {
            if (mEncoder != null) {
                mEncoder.stop();
                mEncoder.release();
                mEncoder = null;
            }
            if (mDesktopDisplay != null) {
                mDesktopDisplay.release();
                mDesktopDisplay = null;
            }
            if (managerMediaProjection != null) {
                // The second argument is false while a reset or rotate is in progress, because
                // mReleaseWithReset is set around stopCapture there.
                managerMediaProjection.releaseMediaProjection(mediaProjectionCallBack, !mReleaseWithReset.get());
            }
            if (mScreenshotDisplay != null) {
                mScreenshotDisplay.release();
                mScreenshotDisplay = null;
            }
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
        } catch (Exception e) {
            LogUtil.i("SunloginClient", "screen capture release. exception: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        if (mOnScreenCallBack != null) {
            mOnScreenCallBack.onClearNeeded();
        }
    }

    public long getTotalFrames() {
        return mTotalFrames;
    }

    public long getDiscardFrames() {
        return mDiscardFrames;
    }

    public void setOnScreenShareCallBack(OnScreenShareCallback onScreenShareCallBack) {
        this.mOnScreenCallBack = onScreenShareCallBack;
    }

    public void setStartCallback(IRecorderStateChangeListener listener) {
        this.recorderStateChangeListener = listener;
    }
}
