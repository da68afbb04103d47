/*
 * Captures 16-bit stereo PCM, either from the microphone or from device playback through the media
 * projection, and pushes it to the native client in fixed-size frames. The singleton registers
 * itself with RemoteClientJNI as the audio capture listener, so the start, pause and stop requests
 * arrive through those callbacks. startCapture builds the AudioRecord and launches a reader thread
 * that loops while isStartRecord is set; pausing only drops what is read, and stopCapture clears
 * the flag, joins the thread and releases the recorder. The flags isStartRecord, isPauseRecord and
 * isStopRecord are shared between the caller's thread and the reader thread.
 */
package com.brivatia.sunlogin.manager.audio;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.brivatia.sunlogin.interfaces.IAudioCaptureListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.ManagerMediaProjection;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.PermissionUtils;

public class AudioCaptureManager implements IAudioCaptureListener {

    private static final String TAG = "SunloginClient";
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile AudioCaptureManager audioCaptureManager;

    private AudioRecord audioRecord;

    /**
     * Set by initCapture from the config; startCapture reads it only when it creates a new
     * recorder.
     */
    private int AUDIO_RATE = AudioRate.RATE_441.getRate();
    private final int CHANNEL_COUNT = 2;
    private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO | AudioFormat.CHANNEL_OUT_STEREO;
    private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private boolean isPauseRecord;
    private RemoteClientJNI remoteClientJNI;
    private AudioCaptureRender audioCaptureRender;
    private int frameCount;
    private int frameSize;
    private volatile boolean isStartRecord;
    private int minBufferSize;

    private boolean isStopRecord;

    private boolean isInnerAudio = false;
    private boolean isRequestPermission = false;
    private AudioPlaybackCaptureConfiguration captureConfiguration;

    public static AudioCaptureManager getInstance() {
        if (audioCaptureManager == null) {
            synchronized (AudioCaptureManager.class) {
                if (audioCaptureManager == null) {
                    audioCaptureManager = new AudioCaptureManager();
                }
            }
        }
        return audioCaptureManager;
    }

    private AudioCaptureManager() {
        // Registers this instance with the native client so it receives start, pause and stop
        // requests.
        setClientSDKManager(RemoteClientJNI.getInstance());
    }

    public void init() {
        initCapture();
    }

    private void initCapture() {
        initCapture(new AudioCaptureConfig.AudioBuilder(RemoteClientJNI.getInstance())
                .setUseInnerRecorde(true)
                .setSampleRate(AudioRate.RATE_441)
                .build());
    }

    /**
     * Only records the rate and source choice; a recorder that already exists keeps its old
     * settings until it is stopped and built again.
     */
    public void initCapture(AudioCaptureConfig config) {
        AUDIO_RATE = config.getAudioRate().getRate();
        isInnerAudio = config.getUserInnerRecorde();
    }

    private void setClientSDKManager(RemoteClientJNI remoteClientJNI) {
        this.remoteClientJNI = remoteClientJNI;
        if (remoteClientJNI != null) {
            remoteClientJNI.setAudioCaptureListener(this);
        }
    }

