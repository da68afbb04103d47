/*
 * Shows an RPA control overlay above other apps, driven by a client through the FloatWindowBinder
 * that onBind returns. The inflated view holds two alternate menus: a text menu placed
 * horizontally centered near the top, and a logo that can be dragged and, on release, animates to
 * the left or right edge. Logo touches flow through touchDown, touchMove and the release branch,
 * which share the down/last coordinates and the click flag. onCreate must run first because it
 * creates the WindowManager and layout params that every other method updates, and show must run
 * before any updateViewLayout path.
 */
package com.brivatia.sunlogin.rpa.service;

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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.DisplayUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * RPA插件浮窗Service
 */
public class RpaFloatWindowService extends Service implements View.OnClickListener {

    /**
     * Pixel margin kept from the top and bottom; it is the initial and centered y and the clamp
     * bound in moveSlide.
     */
    private static final int TOP_SPACING = DisplayUtils.dp2px(50.0f);

    private View mFloatingView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Logo菜单
     */
    private FrameLayout mFlLogoMenu;
    /**
     * 功能菜单
     */
    private LinearLayout mLlTextMenu;
    private ValueAnimator mValueAnimator;

    /**
     * 是否是Logo浮窗类型
     */
    private boolean mIsLogoFloatType;
    /**
     * Returned from onBind; clients cast it to reach show, hide, the counter text and the listener
     * setter.
     */
    private final FloatWindowBinder mBinder = new FloatWindowBinder();
    /**
     * Touch tracking: the down point gives total displacement for the slop test, the last point
     * gives per-event deltas, and mIsClick stays true until the slop is exceeded.
     */
    private int mLastY;
    private int mLastX;
    private boolean mIsClick;
    private int mDownY;
    private int mDownX;
    /**
     * Real display size in pixels, refreshed in onCreate and on each configuration change so
     * snapping and centering use the current orientation.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private int mTouchSlop;
    /**
     * rpa脚本执行次数Tv
     */
    private TextView mTvExecuteNum;

    /**
     * Receives the control button tap; while it is null, taps on that button do nothing beyond
     * analytics.
     */
    private OnRpaFloatWindowServiceListener mServiceListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must precede the size queries, because getScreenWidth returns 0 while mWindowManager is
        // null, and moveCenter later writes into the params created here.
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
        // updateViewLayout needs an attached view; without a window token the overlay is not
        // shown, so only the sizes are refreshed.
        if (mFloatingView.getWindowToken() == null) {
            return;
        }
        // Re-positions for the new screen size: the logo re-snaps to a side, the text menu
        // re-centers.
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

