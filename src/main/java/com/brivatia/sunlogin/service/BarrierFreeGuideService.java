/*
 * Shows a draggable guide overlay, an animated GIF with a close button, above other apps, driven
 * through the FloatWindowBinder returned from onBind. The window is anchored to the bottom-right
 * corner, so x and y offsets count leftward and upward from it and drag deltas are subtracted. A
 * tap on the overlay re-centers it horizontally at TOP_SPACING above the bottom, a drag ends with
 * an animated snap toward a side, and the close button removes the window. The remove flag lets
 * hide run more than once, and onDestroy hides the view if it is still attached.
 */
package com.brivatia.sunlogin.service;

import android.animation.ValueAnimator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.brivatia.sunlogin.util.DisplayUtils;
import com.brivatia.sunlogin.util.ImageLoadUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.lang.reflect.Field;

public class BarrierFreeGuideService extends Service implements View.OnClickListener {

    /**
     * Margin from the bottom edge under BOTTOM gravity; it is the initial and centered y and the
     * clamp bound in moveSlide.
     */
    private static final int TOP_SPACING = DisplayUtils.dp2px(50.0f);

    private View mFloatingView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private ValueAnimator mValueAnimator;

    /**
     * 是否是Logo浮窗类型
     */
    private boolean mIsLogoFloatType;
    private final FloatWindowBinder mBinder = new FloatWindowBinder();
    private int mLastY;
    private int mLastX;
    private boolean mIsClick;
    private int mDownY;
    private int mDownX;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mTouchSlop;
    /**
     * True after hide removes the view, false after show; it lets the close button and onDestroy
     * both call hide without a second removal.
     */
    boolean remove = false;

    @Override
    public void onCreate() {
        super.onCreate();
        initWindowManager();
        initFloatingView();
        mScreenWidth = getScreenWidth();
        mScreenHeight = getScreenHeight();
        ViewConfiguration configuration = ViewConfiguration.get(getApplicationContext());
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mScreenWidth = getScreenWidth();
        mScreenHeight = getScreenHeight();
        // A view with no parent is not attached to the window manager, so only the sizes are
        // refreshed.
        if (mFloatingView.getParent() == null) {
            return;
        }
        if (mIsLogoFloatType) {
            moveSlide();
        } else {
            moveCenter();
        }
    }

    /**
     * 初始化WindowManager参数
     */
    private void initWindowManager() {
        mWindowManager = (WindowManager) getApplication()
                .getSystemService(Context.WINDOW_SERVICE);

        mLayoutParams = getLayoutParam();
        // BOTTOM|RIGHT gravity: x counts from the right edge and y from the bottom, so the overlay
        // starts in the bottom-right corner, TOP_SPACING above the bottom.
        mLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mLayoutParams.x = 0;
        mLayoutParams.y = TOP_SPACING;
    }

    /**
     * 设置 WindowManager 属性
     *
     * @return WindowManager.LayoutParams
     */
    private WindowManager.LayoutParams getLayoutParam() {
        mLayoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 26) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        mLayoutParams.format = PixelFormat.RGBA_8888;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // 设置WRAP_CONTENT，view的大小由View本身决定
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // On API 26 and later, full opacity is set and 64 is written into the public privateFlags
        // field by reflection; if that fails, the exception is printed and the params are used as
        // they are.
        if (Build.VERSION.SDK_INT >= 26) {
            mLayoutParams.alpha = 1.0f;
            // 通过反射设置隐藏字段privateFlags
            try {
                Field private_flags = mLayoutParams.getClass().getField("privateFlags");
                private_flags.setInt(mLayoutParams, 64);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mLayoutParams;
    }

    private void initFloatingView() {
        mFloatingView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.barrier_free_float_window, null);
        View mClose = mFloatingView.findViewById(R.id.close_float);
        ImageView mGuide = mFloatingView.findViewById(R.id.iv_guide);
        ImageLoadUtils.loadGifImage(mGuide, R.drawable.barrier_free_guide);
        mClose.setOnClickListener(this);
        // The touch listener is on the root view, so the overlay can be dragged from anywhere; the
        // close button has its own click listener.
        mFloatingView.setOnTouchListener(new LogoFloatTouchListener());
    }

    /**
     * 获取显示屏真实宽度
     */
    public int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        if (mWindowManager != null) {
            mWindowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        }

