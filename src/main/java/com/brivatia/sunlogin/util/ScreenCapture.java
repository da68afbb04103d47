package com.brivatia.sunlogin.util;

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
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Surface;

import com.brivatia.sunlogin.activity.MainActivity;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.application.SunloginApplication;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 主要功能:录屏
 */

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
@SuppressWarnings("InfiniteLoopStatement")
public class ScreenCapture {

    private static final String TAG = "LocalSocketSunlogin";
    private static final String TAG_2 = "Output";

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC; // H.264 Advanced Video
    private static final int FRAME_RATE = 15;
    private static final int IFRAME_INTERVAL = 1; // seconds between I-frames
    private static final int TIMEOUT_US = 1000000;
    /**
     * Bits per second requested from the encoder.
     */
    private static final int BITRATE = 2000000;
    private static final String DISPLAYNAME = "oray";
    private static final int BUFFERSIZE = 100;
    public static List<Bitmap> list = new ArrayList<>();

    public static List<byte[]> bufferList = new ArrayList<>();
    private MediaProjection mMediaProjection;
    private ImageReader mImageReader;
    private int mVideoTrackIndex = -1;
    private AtomicBoolean mQuit = new AtomicBoolean(false);
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    public static long mEncodeFrames = 0;
    private MediaCodec mEncoder;
    private Surface mSurface;
    private VirtualDisplay mVirtualDisplay;
    private ScreenCaptureListener screenCaptureListener;
    private boolean isScreenStopped = false;
    private final SunloginApplication mApp;
    private MediaProjectionManager mMediaProjectionManager;

    public static ScreenCapture getInstance() {

        return ScreenCaptureHolder.screenCapture;

    }


    /**
     * Holder class: the instance is built on the first getInstance call, and class initialisation
     * makes this thread-safe.
     */
    private static class ScreenCaptureHolder {
        private static final ScreenCapture screenCapture = new ScreenCapture();
    }


    private ScreenCapture() {
        mApp = (SunloginApplication) UIUtils.getContext();
        mImageReader = ImageReader.newInstance(UIUtils.getScreenWidth(mApp), UIUtils.getScreenHeight(mApp)
                , PixelFormat.RGBA_8888, 10);
        mMediaProjectionManager = mApp.getMediaProjectionManager();
        if (ScreenCapture.bufferList == null)
            ScreenCapture.bufferList = new ArrayList<>();
        // Wrapped because the encoder thread adds frames while getTopFrame removes them from other
        // threads.
        bufferList = Collections.synchronizedList(bufferList);
    }

