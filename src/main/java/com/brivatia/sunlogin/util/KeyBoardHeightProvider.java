package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 软键盘弹出时把页面内容高度缩到可见区域（全屏/沉浸式下 adjustResize 不生效的情况），
 * 收起时恢复原高度。
 */
public class KeyBoardHeightProvider implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Activity mActivity;
    private View mChildOfContent;
    private int mUsableHeightPrevious;
    private int mOriginalHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    public KeyBoardHeightProvider(Activity activity) {
        mActivity = activity;
    }

    /**
     * 开始监听布局变化
     */
    public void init() {
        if (mActivity == null) {
            return;
        }
        FrameLayout content = mActivity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        mChildOfContent = content.getChildAt(0);
        ViewGroup.LayoutParams lp = mChildOfContent.getLayoutParams();
        if (lp != null) {
            mOriginalHeight = lp.height;
        }
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        if (mChildOfContent == null) {
            return;
        }
        int usableHeight = computeUsableHeight();
        if (usableHeight == mUsableHeightPrevious) {
            return;
        }
        int fullHeight = mChildOfContent.getRootView().getHeight();
        int diff = fullHeight - usableHeight;
        ViewGroup.LayoutParams lp = mChildOfContent.getLayoutParams();
        if (lp == null) {
            return;
        }
        if (diff > fullHeight / 4) {
            // 键盘弹出
            lp.height = usableHeight;
        } else {
            lp.height = mOriginalHeight;
        }
        mChildOfContent.requestLayout();
        mUsableHeightPrevious = usableHeight;
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    /**
     * 恢复内容原高度（页面暂停时键盘会收起）
     */
    public void restoreHeight() {
        if (mChildOfContent == null) {
            return;
        }
        ViewGroup.LayoutParams lp = mChildOfContent.getLayoutParams();
        if (lp != null && lp.height != mOriginalHeight) {
            lp.height = mOriginalHeight;
            mChildOfContent.requestLayout();
        }
        mUsableHeightPrevious = 0;
    }

    /**
     * 停止监听并恢复高度
     */
    public void destroy() {
        if (mChildOfContent == null) {
            return;
        }
        restoreHeight();
        ViewTreeObserver observer = mChildOfContent.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(this);
        }
        mChildOfContent = null;
    }
}