        return displayMetrics.widthPixels;
    }

    /**
     * 获取显示屏真实高度
     */
    public int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        if (mWindowManager != null) {
            mWindowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        }

        return displayMetrics.heightPixels;
    }

    /**
     * 处理悬浮窗移动逻辑
     */
    private void touchMove(int eventX, int eventY) {
        // Total displacement from the down point decides tap versus drag; the per-event delta
        // moves the window.
        int mTotalX = eventX - mDownX;
        int mTotalY = eventY - mDownY;
        int mDurationX = eventX - mLastX;
        int mDurationY = eventY - mLastY;

        if (Math.abs(mTotalX) > mTouchSlop ||
                Math.abs(mTotalY) > mTouchSlop) {
            mIsClick = false;
        }
        mLastX = eventX;
        mLastY = eventY;

        if (mIsClick) {
            return;
        }
        // Subtracted because of BOTTOM|RIGHT gravity: dragging right by 10 px lowers x by 10,
        // moving the window 10 px closer to the right edge.
        mLayoutParams.x -= mDurationX;
        mLayoutParams.y -= mDurationY;
        mWindowManager.updateViewLayout(mFloatingView, mLayoutParams);
    }

    /**
     * 滑动到两侧
     */
    private void moveSlide() {
        //滑动的位置
        int mDistanceX;
        //左侧
        if (mLayoutParams.x < (mScreenWidth / 2 - mFloatingView.getWidth() / 2)) {
            // With RIGHT gravity x 0 is flush with the right edge and screen width minus view
            // width is flush with the left; for screen 1080 and view 200 the threshold is 440.
            mDistanceX = 0;
        } else {
            //当前显示到右侧
            mDistanceX = mScreenWidth - mFloatingView.getWidth();
        }
        //垂直边距
        int mDistanceY = 0;
        // y counts from the bottom here; it is corrected only outside TOP_SPACING..height minus
        // TOP_SPACING, otherwise 0 means no change.
        if (mLayoutParams.y < TOP_SPACING) {
            mDistanceY = TOP_SPACING;
        } else if (mLayoutParams.y > (mScreenHeight - TOP_SPACING)) {
            mDistanceY = mScreenHeight - TOP_SPACING;
        }
        //水平平移
        mValueAnimator = ValueAnimator.ofInt(mLayoutParams.x, mDistanceX);
        // Duration in milliseconds equals the pixel distance to travel.
        mValueAnimator.setDuration(Math.abs(mDistanceX - mLayoutParams.x));
        final int finalDistanceY = mDistanceY;
        // Each frame writes x and any clamped y, then pushes the params to the attached view.
        mValueAnimator.addUpdateListener(animation -> {
            mLayoutParams.x = (Integer) animation.getAnimatedValue();
            if (finalDistanceY > 0) {
                mLayoutParams.y = finalDistanceY;
            }
            mWindowManager.updateViewLayout(mFloatingView, mLayoutParams);
        });
        mValueAnimator.setInterpolator(new AccelerateInterpolator());
        mValueAnimator.start();
    }

    /**
     * 取消平移动画
     */
    private void cancelMoveSlideAnimation() {
        if (mValueAnimator != null && mValueAnimator.isRunning()) {
            mValueAnimator.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Goes through the binder so the remove flag guards against removing twice.
        if (v.getId() == R.id.close_float) {
            mBinder.hide();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Logo悬浮框点击
     */
    private void onLogoMenuClick() {
        // A tap anywhere on the overlay re-centers it.
        mIsLogoFloatType = false;
        moveCenter();
    }

    /**
     * 移到中心显示
     */
    private void moveCenter() {

        // Centering is symmetric, so measuring from the right edge gives the same spot: screen
        // 1080, view 400 gives x 340.
        int x = (mScreenWidth - mFloatingView.getWidth()) / 2;
        mLayoutParams.x = Math.max(x, 0);
        mLayoutParams.y = TOP_SPACING;
        mWindowManager.updateViewLayout(mFloatingView, mLayoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelMoveSlideAnimation();
        // Removes the overlay if it is still attached so it does not outlive the service.
        if (mFloatingView.getParent() != null) {
            mBinder.hide();
        }
    }

    private void touchDown(int eventX, int eventY) {
        mDownX = eventX;
        mDownY = eventY;
        mLastX = eventX;
        mLastY = eventY;
        // Each gesture starts as a tap candidate until touchMove sees movement beyond the slop.
        mIsClick = true;
    }

    private class LogoFloatTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Raw screen coordinates stay stable while the window moves under the finger.
            int eventX = (int) event.getRawX();
            int eventY = (int) event.getRawY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    cancelMoveSlideAnimation();
                    touchDown(eventX, eventY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchMove(eventX, eventY);
                    break;
                // Cancel is handled like up, so an interrupted gesture still recenters or snaps.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (mIsClick) {
                        //logo浮窗点击事件
                        onLogoMenuClick();
                    } else {
                        //滑动到左侧或者右侧
                        moveSlide();
                    }
                    break;
            }
            // Consuming every event keeps the whole gesture, through up, on this view.
            return true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class FloatWindowBinder extends Binder {
        /**
         * 显示悬浮窗
         */
        public void show() {
            // Cleared so the next hide removes the view again.
            remove = false;
            mWindowManager.addView(mFloatingView, mLayoutParams);
        }

        /**
         * 隐藏悬浮窗
         */
        public void hide() {
            cancelMoveSlideAnimation();
            // The window manager rejects removing a view it no longer holds, so a second hide
            // returns early.
            if(remove){
                return;
            }
            remove = true;
            mWindowManager.removeViewImmediate(mFloatingView);
        }
    }
}