    public void startCaptureImage() {

        startVirtual();
        mTimer = new Timer();
        // The first grab runs after 1000 ms, then one every 500 ms on the Timer thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                startCapture();
            }
        }, 1000, 500);

    }

    public void stopVirtual() {

        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }

    }

    private void startCapture() {

        Image image = mImageReader.acquireLatestImage();
        if (image == null) {
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        if (buffer.hasArray()) {
            if (bufferList != null&&bufferList.size() >= 100) {

                bufferList.remove(0);

            }

        }
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Rows may be wider than the image. For example, width 1080, pixelStride 4 and rowStride
        // 4352 give 32 padding bytes, so the bitmap is made 1088 pixels wide.
        int rowPadding = rowStride - pixelStride * width;
        Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride,
                height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        // Crops the padded bitmap back to the real width of the image.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        // Closing frees a slot in the ImageReader, which holds at most 10 images.
        image.close();
        if (bitmap != null&&list!=null) {
            // Unlike bufferList, this check uses >=, so the list never exceeds 100 bitmaps.
            if(list.size()>=100)
            list.remove(0);
            list.add(bitmap);
            Log.e("LocalSocketSunlogin", "bitmap add success ");
        }


    }

    private Timer mTimer;

    private void startVirtual() {

        if (mMediaProjection != null) {
            virtualDisplay();
        } else {
            setUpMediaProjection();
            virtualDisplay();
        }

    }

    private void setUpMediaProjection() {

        int resultCode = mApp.getResultCode();
        Intent data = mApp.getResultIntent();

        if (mMediaProjectionManager == null) {
            mMediaProjectionManager = mApp.getMediaProjectionManager();
            LogUtil.i(TAG, mMediaProjectionManager == null ? "MediaProjectionManager is null" : "MediaProjectionManager is normal");
        }

        if (mMediaProjection == null && mMediaProjectionManager != null) {
            mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
        }
    }

    private void virtualDisplay() {

        LogUtil.e(TAG, "dpi:" + mApp.getResources().getDisplayMetrics().densityDpi);
        if (mMediaProjection == null) {
            return;
        }
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("capture_screen",
                UIUtils.getScreenWidth(mApp), UIUtils.getScreenHeight(mApp), mApp.getResources().getDisplayMetrics().densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, null);

    }

    public void stopCapture() {

        LogUtil.i(TAG, "stop capture ............");
        // Stops the encoder loop. The release of the encoder and projection then happens on the
        // encoder thread, in startCaptureRecorder's finally block.
        mQuit.set(true);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            // The display is released only when the image timer was started.
            stopVirtual();
        }

    }

    /**
     * Runs on a pool thread and blocks in recordVirtualDisplay until mQuit is set. The finally
     * block always releases the encoder, display and projection, clears the frame list and
     * notifies the listener, even on the early return below.
     */
    private void startCaptureRecorder() {
        try {
            try {
                prepareEncoder();
                isScreenStopped = false;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            if (mEncoder == null) {
                return;
            }
            setUpMediaProjection();
            Point screenSize = UIUtils.getDisplaySize(mApp);
            if (mMediaProjection == null) {

                //授权可能被收回，重新初始化projection的模式

                LogUtil.i(TAG, "mediaprojection == null , retry startMediaProjection");

                Main main = (Main) UIUtils.getMain();

                FragmentUI currentUI = main.getLocalManager().getCurrentUI();

                if (currentUI instanceof MainActivity) {
                    MainActivity mainUI = (MainActivity) currentUI;
                    mainUI.disconnectPlugin();

                    // Asks for permission again only when no request is already pending, so the
                    // user does not get a second prompt.
                    if (!main.isGettingMediaPermission) {
                        main.startMediaProjection();
                    }

                }

                return;
            }
            // Mirrors the display into the encoder's input surface, so frames reach the codec
            // without copying.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay(DISPLAYNAME + "-display1", screenSize.x, screenSize.y, 1,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mSurface, null, null);
            Log.d(TAG, "created virtual display: " + mVirtualDisplay);
            recordVirtualDisplay();
        } finally {
            LogUtil.d(TAG, "release............");
            release();
        }
    }

    private void recordVirtualDisplay() {

        while (!mQuit.get()) {
            // Blocks for up to TIMEOUT_US (1,000,000 µs, i.e. 1 s), so after stopCapture the loop
            // ends within about a second.
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                LogUtil.i(TAG, "========= change format.");
                resetOutputFormat();
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                Log.d(TAG, "retrieving buffers time out!");
            } else if (index >= 0) {
                encodeToVideoTrack2(index);
                // The buffer goes back to the codec only after its bytes have been copied out,
                // since the codec may reuse it at once.
                mEncoder.releaseOutputBuffer(index, false);
            }
        }
    }

    private void encodeToVideoTrack(int index) {
        ByteBuffer encodedData = mEncoder.getOutputBuffer(index);
        byte[] data = new byte[mBufferInfo.size];
        encodedData.get(data);
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
            byte[] result = new byte[mBufferInfo.size + 1];
            result[0] = (byte) (mBufferInfo.flags & 1);
            System.arraycopy(data, 0, result, 1, data.length);
            if (bufferList != null && bufferList.size() > BUFFERSIZE) {
                bufferList.remove(0);
            }
            bufferList.add(result);
            mEncodeFrames++;
        }
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 || mBufferInfo.size > 0) {
            Log.d(TAG, "ignoring BUFFER_FLAG_KEY_FRAME");
            byte[] result = new byte[mBufferInfo.size + 1];
            result[0] = (byte) (mBufferInfo.flags & 1);
            System.arraycopy(data, 0, result, 1, data.length);
            if (bufferList != null && bufferList.size() > BUFFERSIZE) {
                bufferList.remove(0);
            }
            bufferList.add(result);
            mEncodeFrames++;
        }
        if (mBufferInfo.size == 0) {
            Log.d(TAG, "info.size == 0, drop it.");
        }
    }

    private void encodeToVideoTrack2(int index) {
        ByteBuffer encodedData = mEncoder.getOutputBuffer(index);

        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
        }
        if (mBufferInfo.size == 0) {
            Log.d(TAG, "info.size == 0, drop it.");
            encodedData = null;
        }
        if (encodedData != null) {
            // first byte carries the key-frame flag, followed by the encoded frame
            byte[] data = new byte[mBufferInfo.size + 1];
            // The flag mask keeps only bit 0, so byte 0 is 1 for a key frame and 0 otherwise. For
            // example, a 500-byte frame becomes a 501-byte array.
            data[0] = (byte) (mBufferInfo.flags & 1);
            // Copies exactly size bytes into the array from index 1, so the flag byte at index 0
            // is never overwritten.
            encodedData.get(data, 1, mBufferInfo.size);
            if (bufferList != null) {
                // The oldest frame is dropped only when the list holds more than BUFFERSIZE
                // entries, so it can grow to 101 entries: at 101 one is removed, then the add
                // brings it back to 101.
                if (bufferList.size() > BUFFERSIZE) {
                    bufferList.remove(0);
                }
                bufferList.add(data);
                mEncodeFrames++;
            }
        }
    }


    private void resetOutputFormat() {
        MediaFormat newFormat = mEncoder.getOutputFormat();
        Log.i(TAG, "output format changed.\n new format: " + newFormat.toString());
    }

    private void prepareEncoder() throws IOException {

        Point screenSize =UIUtils.getDisplaySize(mApp);

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, screenSize.x, screenSize.y);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BITRATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        Log.d(TAG, "created video format: " + format);
        try {
            // Any previous encoder is stopped and released before a new one is created.
            if (mEncoder != null) {
                mEncoder.stop();
                mEncoder.release();
                mEncoder = null;
            }
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface must be created between configure and start.
            mSurface = mEncoder.createInputSurface();
            Log.d(TAG, "created input surface: " + mSurface);
            mEncoder.start();
        } catch (IOException e) {
            LogUtil.d(TAG, "created Encoder failed...");
            e.printStackTrace();
        }
    }

    private void release() {
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        if (bufferList != null) {
            bufferList.clear();
        }
        isScreenStopped = true;
        if (screenCaptureListener != null)
            screenCaptureListener.onStopFinish();
    }

    public boolean isScreenStopped() {

        return isScreenStopped;

    }

    public interface ScreenCaptureListener {
        void onStopFinish();
    }

    public void setScreenCaptureListener(ScreenCaptureListener screenCaptureListener) {

        this.screenCaptureListener = screenCaptureListener;

    }


    public void removeScreenCaptureListener() {
        this.screenCaptureListener = null;
    }

    /**
     * Removes and returns the oldest frame. When no frame is queued it returns a zero-length
     * array, never null.
     */
    public static byte[] getTopFrame() {

        if (bufferList != null) {
            synchronized (bufferList) {
                if (bufferList.size() > 0) {
                    return bufferList.remove(0);
                }
            }
        }
        return new byte[0];

    }

    public static long getEncodeFrames() {

        return mEncodeFrames;

    }


    /**
     * Also true before the first run, since mQuit starts false.
     */
    public boolean isRunning() {

        return mQuit != null && !mQuit.get();

    }

    public void run() {
        mQuit.set(false);
        ThreadPoolManage.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "start capture ............");
                // The counter is reset on the pool thread just before recording begins.
                mEncodeFrames = 0;
                startCaptureRecorder();
            }
        });
    }
}
