/*
 * Thin static wrappers that either forward one call to the framework or construct one framework
 * builder or object, so callers reach gesture, notification and audio capture APIs through a
 * single class. Each method is one statement, holds no state, and can be called in any order.
 */
package com.brivatia.sunlogin.util;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.graphics.Path;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.os.Handler;

import com.brivatia.sunlogin.service.PermissionAccessibilityService;

public final class ApiCompatHelper {

    public static void noOp1() {
    }

    public static void noOp2() {
    }

    public static void noOp3() {
    }

    public static void noOp4() {
    }

    public static void noOp5() {
    }

    /**
     * Returns exactly what the service's own dispatchGesture returns; the callback is invoked on
     * the given handler, or on the service's main thread when the handler is null.
     */
    public static boolean dispatchGesture(PermissionAccessibilityService service, GestureDescription gesture,
                                          AccessibilityService.GestureResultCallback callback, Handler handler) {
        return service.dispatchGesture(gesture, callback, handler);
    }

    public static GestureDescription.Builder gestureDescriptionBuilder() {
        return new GestureDescription.Builder();
    }

    /**
     * The start time and duration are in milliseconds, measured from when the gesture is
     * dispatched, as the framework stroke constructor expects.
     */
    public static GestureDescription.StrokeDescription strokeDescription(
            Path path, long startTime, long duration) {
        return new GestureDescription.StrokeDescription(path, startTime, duration);
    }

    public static Notification.Builder notificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel notificationChannel(String id,
                                                          CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * The builder is bound to the given projection, so audio capture built from it lasts only as
     * long as that projection is valid.
     */
    public static AudioPlaybackCaptureConfiguration.Builder audioPlaybackCaptureConfigurationBuilder(MediaProjection mediaProjection) {
        return new AudioPlaybackCaptureConfiguration.Builder(mediaProjection);
    }

    public static AudioRecord.Builder audioRecordBuilder() {
        return new AudioRecord.Builder();
    }
}