    private void startCapture() {
        isStartRecord = true;
        // A paused recorder is resumed by clearing the flag; the reader thread has kept running
        // the whole time.
        if (audioRecord != null && isPauseRecord) {
            isPauseRecord = false;
        } else {
            isPauseRecord = false;
            if (audioRecord == null) {
                // One frame is 20 ms of 16-bit stereo: at 44100 Hz, 44100*2/100 = 882 sample
                // frames times 4 bytes = 3528 bytes.
                frameSize = ((AUDIO_RATE * 2) / 100) * 4;
                minBufferSize = AudioRecord.getMinBufferSize(AUDIO_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
                // round the buffer size up to a whole number of frames
                minBufferSize = (minBufferSize + frameSize - 1) / frameSize * frameSize;
                if (!isInnerAudio) {
                    audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, AUDIO_RATE,
                            CHANNEL_CONFIG, AUDIO_FORMAT, minBufferSize);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        audioRecord = new AudioRecord.Builder()
                                .setAudioFormat(new AudioFormat.Builder()
                                        .setEncoding(AUDIO_FORMAT)
                                        .setSampleRate(AUDIO_RATE)
                                        .setChannelMask(CHANNEL_CONFIG)
                                        .build())
                                .setBufferSizeInBytes(minBufferSize)
                                .setAudioPlaybackCaptureConfig(getAudioPlaybackCaptureConfiguration())
                                .build();
                    } catch (Exception e) {
                        LogUtil.i(TAG, "setAudioPlaybackCaptureConfig error " + e.getMessage());
                    }
                }
                if (audioRecord == null) {
                    // Without a recorder the start is reported as not recording, and no thread is
                    // started.
                    isStartRecord = false;
                    return;
                }
                // Whole frames per read buffer; the reader thread never sends more than this per
                // read.
                frameCount = minBufferSize / frameSize;
            }
            if (audioCaptureRender == null) {
                LogUtil.e(TAG, "AudioCaptureRender audioCaptureRender start");
                audioCaptureRender = new AudioCaptureRender();
                audioCaptureRender.start();
            }

        }
    }

    private void stopCapture() {
        // Cleared first so the reader loop ends before the recorder is stopped and released.
        isStartRecord = false;
        isPauseRecord = false;
        // isStopRecord stops a second, overlapping stopCapture from releasing the same recorder
        // twice.
        if (audioRecord != null && !isStopRecord) {
            isStopRecord = true;
            try {
                audioRecord.stop();
            } catch (Exception e) {
                LogUtil.e(TAG, "stopCapture e " + e.getMessage());
            }
            AudioCaptureRender render = audioCaptureRender;
            // The reader thread calls stopCapture itself after a read error, and joining itself
            // would never return, so the join is skipped there.
            if (render != null && render != Thread.currentThread()) {
                try {
                    render.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Released only after the reader thread has finished, so no read runs against a
            // released recorder.
            audioRecord.release();
            isStopRecord = false;
            audioRecord = null;
        }
        if (audioCaptureRender != null) {
            audioCaptureRender = null;
        }

        // Drops the cached playback configuration so the next start builds a fresh one from the
        // current projection.
        destroyCaptureConfiguration();
    }

    @Override
    public void startAudioCapture() {
        if (hasAudioCapturePermission()) {
            startCapture();
        } else if (!isRequestPermission) {
            isRequestPermission = true;
            PermissionUtils.requestRecordAudio(ContextHolder.getContext(), true)
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            startCapture();
                        }
                        isRequestPermission = false;
                    }, throwable -> {
                        isRequestPermission = false;
                    });
        }
    }

    private boolean hasAudioCapturePermission() {
        return ContextCompat.checkSelfPermission(ContextHolder.getContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void stopAudioCapture() {
        LogUtil.i(TAG, "stopAudioCapture>>>>");
        stopCapture();
    }

    @Override
    public void pauseAudioCapture() {
        LogUtil.i(TAG, "pauseAudioCapture>>>>");
        pauseCapture();
    }

    private AudioPlaybackCaptureConfiguration getAudioPlaybackCaptureConfiguration() {
        ManagerMediaProjection managerMediaProjection = ManagerMediaProjection.getInstance();
        // Built once and cached; playback capture matches only game and media audio, and stays
        // null without a media projection.
        if (captureConfiguration == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && hasMediaProjection()) {
            captureConfiguration =
                    new AudioPlaybackCaptureConfiguration.Builder(managerMediaProjection.getMediaProjection())
                            .addMatchingUsage(AudioAttributes.USAGE_GAME)
                            .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                            .build();
        }
        LogUtil.i(TAG, "captureConfiguration " + captureConfiguration);
        return captureConfiguration;
    }

    public boolean hasMediaProjection() {
        ManagerMediaProjection managerMediaProjection = ManagerMediaProjection.getInstance();
        return managerMediaProjection.hasMediaProjection();
    }

    private void pauseCapture() {
        // Only a flag: the reader thread keeps reading and discards data until startCapture clears
        // it.
        isPauseRecord = true;
    }

    public void destroyCaptureConfiguration() {
        captureConfiguration = null;
    }

    public boolean isAudioRecord() {
        // Stays true while paused, since pausing does not clear isStartRecord.
        return isStartRecord;
    }

    private class AudioCaptureRender extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                // A stop that ran before this thread started can leave no recorder, in which case
                // the thread ends at once.
                if(audioRecord == null){
                    return;
                }

                audioRecord.startRecording();
                byte[] tempBuffer = new byte[minBufferSize];
                while (isStartRecord) {
                    int bufferRead = audioRecord.read(tempBuffer, 0, tempBuffer.length);
                    // A return of -3 (ERROR_INVALID_OPERATION) is skipped and the read retried;
                    // any other negative code aborts the loop.
                    if (-3 == bufferRead) {
                        continue;
                    }
                    if (bufferRead < 0) {
                        throw new IllegalStateException("read error " + bufferRead);
                    }
                    // The read still happens while paused, so the recorder's buffer is drained and
                    // stale audio is not sent on resume.
                    if (isPauseRecord) {
                        continue;
                    }
                    // The buffer is split into whole frames and each is copied into its own array
                    // for the native call; trailing bytes short of a full frame are dropped.
                    for (int i = 0; i < Math.min(frameCount, bufferRead / frameSize); i++) {
                        byte[] remoteBuffer = new byte[frameSize];
                        System.arraycopy(tempBuffer, frameSize * i, remoteBuffer, 0, frameSize);
                        if (remoteClientJNI != null) {
                            remoteClientJNI.SetAudioPcmData(remoteBuffer);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the loop stops capture and releases the recorder from this
                // thread.
                stopCapture();
                LogUtil.e(TAG, "AudioCaptureRender exception" + e.getMessage());
            }

        }
    }

}
