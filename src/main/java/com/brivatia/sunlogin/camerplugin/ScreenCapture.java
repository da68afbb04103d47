/*
 * Captures the device screen through a MediaProjection and turns it into H.264 frames queued for a
 * remote peer, in one of two modes. In hardware mode a MediaCodec encoder takes its input from a
 * virtual display mirrored onto its input surface, and a blocking loop drains its output. In
 * screenshot mode a second virtual display fills a one-image ImageReader that getTopFrame polls;
 * each image is converted to I420 and encoded through the x264 JNI. Both paths go through
 * encodeData, which prefixes a 20-byte header and appends to the shared static bufferList that
 * getTopFrame drains from the front. initResultData must have stored the permission Intent before
 * startCapture can obtain a projection, and stopCapture sets the quit flag that ends the loop
 * before release tears everything down.
 */
package com.brivatia.sunlogin.camerplugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.Log;
import android.view.Surface;

import com.brivatia.sunlogin.bean.CodecParamBean;
import com.brivatia.sunlogin.bean.CodecParameter;
import com.brivatia.sunlogin.entity.H264Header;
import com.brivatia.sunlogin.entity.ScreenShotInfo;
import com.brivatia.sunlogin.interfaces.IDisplayInfo;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.jni.X264EncoderJNI;
import com.brivatia.sunlogin.jni.YUVUtils;
import com.brivatia.sunlogin.util.AsyncTaskHandler;
import com.brivatia.sunlogin.util.BrandUtils;
import com.brivatia.sunlogin.util.ByteUtils;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.Imageutil;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.ThreadPoolManager;
import com.brivatia.sunlogin.util.ThreadUtil;
import com.brivatia.sunlogin.util.ble.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.codec.CodecParamUtil;

