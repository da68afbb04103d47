/*
 * Requests media projection and answers through OnMediaProjectionCompleted with the result code,
 * the result Intent and a MediaProjectionManager.
 */
package com.brivatia.sunlogin.interfaces;

import android.content.Intent;
import android.media.projection.MediaProjectionManager;

public interface IRequestMediaProjection {
    void onRequestMediaProjection(OnMediaProjectionCompleted listener);

    interface OnMediaProjectionCompleted {
        void onRequestCompleted(int resultCode, Intent data, MediaProjectionManager mediaProjectionManager);
    }
}