        // getLayoutParam also assigns the field; TOP|LEFT gravity makes x and y offsets from the
        // top-left corner, so they grow like raw screen coordinates.
        mLayoutParams = getLayoutParam();
        mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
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
        // API 26 and later require TYPE_APPLICATION_OVERLAY for windows over other apps; older
        // versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= 26) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        mLayoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal: keys stay with the app underneath, and touches
        // outside the overlay pass through to it.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // 设置WRAP_CONTENT，view的大小由View本身决定
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return mLayoutParams;
    }

    private void initFloatingView() {
        mFloatingView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.service_rpa_float_window, null);
        mLlTextMenu = mFloatingView.findViewById(R.id.ll_rpa_text_menu);
        mFlLogoMenu = mFloatingView.findViewById(R.id.fl_rap_logo_menu);
        mTvExecuteNum = mFloatingView.findViewById(R.id.tv_rpa_float_execute_num);
        mFloatingView.findViewById(R.id.iv_control_rap_status).setOnClickListener(this);
        mFloatingView.findViewById(R.id.iv_close_rap_float_window).setOnClickListener(this);
        mFlLogoMenu.setOnTouchListener(new LogoFloatTouchListener());
        // The text menu's width is 0 until its first layout, which only happens after show adds
        // the view, so centering waits for that layout; the listener then removes itself so later
        // layouts don't re-center the window.
        mLlTextMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                moveCenter();
                mLlTextMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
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
        // Because mLastX/Y are updated even while the gesture is still a tap, movement inside the
        // slop is never applied: with slop 16, a down at 100 then moves to 110 and 120 shift the
        // window by only 10.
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

        // Once the slop is exceeded mIsClick stays false for the rest of the gesture; only
        // touchDown sets it back.
        if (mIsClick) {
            return;
        }
        mLayoutParams.x += mDurationX;
        mLayoutParams.y += mDurationY;
        mWindowManager.updateViewLayout(mFloatingView, mLayoutParams);
    }

    /**
     * 滑动到两侧
     */
    private void moveSlide() {
        //滑动的位置
        int mDistanceX;
        //左侧
        if (mLayoutParams.x < (mScreenWidth / 2 - mFlLogoMenu.getWidth() / 2)) {
            // Chosen when the logo sits left of the centered position: screen 1080, logo 120 wide
            // gives threshold 480, so x 300 snaps to 0 and x 600 snaps to 960.
            mDistanceX = 0;
        } else {
            //当前显示到右侧
            mDistanceX = mScreenWidth - mFlLogoMenu.getWidth();
        }
        //垂直边距
        int mDistanceY = 0;
        // y is corrected only when outside TOP_SPACING..height minus TOP_SPACING; otherwise
        // mDistanceY stays 0 and the listener's greater-than-zero test leaves y alone.
        if (mLayoutParams.y < TOP_SPACING) {
            mDistanceY = TOP_SPACING;
        } else if (mLayoutParams.y > (mScreenHeight - TOP_SPACING)) {
            mDistanceY = mScreenHeight - TOP_SPACING;
        }
        //水平平移
        mValueAnimator = ValueAnimator.ofInt(mLayoutParams.x, mDistanceX);
        // Duration in milliseconds equals the pixel distance, e.g. 300 px takes 300 ms; a logo
        // already at its edge gets zero length.
        mValueAnimator.setDuration(Math.abs(mDistanceX - mLayoutParams.x));
        final int finalDistanceY = mDistanceY;
        // Each frame writes the animated x and, when a clamp was chosen, the target y, so y jumps
        // on the first frame instead of animating.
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
        // Called on a new touch-down so a running snap can't fight the drag, and before removal so
        // no frame updates a detached view.
        if (mValueAnimator != null && mValueAnimator.isRunning()) {
            mValueAnimator.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_control_rap_status) {
            if (mServiceListener != null) {
                mServiceListener.onControlRpaStatus();
            }
        } else if (id == R.id.iv_close_rap_float_window) {
            // Collapses to the logo; the flag makes configuration changes re-snap instead of
            // re-center, and x starts at the full screen width.
            mIsLogoFloatType = true;
            mLlTextMenu.setVisibility(View.GONE);
            mFlLogoMenu.setVisibility(View.VISIBLE);
            mLayoutParams.x = mScreenWidth;
            mWindowManager.updateViewLayout(mFloatingView, mLayoutParams);
        }
        // Every click on either button is reported to analytics.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Logo悬浮框点击
     */
    private void onLogoMenuClick() {
        // Expands back to the text menu; moveCenter reads the menu width from its last layout.
        mIsLogoFloatType = false;
        mFlLogoMenu.setVisibility(View.GONE);
        mLlTextMenu.setVisibility(View.VISIBLE);
        moveCenter();
    }

    /**
     * 移到中心显示
     */
    private void moveCenter() {

        // Example: screen 1080, menu 600 gives x 240; a menu wider than the screen gives a
        // negative value, clamped to 0.
        int x = (mScreenWidth - mLlTextMenu.getWidth()) / 2;
        mLayoutParams.x = Math.max(x, 0);
        mLayoutParams.y = TOP_SPACING;
        mWindowManager.updateViewLayout(mFloatingView, mLayoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the snap animation is stopped here; this method does not remove the overlay view.
        cancelMoveSlideAnimation();
    }

    private void touchDown(int eventX, int eventY) {
        mDownX = eventX;
        mDownY = eventY;
        mLastX = eventX;
        mLastY = eventY;
        // Each gesture starts as a tap candidate until touchMove sees movement beyond the slop.
        mIsClick = true;
    }

    /**
     * Set only on the logo, so the text menu cannot be dragged.
     */
    private class LogoFloatTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Raw coordinates are screen-based; view-relative ones would shift as the window
            // itself moves.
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
                // Cancel is handled like up, so an interrupted gesture still expands the menu or
                // snaps to a side.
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
            // The first layout after adding triggers the one-time centering set up in
            // initFloatingView.
            mWindowManager.addView(mFloatingView, mLayoutParams);
        }

        /**
         * 隐藏悬浮窗
         */
        public void hide() {
            cancelMoveSlideAnimation();
            mWindowManager.removeViewImmediate(mFloatingView);
        }

        public void setRpaFloatWindowExecuteNum(int executeNum) {
            if (mTvExecuteNum != null) {
                // Formats the count into the string resource shown in the text menu.
                String str = getString(R.string.str_plugin_item_rpa_execute_num, executeNum);
                mTvExecuteNum.setText(str);
            }
        }

        /**
         * 设置Rpa浮窗View监听
         */
        public void setOnRpaFloatWindowServiceListener(OnRpaFloatWindowServiceListener serviceListener) {
            mServiceListener = serviceListener;
        }
    }

    /**
     * Rpa浮窗View监听
     */
    public interface OnRpaFloatWindowServiceListener {
        /**
         * 启动停止脚本运行
         */
        void onControlRpaStatus();
    }
}
