package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers: a transparent status bar that content draws under, and dark or light
 * status bar icons to match the skin.
 */
public class StatusBarUtil {

    /**
     * Height of the status bar in pixels, 0 when it cannot be read.
     */
    public static int getStatusBarHeight(Context context) {
        return getDimenByName(context, "status_bar_height");
    }

    private static int getNavigationBarHeight(Context context) {
        return getDimenByName(context, "navigation_bar_height");
    }

    private static int getDimenByName(Context context, String name) {
        if (context == null) {
            return 0;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Makes the status bar see-through so the page (usually an image header) draws under it.
     * alpha 0..255 tints the bar black; 0 leaves it fully transparent. needOffsetView, when given,
     * is pushed down by the status bar height (call it once per view).
     */
    public static void setTranslucentForImageView(Activity activity, int alpha, View needOffsetView) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(flags);
        int a = Math.max(0, Math.min(255, alpha));
        window.setStatusBarColor(Color.argb(a, 0, 0, 0));
        if (needOffsetView != null) {
            ViewGroup.LayoutParams lp = needOffsetView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.topMargin += getStatusBarHeight(activity);
                needOffsetView.setLayoutParams(mlp);
            }
        }
    }

    /**
     * Light skin: dark status bar icons on a light page (Android 6.0+).
     */
    public static void setLightMode(Activity activity) {
        setStatusBarIconDark(activity, true);
    }

    /**
     * Dark skin: light status bar icons on a dark page.
     */
    public static void setDarkMode(Activity activity) {
        setStatusBarIconDark(activity, false);
    }

    private static void setStatusBarIconDark(Activity activity, boolean dark) {
        if (activity == null || !BuildConfig.hasM()) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * When the navigation bar is translucent the content would draw under it; the content view
     * then gets a bottom padding of the navigation bar height. Otherwise the padding is cleared.
     */
    public static void setViewNavigationOffset(Activity activity) {
        if (activity == null) {
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        int winFlags = activity.getWindow().getAttributes().flags;
        boolean translucentNav = (winFlags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
        int bottom = translucentNav ? getNavigationBarHeight(activity) : 0;
        if (content.getPaddingBottom() != bottom) {
            content.setPadding(content.getPaddingLeft(), content.getPaddingTop(),
                    content.getPaddingRight(), bottom);
        }
    }
}