import io.reactivex.Flowable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@Deprecated
public class ScreenCapture {
    /**
     * 5 × 60 × 1000 = 300000 ms; hasMediaProjection treats saved permission data older than this
     * as expired.
     */
    private static final int MAX_RETRY_TIME = 5 * 60 * 1000;//启动投屏权限五分钟过期
    private static final boolean isSupportTransform = false;//旋转屏幕是否支持画面变换
    private static final boolean mRotation = false;
    private static final String DISPLAY_NAME = "oray";
    /**
     * Each dequeueOutputBuffer call waits at most 1,000,000 µs (one second), which also bounds how
     * long the drain loop takes to notice mForceQuit.
     */
    private static final int TIMEOUT_US = 1000000;
    private static final String MIME_TYPE = "video/avc";
    /**
     * Passed as KEY_REPEAT_PREVIOUS_FRAME_AFTER, so the encoder resends the last frame once one
     * second (1,000,000 µs) passes with no new screen content, keeping the stream going on a
     * static screen.
     */
    private static final int REPEAT_INTERVAL = 1000000;
    /**
     * Four-byte Annex B start code, searched for when looking for a second NAL unit inside a
     * key-frame buffer.
     */
    private final byte[] h264Sep = new byte[]{0x00, 0x00, 0x00, 0x01};
    /**
     * NAL unit type values, compared against the low five bits returned by ParseNaluType.
     */
    private static final int I_FRAME = 5;
    private static final int SPS_FRAME = 7;
    private static final int PPS_FRAME = 8;
    private static final int SEI_FRAME = 6;
    private MediaCodec mEncoder;
    private VirtualDisplay mDesktopDisplay;
    private VirtualDisplay mScreenshotDisplay;
    private Surface mSurface;
    private MediaCodec.BufferInfo mBufferInfo;
    private MediaProjection mMediaProjection;
    private ImageReader mImageReader;
    /**
     * Set by stopCaptureRecorder to end the drain loop and stop further retries; cleared at the
     * start of startCaptureRecorder.
     */
    private AtomicBoolean mForceQuit = new AtomicBoolean(false);
    /**
     * True from the start of startCaptureRecorder until a failed start or a stopCapture; doCapture
     * uses it to decide whether to start afresh.
     */
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);
    /**
     * True when the current session runs the hardware encoder rather than screenshot mode.
     */
    private AtomicBoolean mIsDesktop = new AtomicBoolean(false);
    private AtomicBoolean mIsRotated = new AtomicBoolean(false);
    /**
     * Raised when the encoder reports an output format change; read and cleared by outside callers
     * through getReseted and setReseted.
     */
    private AtomicBoolean mReseted = new AtomicBoolean(false);
    private Point mRecordSize;//录制分辨率
    /**
     * -1 means no virtual display has been created yet, so getRecordOrientation and isRotated fall
     * back accordingly.
     */
    private int mRecordOrientation = -1;//录制方向
    private CodecParameter mCodecParameter;
    private static IDisplayInfo mDisplayInfo;
    private static Intent mResultData;
    private IStartCallback mStartCallback;
    /**
     * Outgoing frame queue, each entry a 20-byte header followed by H.264 data; encoding threads
     * add to it while getTopFrame removes from it.
     */
    public static List<byte[]> bufferList = new ArrayList<>();
    private static boolean isSupportSoftEncode = false;
    /**
     * Guards getTopFrame so that at most one delayed image grab is pending at a time; reset when a
     * grab finishes or finds no image.
     */
    private boolean acquireLatestImage;
    /**
     * Created once, from the record size at the first encoded frame, then rewritten for every
     * frame through setData.
     */
    private static H264Header mh264header;
    /**
     * Last SPS/PPS buffer seen, placed before IDR frames so each of them can be decoded on its
     * own; empty until the encoder emits one.
     */
    private static byte[] mSpsPpsData = new byte[0];
    // 记录保存投屏授权数据的时间
    private static long lastSaveTime = 0L;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ScreenCapture instance = null;

    private ScreenCapture() {
        mBufferInfo = new MediaCodec.BufferInfo();
        if (bufferList == null) {
            bufferList = new ArrayList<>();
        }
        // The synchronized wrapper keeps the same backing list, so frames already queued stay in
        // it.
        bufferList = Collections.synchronizedList(bufferList);
    }

    private long mDiscardFrames;// 记录投屏累计丢帧数
    private long mTotalFrames;// 记录投屏总帧数

    public static ScreenCapture getInstance() {
        if (instance == null) {
            synchronized (ScreenCapture.class) {
                if (instance == null) {
                    instance = new ScreenCapture();
                }
            }
        }
        return instance;
    }

    public static void initDisplayInfo(IDisplayInfo displayInfo) {
        LogUtil.i("SunloginClient","initDisplayInfo>>>>>>" + ((displayInfo == null) ? "mDisplayInfo  isEmpty" : displayInfo.getOrientation()));
        mDisplayInfo = displayInfo;
    }

    public static void initResultData(Intent resultData) {
        lastSaveTime = System.currentTimeMillis();
        mResultData = resultData;
    }

    /**
     * Returns the oldest queued frame, or an empty array when nothing is queued or removal throws.
     * In soft-encode mode it also schedules one image grab 500 ms later, which encodes
     * asynchronously and fills the queue for later calls, so the first call in that mode usually
     * returns empty.
     */
    public byte[] getTopFrame() {
        try {
            if (isSupportSoftEncode && !acquireLatestImage) {
                acquireLatestImage = true;
                // 获取当前帧图像
                AsyncTaskHandler.getInstance().postDelayed(this::acquireLatestImage, 500);

            }
            if (bufferList != null && bufferList.size() > 0) {
                return bufferList.remove(0);
            }
        } catch (Exception e) {
            Log.i("SunloginClient", "[MediaProjection] getTopFrame exception: " + e.getLocalizedMessage());
        }
        return new byte[0];
    }

    public void startCapture(boolean bDesktop) {
        LogUtil.i("SunloginClient", ">>>> [desktop][helper] startCapture" + bDesktop);
        doCapture(bDesktop);
    }

    /**
     * Runs on the long-lived pool, so callers return at once. desktop ends up true only when soft
     * encoding is unsupported and a desktop stream is asked for. A stopped capture starts in that
     * mode; a running screenshot session is torn down and restarted in hardware mode. Any other
     * running state is left as is, e.g. a second desktop request while recording does nothing.
     */
    private void doCapture(boolean bDesktop) {
        ThreadPoolManager.getLongPool().execute(() -> {
            isSupportSoftEncode = CodecParamUtil.isSoftEncode();
            LogUtil.i("SunloginClient",">>>> startCapture doCapture ......" + isRunning() + "bDesktop" + bDesktop + "isSupportSoftEncode" + isSupportSoftEncode);
            //用于控制当启动屏幕截图时isDesktop是true，则停止截屏并开始录屏
            boolean desktop = false;
            //不支持软编码且需要录屏时使用硬编码
            if (!isSupportSoftEncode && bDesktop) {
                desktop = true;
            }
            if (!isRunning()) {
                startCaptureRecorder(desktop);
            } else if (!isDesktop() && desktop) {
                // 释放当前正在截屏的资源，申请硬编码
                stopCapture(true);
                startCaptureRecorder(true);
            }
        });
    }


    /**
     * Blocks for the whole hardware session, because recordVirtualDisplay loops until mForceQuit
     * is set; in screenshot mode it returns at once and capture continues through the ImageReader.
     * Setup exceptions are retried up to three times, 500 ms apart, unless a stop arrives. If no
     * attempt reaches recording, everything is released and mIsRunning is cleared.
     */
    private void startCaptureRecorder(boolean bDesktop) {
        LogUtil.i("SunloginClient","startCaptureRecorder ......" + (bDesktop ? "desktop" : "screenshot"));
        int retryCount = 0;
        boolean started = false;
        // Cleared before setup so that a flag left set by an earlier stop does not end this
        // recording at once, while a stop arriving during setup still ends it.
        mForceQuit.set(false);
        mIsRunning.set(true);
        mIsDesktop.set(bDesktop);
        // 给UUPro发送投屏已开启
        sendUUProConnected();
        // 没有配置参数的通过initCodecParameter初始化
        CodecParameter mCodecParameter = getCodecParameter();
        do {
            LogUtil.i("SunloginClient","startCaptureRecorder" + (retryCount == 0 ? "..." : ", retryCount"));
            try {
                // getCodecParameter aligns width and height with the current display orientation
                // before the encoder and the virtual displays are sized, so both use the same
                // dimensions.
                if (prepareEncoder(bDesktop, getCodecParameter())) {
                    // The projection is kept across retries and rebuilt from the saved permission
                    // Intent only when absent, e.g. after release.
                    if (mMediaProjection == null) {
                        mMediaProjection = getMediaProjection();
                    }
                    if (mMediaProjection != null) {
                        createVirtualDisplay(bDesktop, mCodecParameter.getRecordWidth(), mCodecParameter.getRecordHeight());
                        recordVirtualDisplay(bDesktop);
                        started = true;
                    }
                    // Leaves the loop whether or not a projection was obtained; only exceptions
                    // lead to a retry.
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtil.i("SunloginClient","startCaptureRecorder, exception: " + ex.getLocalizedMessage());
                LogUtil.e("SunloginClient","retryCount = " + retryCount);
                retryCount++;
                ThreadUtil.sleep(500);
            }
        } while ( retryCount < 3 && !mForceQuit.get());
        if (!started) {
            release();
            mIsRunning.set(false);
        }
    }

    /**
     * 给UUPro发送投屏已开启
     */
    private void sendUUProConnected() {
        // When the Bluetooth check reports the device connected, the native client receives status
        // 1 after a 300 ms delay on the RxJava timer, without holding up capture setup.
        if (BluetoothConnectUtils.isUUProConnected()) {
            Flowable.just(1).delay(300, TimeUnit.MILLISECONDS)
                    .subscribe(integer -> RemoteClientJNI.getInstance().setUUProConnectedStatus(1));
        }

    }

    /**
     * Stores the size and the display orientation at creation, which getRecordSize,
     * getRecordOrientation and isRotated compare against later. Does nothing when no projection
     * exists.
     */
    public void createVirtualDisplay(boolean bDesktop, int nWidth, int nHeight) {
        if (mMediaProjection == null) {
            return;
        }
        mRecordSize = new Point(nWidth, nHeight);
        mRecordOrientation = getDisplayOrientation();
        LogUtil.i("SunloginClient","createVirtualDisplay>>>> RecordOrientation" + mRecordOrientation);
        // Hardware mode mirrors the screen to both the ImageReader and the encoder surface, so
        // getScreenShot still has images while recording.
        if (bDesktop) {//录屏时创建两个显示器
            createScreenshotVirtualDisplay(nWidth, nHeight);
            createDesktopVirtualDisplay(nWidth, nHeight);
            Log.d("SunloginClient", "MediaProjection created virtual display: " + mDesktopDisplay.getDisplay().toString());
        } else {
            createScreenshotVirtualDisplay(nWidth, nHeight);
            Log.d("SunloginClient", "MediaProjection created virtual display: " + mScreenshotDisplay.getDisplay().toString());

        }
    }

    /**
     * @param nWidth
     * @param nHeight
     */
    private void createDesktopVirtualDisplay(int nWidth, int nHeight) {
        if (null != mDesktopDisplay) {
            mDesktopDisplay.release();
            mDesktopDisplay = null;
        }
        // Mirrors the screen onto the encoder's input surface, so mSurface must already come from
        // prepareStartEncoder; an earlier display is released first.
        mDesktopDisplay = mMediaProjection.createVirtualDisplay(DISPLAY_NAME + "-display1",
                nWidth, nHeight, 1, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mSurface, null, null);
    }

    /**
     * Recreates the ImageReader and its mirroring display, and initialises the x264 encoder at the
     * same size with 20 and twice the pixel count, e.g. 720×1280 gives 1,843,200.
     */
    private void createScreenshotVirtualDisplay(int nWidth, int nHeight) {
        // 截屏用的图片缓冲器，最多同时持有一张图片
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        mImageReader = ImageReader.newInstance(nWidth, nHeight, PixelFormat.RGBA_8888, 1);
        if (null != mScreenshotDisplay) {
            mScreenshotDisplay.release();
            mScreenshotDisplay = null;
        }
        X264EncoderJNI.getInstance().initX264Encode(nWidth, nHeight, 20, 2 * nWidth * nHeight);
        // Created after the reader so that the reader's surface exists to receive the mirrored
        // frames.
        mScreenshotDisplay = mMediaProjection.createVirtualDisplay(DISPLAY_NAME + "-screenmirror",
                nWidth, nHeight, 1,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mImageReader.getSurface(), null, null);
    }

    /**
     * 获取屏幕数据进行软件编码
     */
    private void acquireLatestImage() {
        try {
            if (mImageReader != null) {
                // 通过ImageReader获取当前帧图像
                Image image = mImageReader.acquireNextImage();
                // 如果图片为空则改为false
                if (image == null) {
                    acquireLatestImage = false;
                    return;
                }
                imageToYUVData(image);
            } else acquireLatestImage = false;
        } catch (Exception e) {
            LogUtil.i("SunloginClient",">>>>>> acquireLatestImage>>> error" + e.getMessage());
            acquireLatestImage = false;
        }
    }

    /**
     * Runs on the short pool. The RGBA pixels of the image's bitmap are copied into a
     * width×height×4 buffer, converted to I420 and encoded by x264 with the current time in ms as
     * timestamp, then queued through encodeData.
     */
    private void imageToYUVData(Image image) {
        ThreadPoolManager.getShortPool().execute(()->{
            image.getPlanes();

            int width = image.getWidth();
            int height = image.getHeight();
            int pixelStride = width * height;
            Bitmap bitmapFinal = Imageutil.imageToBitmap(image, false);
            ByteBuffer buffer = ByteBuffer.allocate(bitmapFinal.getWidth() * bitmapFinal.getHeight() * 4);
            bitmapFinal.copyPixelsToBuffer(buffer);
            bitmapFinal.recycle();
            LogUtil.i("SunloginClient",">>>>>> imageToYUVData>>>>>>>");
            if (buffer != null) {
                // I420 takes one byte per pixel of luma plus a quarter each for two chroma planes:
                // 720×1280 = 921,600 pixels gives 1,382,400 bytes.
                byte[] i420buff = new byte[pixelStride * 3 / 2];
                // 将图片转为YUV数据
                YUVUtils.getInstance().RGBAToI420(buffer.array(), i420buff, width, height);
                byte[] h264 = X264EncoderJNI.getInstance().encoderData(i420buff, i420buff.length, System.currentTimeMillis());

                // 编码数据
                encodeData(h264);
            }
            // Cleared only after encoding, so getTopFrame does not schedule another grab while
            // this one is still converting.
            acquireLatestImage = false;
        });
    }

    @SuppressLint("WrongConstant")
    private boolean prepareEncoder(boolean bDesktop, CodecParameter parameter) throws Exception {
        boolean bHardCodecSupport = true;
        LogUtil.i("SunloginClient","prepareEncoder ......");
        if (bDesktop) {
            // 获得用于编码数据的媒体格式
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, parameter.getRecordWidth(),
                    parameter.getRecordHeight());
            // Bitrate is derived by CodecParameter from quality and record size; frame rate and
            // key-frame interval come from the same parameter object.
            format.setInteger(MediaFormat.KEY_BIT_RATE,
                    CodecParameter.getBitrateWithQuality(parameter.getQuality(),
                            parameter.getRecordWidth(), parameter.getRecordHeight()));
            format.setInteger(MediaFormat.KEY_FRAME_RATE, parameter.getFrameRate());
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, parameter.getFrameInterval());
            // Surface input: frames come from the virtual display instead of from queued input
            // buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, REPEAT_INTERVAL);
            format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
            format.setInteger(MediaFormat.KEY_LEVEL, 64);
            LogUtil.i("SunloginClient","Encoder created video format: " + parameter.toString());
            LogUtil.i("SunloginClient","Encoder created video format: " + format.toString());
            // 创建媒体编码器用于编码，可能失败
            prepareStartEncoder(format);
        }
        return bHardCodecSupport;
    }

    @SuppressLint("WrongConstant")
    private void prepareStartEncoder(MediaFormat format) throws Exception {
        if (mEncoder != null) {
            try {
                LogUtil.i("SunloginClient","prepareEncoder not null");
                mEncoder.stop();
                mEncoder.release();
                mEncoder = null;
            } catch (Exception e) {
                mEncoder = null;
                LogUtil.i("SunloginClient","prepareStartEncoder exception " + e.getMessage());
            }

        }
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The old input surface is released before being replaced; the desktop display that wrote
        // to it is recreated afterwards by createDesktopVirtualDisplay.
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = mEncoder.createInputSurface();
        mEncoder.start();

        LogUtil.i("SunloginClient","Encoder start");
    }

    /**
     * 录制虚拟显示
     * @param bDesktop
     * @throws RuntimeException
     */
    private synchronized void recordVirtualDisplay(boolean bDesktop) throws RuntimeException {
        if (bDesktop) {
            onStartCallback();
            // Counters restart with each recording session.
            mTotalFrames = 0;
            mDiscardFrames = 0;
            while (!mForceQuit.get()) {
                int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
                if (index >= 0) {
                    // encode
                    encodeToVideoTrack2(index);
                    // Released without rendering once copied, returning the buffer to the codec so
                    // it can keep producing output.
                    mEncoder.releaseOutputBuffer(index, false);
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    LogUtil.i("SunloginClient","receive output format changed.");
                    resetOutputFormat();
                } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Log.d("SunloginClient", "receive output buffers changed!");
                    resetOutputBuffer();
                }
            }
        }
    }

    /**
     * Only raises the flag for outside callers and logs the new format; the drain loop keeps
     * running.
     */
    private void resetOutputFormat() {
        mReseted.set(true);
        Log.i("SunloginClient", "MediaProjection output format changed. "
                + "new format: " + mEncoder.getOutputFormat().toString());
    }

    private void resetOutputBuffer() {

        Log.i("SunloginClient", "MediaProjection output buffer changed.");
    }

    /**
     * A zero-size buffer is dropped; otherwise mBufferInfo.size bytes are copied out and queued,
     * with mBufferInfo still holding this buffer's flags when encodeData reads them.
     */
    private void encodeToVideoTrack2(int index) {
        ByteBuffer encodedData = mEncoder.getOutputBuffer(index);
        if (mBufferInfo.size == 0) {
            Log.d("SunloginClient", "info.size == 0, drop it.");
            encodedData = null;
        }
        if (encodedData != null) {
            byte[] data = new byte[mBufferInfo.size];
            encodedData.get(data);
            encodeData(data);
        }
    }

    /**
     * 编码得到的数据，加上报头后放入发送队列
     */
    private void encodeData(byte[] data) {
        // Only data longer than five bytes that starts with the 00 00 00 01 start code is queued;
        // anything else is dropped without being counted. The NAL type comes from byte 4. The
        // header type byte is 1 for key frames, 3 for SPS/PPS and 0 otherwise, and the payload
        // always starts at offset 20.
        if (null == data || data.length <= 5) {
            return;
        }
        Point point = getRecordSize();
        if (null == mh264header) {
            mh264header = new H264Header(point);
        }
        if (data[0] == 0x00
                && data[1] == 0x00
                && data[2] == 0x00
                && data[3] == 0x01) {
            mTotalFrames++;
            // Logs at frames 1, 1001, 2001 and so on.
            if (mTotalFrames % 1000 == 1) {
                LogUtil.i("SunloginClient", "frame statistic: total=" + mTotalFrames + ", discard=" + mDiscardFrames);
            }
            // A buffer counts as key either through the codec flag or through an IDR type in its
            // first NAL.
            boolean isKeyFrame = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
            int nNaluType = ParseNaluType(data[4]);
            // 7 sps, 8 pps, 5 i帧
            if (nNaluType == I_FRAME || isKeyFrame) {
                mh264header.setData(point.x, point.y, 32, (byte) 1);
                byte[] cameData;
                if (nNaluType == I_FRAME) {
                    // Layout is header, then SPS/PPS, then frame: with 1000 data bytes and 30
                    // cached bytes the array holds 1050, with SPS/PPS at 20 and the frame at 50.
                    cameData = new byte[data.length + 20 + mSpsPpsData.length];
                    System.arraycopy(mh264header.getData(), 0, cameData, 0, mh264header.getDataLength());
                    System.arraycopy(mSpsPpsData, 0, cameData, 20, mSpsPpsData.length);
                    System.arraycopy(data, 0, cameData, 20 + mSpsPpsData.length, data.length);
                } else {
                    // 查找第二个NALU，若为i帧则在前面加上sps/pps
                    int pos = ByteUtils.getByteIndexOf(data, h264Sep, 4);
                    // If the next NAL is IDR, the bytes before it are dropped and the cached
                    // SPS/PPS put in their place: pos 40, length 1000 and cache 30 give 960 + 20 +
                    // 30 = 1010 bytes. Otherwise the whole buffer goes behind the header.
                    if (pos >= 4 && ParseNaluType(data[pos + 4]) == I_FRAME) {
                        cameData = new byte[data.length - pos + 20 + mSpsPpsData.length];
                        System.arraycopy(mh264header.getData(), 0, cameData, 0, mh264header.getDataLength());
                        System.arraycopy(mSpsPpsData, 0, cameData, 20, mSpsPpsData.length);
                        System.arraycopy(data, pos, cameData, 20 + mSpsPpsData.length, data.length - pos);
                    } else {
                        cameData = new byte[data.length + 20];
                        System.arraycopy(mh264header.getData(), 0, cameData, 0, mh264header.getDataLength());
                        System.arraycopy(data, 0, cameData, 20, data.length);
                    }
                }
                // A key frame decodes on its own, so any backlog is dropped and counted in
                // mDiscardFrames; the queue restarts from this frame, which bounds the delay to
                // the peer.
                if (bufferList.size() > 0) {
                    if (bufferList.size() > 25) {
                        LogUtil.i("SunloginClient","****** remove h264 data, count: " + bufferList.size());
                    }
                    mDiscardFrames += bufferList.size();
                    bufferList.clear();
                }
                bufferList.add(cameData);
            } else if (nNaluType == SPS_FRAME || nNaluType == PPS_FRAME) {
                // The cache is replaced by the whole buffer, so when SPS and PPS arrive in
                // separate buffers only the later one is kept; the buffer is also queued for the
                // peer.
                mSpsPpsData = null;
                mSpsPpsData = new byte[data.length];
                System.arraycopy(data, 0, mSpsPpsData, 0, data.length);
                LogUtil.i("SunloginClient","****** save sps/pps data, size: " + mSpsPpsData.length);
                byte[] cameData = new byte[data.length + 20];
                mh264header.setData(point.x, point.y, 32, (byte) 3);
                System.arraycopy(mh264header.getData(), 0, cameData, 0, mh264header.getDataLength());

                System.arraycopy(data, 0, cameData, 20, data.length);
                bufferList.add(cameData);
            } else {
                byte[] cameData = new byte[data.length  + 20];
                mh264header.setData(point.x, point.y, 32, (byte) 0);

                System.arraycopy(mh264header.getData(), 0, cameData, 0, mh264header.getDataLength());
                System.arraycopy(data, 0, cameData, 20, data.length);
                bufferList.add(cameData);
            }
        }
    }

    /**
     * A false (screenshot) request stops only a screenshot session, so it never ends a running
     * hardware recording; true stops whatever runs. The grab flag is cleared first.
     */
    public void stopCapture(boolean bDesktop) {

        acquireLatestImage = false;
        if (bDesktop) {
            stopCapture();
        } else if (!isDesktop()) {
            stopCapture();
        }
    }

    private void stopCapture() {
        stopCaptureRecorder();
        mIsRunning.set(false);
    }

    /**
     * Sets the quit flag even when not running, so a start still in setup ends its retries and
     * loop. When running, it waits 200 ms and then calls release, which also waits for the drain
     * loop to exit through the shared monitor.
     */
    private void stopCaptureRecorder() {
        mForceQuit.set(true);
        if (mIsRunning.get()) {
            LogUtil.i("SunloginClient","stopCaptureRecorder start.");
            ThreadUtil.sleep(200);
            release();
            LogUtil.i("SunloginClient","stopCaptureRecorder end.");
        }
    }

    /**
     * The rotated flag keeps onStartCallback from notifying again on restart; startCapture is
     * asynchronous, so this returns before the new capture runs.
     */
    public void rotateAndResetCapture(boolean bDesktop) {
        stopCapture(bDesktop);
        setRotated(true);
        startCapture(bDesktop);
    }

    /**
     * Keeps the current parameters, creating defaults only if none exist; getCodecParameter later
     * swaps width and height to match the new orientation.
     */
    public void resetCapture(boolean bDesktop) {
        stopCapture(bDesktop);
        if (null == mCodecParameter) {
            mCodecParameter = initCodecParameter();
        }
        startCapture(bDesktop);
    }

    /**
     * Replaces the parameters; a null here is rebuilt from defaults by getCodecParameter.
     */
    public void resetCapture(boolean bDesktop, CodecParameter parameter) {
        stopCapture(bDesktop);
        mCodecParameter = parameter;
        startCapture(bDesktop);
    }

    /**
     * Each release step sets its field to null. A failed encoder stop is logged and skipped; if
     * another step throws, the rest are skipped, but the queue is still cleared below.
     */
    private synchronized void release() {
        LogUtil.i("SunloginClient","screen capture release.");
        try {
            if (mEncoder != null) {
                try {
                    mEncoder.stop();
                } catch (Exception e) {
                    LogUtil.i("SunloginClient","screen capture release. encoder stop exception: " + e.getLocalizedMessage());
                }
                mEncoder.release();
                mEncoder = null;
            }
            if (mDesktopDisplay != null) {
                mDesktopDisplay.release();
                mDesktopDisplay = null;
            }
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
            if (mScreenshotDisplay != null) {
                mScreenshotDisplay.release();
                mScreenshotDisplay = null;
            }
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
        } catch (Exception e) {
            LogUtil.i("SunloginClient","screen capture release. exception: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        if (bufferList != null) {
            bufferList.clear();
        }
    }

    public Point getRecordSize() {
        // Before any virtual display is created, this falls back to the display size.
        if (mRecordSize == null) {
            return getDisplaySize();
        }
        return mRecordSize;
    }

    public int getRecordOrientation() {
        if (mRecordOrientation == -1) {
            return getDisplayOrientation();
        }
        return mRecordOrientation;
    }

    public Point getDisplaySize() {
        // Without display info, defaults to a 360×640 portrait size.
        if (mDisplayInfo != null)
            return mDisplayInfo.getDisplaySize();
        else
            return new Point(360, 640);
    }

    public Point getScreenSize() {
        // Without display info, defaults to 1080×1920.
        if (mDisplayInfo != null)
            return mDisplayInfo.getScreenSize();
        else
            return new Point(1080, 1920);
    }

    public int getDisplayOrientation() {
        LogUtil.i("SunloginClient","getDisplayOrientation>>>>>>" + ((mDisplayInfo == null) ? "mDisplayInfo  isEmpty" : mDisplayInfo.getOrientation()));
        if (mDisplayInfo != null)
            return mDisplayInfo.getOrientation();
        else
            return 0;
    }

    public static boolean hasMediaProjection() {
        long curTime = System.currentTimeMillis();
        // True only when permission data was saved no more than 300000 ms ago and the BrandUtils
        // model check is false; data saved six minutes ago gives false.
        return (mResultData != null) && (curTime - lastSaveTime) <= MAX_RETRY_TIME && !BrandUtils.isRedMiK50();
    }

    /**
     * -1 is Activity.RESULT_OK. Returns null when no permission data is saved, the service is
     * unavailable or the call throws.
     */
    private static MediaProjection getMediaProjection() {
        try {
            if (mResultData != null) {
                MediaProjectionManager mediaProjectionManager =
                        (MediaProjectionManager) ContextHolder.getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                if (mediaProjectionManager != null)
                    return mediaProjectionManager.getMediaProjection(-1, mResultData);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the newest mirrored frame as bitmap bytes, or an empty array when no projection,
     * reader, image or bitmap is available.
     */
    public byte[] getScreenShot() {
        if (mMediaProjection == null)
            return new byte[0];

        if (mImageReader == null)
            return new byte[0];

        Image image = mImageReader.acquireLatestImage();

        if (image == null)
            return new byte[0];

        Bitmap bitmap = Imageutil.imageToBitmap(image);

        if (bitmap == null)
            return new byte[0];

        return Imageutil.bitmap2Bytes(bitmap);
    }

    public byte[] getParams() {
        // Uses the record size, so before any capture this reports the display size.
        Point point = getRecordSize();
        ScreenShotInfo screenInfo = new ScreenShotInfo(point.x, point.y, 1);
        return screenInfo.getData();
    }

    public boolean isRunning() {
        return mIsRunning.get();
    }

    public boolean isRecording() {
        // mEncoder is assigned only through prepareStartEncoder in hardware mode, so this is false
        // during screenshot sessions.
        return mEncoder != null && mIsRunning.get() && !mForceQuit.get();
    }

    private boolean isDesktop() {
        return mIsDesktop.get();
    }

    public boolean isRotated() {
        // Compares the current orientation with the one saved at display creation; false before
        // any display exists. It does not read the flag set by setRotated.
        return ((mRecordOrientation != -1) && (getDisplayOrientation() != mRecordOrientation));
    }

    public void setRotated(boolean isRotated) {
        mIsRotated.set(isRotated);
    }

    /**
     * Example: a 1080×2400 portrait display with parameters 1280×720 gives false from
     * checkOrientation, so the stored values become 720×1280, and a second call keeps them. If
     * either side is square, the check is false and the values swap on every call.
     */
    private CodecParameter getCodecParameter() {
        if (mCodecParameter == null) {
            mCodecParameter = initCodecParameter();
        }

        // swap width and height to match the current display orientation
        boolean rotateRatio = checkOrientation(mCodecParameter.getRecordWidth(), mCodecParameter.getRecordHeight());
        int width = rotateRatio ? mCodecParameter.getRecordWidth() : mCodecParameter.getRecordHeight();
        int height = rotateRatio ? mCodecParameter.getRecordHeight() : mCodecParameter.getRecordWidth();
        mCodecParameter.setRecordWidth(width);
        mCodecParameter.setRecordHeight(height);

        return mCodecParameter;
    }

    /**
     * 默认状态下码率频率等初始化信息
     *
     * @return
     */
    private CodecParameter initCodecParameter() {
        // Record size starts at the display size; bitrate, frame rate and quality come from cached
        // codec settings, and the key-frame interval is derived from quality.
        Point point = getDisplaySize();

        CodecParamBean codecParameterCache = CodecParamUtil.getCodecParameter(ContextHolder.getContext());

        CodecParameter.Builder builder = new CodecParameter.Builder()
                .setBitrate(codecParameterCache.getBitrate(), 2)
                .setFrameRate(codecParameterCache.getFrameRate())
                .setFrameInterval(CodecParameter.getIntervalWithQuality(codecParameterCache.getQuality()))
                .setRecordSize(point.x, point.y)
                .setQuality(codecParameterCache.getQuality());
        return builder.build();
    }

    /**
     * True when both sizes are landscape or both portrait.
     */
    private boolean checkOrientation(int nWidth, int nHeight) {
        Point point = getDisplaySize();

        return (((point.x > point.y) && (nWidth > nHeight))) ||
                ((point.x < point.y) && (nWidth < nHeight));
    }

    public boolean getReseted() {
        return mReseted.get();
    }

    public void setReseted(boolean isReseted) {
        mReseted.set(isReseted);
    }

    private void onStartCallback() {
        LogUtil.i("SunloginClient","MediaProjection start record.");
        if (mStartCallback != null && !mIsRotated.get()) {//在应用旋转过程中投屏只发一次onStartCalback
            mStartCallback.onStartCapture();
        }
    }

    /**
     * Returns the cached array itself, empty until the encoder has produced an SPS or PPS.
     */
    public static byte[] getSpsPps() {
        return mSpsPpsData;
    }

    //取低5位获取当前帧类型，sps为7，pps为8
    int ParseNaluType(byte rethType) {
        // Examples: 0x65 gives 5 (IDR), 0x67 gives 7 and 0x68 gives 8.
        return (int) (rethType & (byte) 0x1F);
    }

    public long getDiscardFrames() {
        return mDiscardFrames;
    }

    public long getTotalFrames() {
        return mTotalFrames;
    }

    public void setStartCallback(IStartCallback startCallback) {
        mStartCallback = startCallback;
    }

    /**
     * Fired when the drain loop starts, unless the rotated flag is set.
     */
    public interface IStartCallback {
        /**
         * called on capture view start
         */
        void onStartCapture();
    }

}
