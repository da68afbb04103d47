/*
 * Empty IRequestListener: both the drawable-ready and load-failure callbacks do nothing unless an
 * instance overrides them.
 */
package com.brivatia.sunlogin.wrapper;

import android.graphics.drawable.Drawable;

import com.brivatia.sunlogin.interfaces.IRequestListener;

public class RequestListenerWrapper implements IRequestListener {
    @Override
    public void onResourceRead(Drawable drawable) {

    }

    @Override
    public void onLoadFailed(Throwable throwable) {

    }
}
