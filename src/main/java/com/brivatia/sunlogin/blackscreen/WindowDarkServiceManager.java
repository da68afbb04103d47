package com.brivatia.sunlogin.blackscreen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.brivatia.sunlogin.service.R;

/**
 * Owns one full-screen overlay; while view or windowManager is set, showMaskView returns at once,
 * until removeMaskView clears both.
 */
public class WindowDarkServiceManager {
    private View view;
    private WindowManager windowManager;
    private int windowFlag;
    private int windowType;

    public void showMaskView(Context context, boolean supportAlert) {
        try {
            if (view != null || windowManager != null) {
                return;
            }
            // Consumes every key event, so keys never reach what lies under the overlay.
            LinearLayout ll = new LinearLayout(context) {
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK ||
                            event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ||
                            event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN ||
                            event.getKeyCode() == KeyEvent.KEYCODE_CAMERA) {
                        return true;
                    }
                    return true;
                }

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    return super.onTouchEvent(event);
                }
            };
            ll.setFocusable(true);
            LayoutInflater inflater = LayoutInflater.from(context);
            View inflate = inflater.inflate(R.layout.window_alert_layout, ll);
            View marqueeView = inflate.findViewById(R.id.marqueeView);
            view = inflate;
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The accessibility overlay type needs API 22 and a caller passing supportAlert;
            // otherwise a system alert window is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && supportAlert) {
                windowType = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
                windowFlag = getWindowFlag(true, 0);
            } else {
                windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                windowFlag = getWindowFlag(false, 0);
            }
            view.setBackgroundColor(Color.TRANSPARENT);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    windowType, windowFlag, PixelFormat.TRANSLUCENT);
            // Lowest backlight while the overlay is shown.
            lp.screenBrightness = 0.0f;
            lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            windowManager.addView(view, lp);
        } catch (Exception e) {
            Log.e("SunloginClient", ">>>> showMaskView exception " + e.getMessage());
            view = null;
            windowManager = null;
        }
    }

    /**
     * Builds fresh params, so brightness and gravity are repeated; window type stays as chosen in
     * showMaskView, and the flag set is always the accessibility one.
     */
    public void updateView(boolean enableMarquee) {
        if (windowManager == null) {
            return;
        }
        windowFlag = getWindowFlag(true, enableMarquee ? 0 : 1);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                windowType, windowFlag, PixelFormat.TRANSLUCENT);
        lp.screenBrightness = 0.0f;
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        windowManager.updateViewLayout(view, lp);
    }

    public void removeMaskView() {
        if (windowManager != null && view != null) {
            try {
                windowManager.removeView(view);

            } catch (Exception e) {
                Log.e("SunloginClient", ">>>> removeMaskView exception " + e.getMessage());
            } finally {
                // Cleared in finally, so even a failed removeView allows a new overlay later.
                windowManager = null;
                view = null;
            }
        }
    }

    // Window flags for the overlay: accessibility overlay or system alert, in two variants each
    public int getWindowFlag(boolean alert, int width) {
        int flag;
        if (alert) {
            // Any nonzero width picks the second variant; updateView passes 1 when the marquee is
            // off.
            if (width == 0) {
                flag = -2147220456;
            } else {
                flag = -2147220472;
            }
        } else {
            if (width == 0) {
                flag = 132408;
            } else {
                flag = 132352;
            }
        }
        return flag;
    }
}
