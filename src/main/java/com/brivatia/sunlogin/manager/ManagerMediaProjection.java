package com.brivatia.sunlogin.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import com.brivatia.sunlogin.interfaces.IRequestMediaProjection;
import com.brivatia.sunlogin.util.BrandUtils;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.LogUtil;

/**
 * 投屏授权管理：保存用户授权投屏时返回的数据，按需创建唯一的 MediaProjection，
 * 由屏幕采集（BaseMediaEncoder）和内录音频（AudioCaptureManager）共用。
 * <p>
 * 授权结果通过 {@link #onRequestCompleted} 送入，例如
 * {@code SunloginApplication.requestMediaProjection(ManagerMediaProjection.getInstance())}。
 */
public class ManagerMediaProjection implements IRequestMediaProjection.OnMediaProjectionCompleted {
    private static final String TAG = "SunloginClient";
    /**
     * 授权数据五分钟后过期（5 * 60 * 1000 ms）
     */
    private static final long MAX_RETRY_TIME = 5 * 60 * 1000;

    private static volatile ManagerMediaProjection instance;

    private int mResultCode = Activity.RESULT_CANCELED;
    private Intent mResultData;
    private long lastSaveTime;
    private MediaProjection mMediaProjection;

    private ManagerMediaProjection() {
    }

    public static ManagerMediaProjection getInstance() {
        if (instance == null) {
            synchronized (ManagerMediaProjection.class) {
                if (instance == null) {
                    instance = new ManagerMediaProjection();
                }
            }
        }
        return instance;
    }

    /**
     * 保存投屏授权结果；拒绝（非RESULT_OK）时清除旧的授权数据
     */
    @Override
    public synchronized void onRequestCompleted(int resultCode, Intent data, MediaProjectionManager mediaProjectionManager) {
        LogUtil.i(TAG, "[ManagerMediaProjection] onRequestCompleted resultCode: " + resultCode);
        if (resultCode == Activity.RESULT_OK && data != null) {
            mResultCode = resultCode;
            mResultData = data;
            lastSaveTime = System.currentTimeMillis();
        } else {
            mResultCode = Activity.RESULT_CANCELED;
            mResultData = null;
        }
    }

    /**
     * A live projection counts, and so does authorization data saved less than five minutes ago.
     * Redmi K50 cannot reuse the data, so only a live projection counts there.
     */
    public synchronized boolean hasMediaProjection() {
        if (mMediaProjection != null) {
            return true;
        }
        long curTime = System.currentTimeMillis();
        return mResultData != null && (curTime - lastSaveTime) <= MAX_RETRY_TIME && !BrandUtils.isRedMiK50();
    }

    /**
     * Returns the shared projection, creating it from the saved data on first use; null when no
     * usable authorization is held.
     */
    public synchronized MediaProjection getMediaProjection() {
        if (mMediaProjection != null) {
            return mMediaProjection;
        }
        if (!hasMediaProjection()) {
            return null;
        }
        try {
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)
                    ContextHolder.getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (mediaProjectionManager != null) {
                mMediaProjection = mediaProjectionManager.getMediaProjection(mResultCode, mResultData);
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "[ManagerMediaProjection] getMediaProjection exception: " + e.getMessage());
            mMediaProjection = null;
        }
        return mMediaProjection;
    }

    /**
     * @param callback          回调，注销（可为null）
     * @param releaseProjection true时停止并丢弃投屏（下次重新从授权数据创建）；false（重置/旋转中）保留
     */
    public synchronized void releaseMediaProjection(MediaProjection.Callback callback, boolean releaseProjection) {
        if (mMediaProjection == null) {
            return;
        }
        try {
            if (callback != null) {
                mMediaProjection.unregisterCallback(callback);
            }
            if (releaseProjection) {
                LogUtil.i(TAG, "[ManagerMediaProjection] releaseMediaProjection");
                mMediaProjection.stop();
                mMediaProjection = null;
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "[ManagerMediaProjection] releaseMediaProjection exception: " + e.getMessage());
            if (releaseProjection) {
                mMediaProjection = null;
            }
        }
    }
}
