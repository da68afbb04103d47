package com.brivatia.sunlogin.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.IBinder;

import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.NotificationManagerUtils;
import com.brivatia.sunlogin.util.ServiceManager;

/**
 * 后台保活服务：以前台服务运行并循环播放一段静音，使进程在后台不被回收。
 * 投屏授权结果返回前启动（Android 10 起获取 MediaProjection 需要 mediaProjection 类型的前台服务）。
 * <p>
 * {@link #mForceQuit} 为 false 时被系统销毁会重新拉起；ServiceManager 停止前将其置为 true。
 * {@link #mIsCaptured} 记录当前是否在投屏，由 ServiceManager.setCapturedToMusicService 设置。
 */
public class BackgroundMusicService extends Service {
    private static final String TAG = "SunloginClient";
    private static final int NOTIFICATION_ID = 1001;
    private static final int SAMPLE_RATE = 8000;

    public static volatile boolean mForceQuit = false;
    public static volatile boolean mIsCaptured = false;
    private static volatile boolean isRunning = false;

    private AudioTrack mAudioTrack;

    public static boolean isServiceRunning() {
        return isRunning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "[BackgroundMusicService] onCreate");
        isRunning = true;
        bindForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForegroundService requires startForeground on every start.
        bindForeground();
        startSilentMusic();
        return START_STICKY;
    }

    private void bindForeground() {
        int type = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            type = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION;
        }
        NotificationManagerUtils.bindNotification(new Intent(), NOTIFICATION_ID, this, type);
    }

    /**
     * 循环播放一秒静音（16位单声道PCM，全0）
     */
    private synchronized void startSilentMusic() {
        if (mAudioTrack != null) {
            return;
        }
        try {
            byte[] silence = new byte[SAMPLE_RATE * 2];
            AudioTrack track = new AudioTrack(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build(),
                    new AudioFormat.Builder()
                            .setSampleRate(SAMPLE_RATE)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build(),
                    silence.length, AudioTrack.MODE_STATIC, AudioManager.AUDIO_SESSION_ID_GENERATE);
            track.write(silence, 0, silence.length);
            // loop the whole buffer (frames = bytes / 2) forever
            track.setLoopPoints(0, silence.length / 2, -1);
            track.setVolume(0f);
            track.play();
            mAudioTrack = track;
            LogUtil.i(TAG, "[BackgroundMusicService] silent music started");
        } catch (Exception e) {
            LogUtil.i(TAG, "[BackgroundMusicService] start music fail: " + e.getMessage());
        }
    }

    private synchronized void stopSilentMusic() {
        if (mAudioTrack != null) {
            try {
                mAudioTrack.stop();
                mAudioTrack.release();
            } catch (Exception e) {
                LogUtil.i(TAG, "[BackgroundMusicService] stop music fail: " + e.getMessage());
            }
            mAudioTrack = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "[BackgroundMusicService] onDestroy, forceQuit: " + mForceQuit + ", captured: " + mIsCaptured);
        stopSilentMusic();
        if (BuildConfig.hasOreo()) {
            stopForeground(true);
        }
        isRunning = false;
        // Killed by the system rather than stopped by ServiceManager: start again.
        if (!mForceQuit) {
            ServiceManager.getInstance().startMusicService(getApplicationContext());
        }
    }
}
