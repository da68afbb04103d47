/*
 * Receives either the loaded Drawable or the Throwable that made loading fail.
 */
package com.brivatia.sunlogin.interfaces;

import android.graphics.drawable.Drawable;

public interface IRequestListener {
    void onResourceRead(Drawable drawable);

    void onLoadFailed(Throwable e);
}
