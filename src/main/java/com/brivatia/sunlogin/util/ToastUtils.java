/*
 * Shows short or long toasts on the main thread while keeping at most one on screen: each call
 * cancels the toast left by the previous call and replaces it through the shared static field.
 */
package com.brivatia.sunlogin.util;

import android.widget.Toast;

import com.brivatia.sunlogin.application.SunloginApplication;

public class ToastUtils {

    /**
     * Last toast created by either show method; the field is shared by both durations, so a long
     * toast is cancelled by a following short one and the other way round.
     */
    private static Toast toast = null;



    public static void showSingleToast(final int resId) {
        showSingleToast(SunloginApplication.getApp().getResources().getText(resId));
    }

    public static void showSingleToast(final CharSequence text) {
        if (SunloginApplication.getApp() != null) {
            // Creating, cancelling and showing all happen inside the posted task, so the shared
            // field is touched only from the handler's thread whatever thread the caller is on.
            MainHandlerHelper.getInstance().post(() -> {
                if (toast == null) {
                    toast = Toast.makeText(SunloginApplication.getApp(), text, Toast.LENGTH_SHORT);
                } else {
                    toast.cancel();
                    toast = Toast.makeText(SunloginApplication.getApp(), text, Toast.LENGTH_SHORT);
                }
                toast.show();
            });
        }
    }

    public static void showLongSingleToast(final int resId) {
        showLongSingleToast(SunloginApplication.getApp().getResources().getText(resId));
    }

    public static void showLongSingleToast(final CharSequence text) {
        if (SunloginApplication.getApp() != null) {
            MainHandlerHelper.getInstance().post(() -> {
                if (toast == null) {
                    toast = Toast.makeText(SunloginApplication.getApp(), text, Toast.LENGTH_LONG);
                } else {
                    toast.cancel();
                    toast = Toast.makeText(SunloginApplication.getApp(), text, Toast.LENGTH_LONG);
                }
                toast.show();
            });
        }
    }



}
