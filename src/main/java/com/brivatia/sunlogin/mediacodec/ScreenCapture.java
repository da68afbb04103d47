package com.brivatia.sunlogin.mediacodec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.util.Log;

import com.brivatia.sunlogin.bean.CodecParameter;
import com.brivatia.sunlogin.entity.H264Header;
import com.brivatia.sunlogin.interfaces.IDisplayInfo;
import com.brivatia.sunlogin.jni.X264EncoderJNI;
import com.brivatia.sunlogin.jni.YUVUtils;
import com.brivatia.sunlogin.manager.ManagerMediaProjection;
import com.brivatia.sunlogin.util.AsyncTaskHandler;
import com.brivatia.sunlogin.util.ByteUtils;
import com.brivatia.sunlogin.util.Imageutil;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.ThreadPoolManager;
import com.brivatia.sunlogin.util.codec.CodecParamUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen capture of the host (made from camerplugin/ScreenCapture, its fullest copy, which stays
 * as an older copy; built on {@link BaseMediaEncoder}). Desktop mode mirrors the screen into the hardware encoder's input
 * surface and into an ImageReader; screenshot mode (and software encoding) mirrors only into the
 * ImageReader and encodes grabbed frames with x264. Encoded packets get a 20-byte H264Header and
 * wait in {@link #bufferList} until {@link #getTopFrame()} hands them out. The MediaProjection
 * comes from {@link ManagerMediaProjection}, shared with audio capture.
 */
public class ScreenCapture extends BaseMediaEncoder {
    private static final String DISPLAY_NAME = "oray";
    private static final int TIMEOUT_US = 1000000;
    public static List<byte[]> bufferList = new ArrayList<>();
    private ImageReader mImageReader;
    private static H264Header mh264header;
    /**
     * 黑屏（防窥）状态，仅记录，由 BlackScreenManager 驱动遮罩
     */
    private volatile boolean mBlackScreen;

    private static volatile ScreenCapture instance = null;

    private ScreenCapture() {
        // Wrapped because packets are added on encoder and pool threads and removed by getTopFrame
        // on the caller's thread.
        bufferList = Collections.synchronizedList(bufferList);
        managerMediaProjection = ManagerMediaProjection.getInstance();
    }

    public static ScreenCapture getInstance() {
        // Double-checked locking; the volatile field ensures other threads see a fully constructed
        // instance.
        if (instance == null) {
            synchronized (ScreenCapture.class) {
                if (instance == null) {
                    instance = new ScreenCapture();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the display info shared by every encoder (static in BaseMediaEncoder).
     */
    public static void initDisplayInfo(IDisplayInfo displayInfo) {
        LogUtil.i("SunloginClient", "initDisplayInfo>>>>>>" + ((displayInfo == null) ? "mDisplayInfo  isEmpty" : displayInfo.getOrientation()));
        mDisplayInfo = displayInfo;
    }

    /**
     * Stores granted screen-capture data in the shared {@link ManagerMediaProjection}.
     */
    public static void initResultData(Intent resultData) {
        ManagerMediaProjection.getInstance().onRequestCompleted(Activity.RESULT_OK, resultData, null);
    }

    /**
     * Whether a projection is live or granted data is still fresh (five minutes).
     */
    public static boolean hasMediaProjection() {
        return ManagerMediaProjection.getInstance().hasMediaProjection();
    }

    public byte[] getTopFrame() {
        try {
            // With software encoding, a frame is grabbed 500 ms after a poll. The flag keeps only
            // one grab pending until imageToYUVData or a failure clears it.
            if (isSupportSoftEncode && !acquireLatestImage) {
                acquireLatestImage = true;
                // 获取当前帧图像
                AsyncTaskHandler.getInstance().postDelayed(this::acquireLatestImage, 500);
            }
            // Returns the oldest queued packet first; an empty array means nothing is ready.
            if (bufferList != null && bufferList.size() > 0) {
                return bufferList.remove(0);
            }
        } catch (Exception e) {
            Log.i("SunloginClient", "[MediaProjection] getTopFrame exception: " + e.getLocalizedMessage());
        }
        return new byte[0];
    }

    /**
     * Software encoding (a stored setting) records through the ImageReader and x264 only, so the
     * hardware desktop path is used only when it is off. A running screenshot-only capture is torn
     * down first when desktop recording is requested.
     */
    @Override
    public void startCapture(boolean bDesktop) {
        isSupportSoftEncode = CodecParamUtil.isSoftEncode();
        boolean desktop = !isSupportSoftEncode && bDesktop;
        LogUtil.i("SunloginClient", ">>>> startCapture running=" + isRunning() + " bDesktop=" + bDesktop
                + " isSupportSoftEncode=" + isSupportSoftEncode);
        if (isRunning() && !isDesktop() && desktop) {
            // 释放当前正在截屏的资源，申请硬编码
            stopCapture(true);
        }
        super.startCapture(desktop);
    }

    /**
     * 强制停止投屏：不论当前是截屏还是录屏都释放资源（服务销毁时调用）
     *
     * @param bDesktop 调用方的模式，仅用于日志；录屏中的截屏停止请求不会被忽略
     */
    public void stopCaptureForce(boolean bDesktop) {
        LogUtil.i("SunloginClient", "stopCaptureForce, desktop: " + bDesktop + ", running: " + isRunning());
        // Stopping as desktop always ends the capture, whichever mode is running.
        stopCapture(true);
        mIsDesktop.set(false);
        setRotated(false);
    }

    /**
     * The hardware encoder is needed only in desktop mode; screenshot mode encodes with x264.
     */
    @Override
    protected boolean prepareEncoder(boolean desktop, CodecParameter codecParameter) throws Exception {
        if (desktop) {
            return super.prepareEncoder(true, codecParameter);
        }
        return true;
    }

    @Override
    protected boolean isUseEgl() {
        return false;
    }

    @Override
    protected void createDesktopVirtualDisplay(int nWidth, int nHeight) {
        if (null != mDesktopDisplay) {
            mDesktopDisplay.release();
            mDesktopDisplay = null;
        }
        // mSurface comes from the encoder, so frames drawn here go straight into the hardware
        // encoder.
        mDesktopDisplay = mMediaProjection.createVirtualDisplay(DISPLAY_NAME + "-display1",
                nWidth, nHeight, 1, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mSurface, null, null);
    }

    @Override
    protected void createScreenshotVirtualDisplay(int nWidth, int nHeight) {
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
        // Set up before the display starts feeding frames. The last argument is twice the pixel
        // count, for example 4,147,200 for 1080x1920.
        X264EncoderJNI.getInstance().initX264Encode(nWidth, nHeight, 20, 2 * nWidth * nHeight);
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
                if (image == null) {
                    // Every exit path clears the flag; if it stayed true, getTopFrame would never
                    // schedule another grab.
                    acquireLatestImage = false;
                    return;
                }
                imageToYUVData(image);
            } else {
                acquireLatestImage = false;
            }
        } catch (Exception e) {
            LogUtil.i("SunloginClient", ">>>>>> acquireLatestImage>>> error" + e.getMessage());
            acquireLatestImage = false;
        }
    }

    private void imageToYUVData(Image image) {
        ThreadPoolManager.getShortPool().execute(() -> {
            try {
                int width = image.getWidth();
                int height = image.getHeight();
                int pixelStride = width * height;
                Bitmap bitmapFinal = Imageutil.imageToBitmap(image, false);
                // RGBA_8888 holds 4 bytes per pixel.
                ByteBuffer buffer = ByteBuffer.allocate(bitmapFinal.getWidth() * bitmapFinal.getHeight() * 4);
                bitmapFinal.copyPixelsToBuffer(buffer);
                bitmapFinal.recycle();
                // I420 needs width*height luma bytes plus half that again for chroma.
                byte[] i420buff = new byte[pixelStride * 3 / 2];
                // 将图片转为YUV数据
                YUVUtils.getInstance().RGBAToI420(buffer.array(), i420buff, width, height);
                byte[] h264 = X264EncoderJNI.getInstance().encoderData(i420buff, i420buff.length, System.currentTimeMillis());
                // 编码数据
                encodeData(h264);
            } catch (Exception e) {
                LogUtil.i("SunloginClient", ">>>>>> imageToYUVData>>> error" + e.getMessage());
            }
            // Cleared after the frame has been queued, so the next poll can schedule another grab.
            acquireLatestImage = false;
        });
    }

    /**
     * 录制虚拟显示：desktop模式下阻塞当前线程，循环取出硬编码输出，直到停止
     */
    @Override
    protected void recordVirtualDisplay(boolean bDesktop) throws RuntimeException {
        if (bDesktop && mEncoder != null) {
            mTotalFrames = 0;
            mDiscardFrames = 0;
            // Blocks this worker thread until a stop raises mForceQuit. With the one-second
            // dequeue timeout, the flag is rechecked at least once a second.
            while (!mForceQuit.get() && mEncoder != null) {
                int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
                if (index >= 0) {
                    encodeToVideoTrack2(index);
                    // Every dequeued output buffer has to go back to the codec.
                    mEncoder.releaseOutputBuffer(index, false);
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    LogUtil.i("SunloginClient", "receive output format changed.");
                    resetOutputFormat();
                } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    resetOutputBuffer();
                }
            }
        }
    }

    private void encodeToVideoTrack2(int index) {
        ByteBuffer encodedData = mEncoder.getOutputBuffer(index);
        // Zero-length buffers carry no frame data and are dropped.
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
        if (null == data || data.length <= 5) {
            return;
        }
        Point point = getRecordSize();
        if (null == mh264header) {
            mh264header = new H264Header(point);
        }
        // Only Annex B output that starts with the four-byte start code 00 00 00 01 is queued;
        // anything else is dropped without being counted. The length check above ensures data[4],
        // the first NAL header byte, exists.
        if (data[0] == 0x00
                && data[1] == 0x00
                && data[2] == 0x00
                && data[3] == 0x01) {
            mTotalFrames++;
            // Logs on frames 1, 1001, 2001 and so on.
            if (mTotalFrames % 1000 == 1) {
                LogUtil.i("SunloginClient", "frame statistic: total=" + mTotalFrames + ", discard=" + mDiscardFrames);
            }
            boolean isKeyFrame = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
            int nNaluType = ParseNaluType(data[4]);
            // 7 sps, 8 pps, 5 i帧
            if (nNaluType == I_FRAME || isKeyFrame) {
                // The header type byte is 1 for key frames, 3 for SPS/PPS packets and 0 for all
                // other frames.
                mh264header.setData(point.x, point.y, 32, (byte) 1);
                byte[] cameData;
                if (nNaluType == I_FRAME) {
                    // The packet is a 20-byte header, then the saved SPS/PPS, then the frame, so a
                    // receiver can start decoding from this packet alone. For example, 5000 bytes
                    // of IDR data and 30 bytes of SPS/PPS give a 5050-byte packet.
                    cameData = new byte[data.length + 20 + mSpsPpsData.length];
                    System.arraycopy(mh264header.getData(), 0, cameData, 0, mh264header.getDataLength());
                    System.arraycopy(mSpsPpsData, 0, cameData, 20, mSpsPpsData.length);
                    System.arraycopy(data, 0, cameData, 20 + mSpsPpsData.length, data.length);
                } else {
                    // 查找第二个NALU，若为i帧则在前面加上sps/pps
                    int pos = ByteUtils.getByteIndexOf(data, h264Sep, 4);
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
                // A key frame makes every frame still waiting in the queue unnecessary, so they
                // are cleared and counted as discarded. This keeps the queue from growing when the
                // consumer falls behind.
                if (bufferList.size() > 0) {
                    if (bufferList.size() > 25) {
                        LogUtil.i("SunloginClient","****** remove h264 data, count: " + bufferList.size());
                    }
                    mDiscardFrames += bufferList.size();
                    bufferList.clear();
                }
                bufferList.add(cameData);
            } else if (nNaluType == SPS_FRAME || nNaluType == PPS_FRAME) {
                // Each SPS or PPS buffer replaces the saved copy that later IDR packets are
                // prefixed with, and it is also queued on its own.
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
     * Releases what the base class holds, then the ImageReader, and empties the packet queue.
     */
    @Override
    protected void release() {
        super.release();
        acquireLatestImage = false;
        try {
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
        } catch (Exception e) {
            LogUtil.i("SunloginClient", "screen capture release imageReader exception: " + e.getLocalizedMessage());
        }
        if (bufferList != null) {
            bufferList.clear();
        }
    }

    /**
     * Returns an empty array when capture has not started, no frame is available yet, or
     * conversion fails.
     */
    @Override
    public byte[] getScreenShot() {
        if (mMediaProjection == null || mImageReader == null) {
            return new byte[0];
        }
        Image image = mImageReader.acquireLatestImage();
        if (image == null) {
            return new byte[0];
        }
        Bitmap bitmap = Imageutil.imageToBitmap(image);
        if (bitmap == null) {
            return new byte[0];
        }
        return Imageutil.bitmap2Bytes(bitmap);
    }

    /**
     * 记录黑屏状态；遮罩本身由 BlackScreenConnService 绘制，镜像画面不受影响
     */
    @Override
    public void openBlackScreen(boolean open) {
        LogUtil.i("SunloginClient", "[ScreenCapture] openBlackScreen " + open);
        mBlackScreen = open;
    }
}
