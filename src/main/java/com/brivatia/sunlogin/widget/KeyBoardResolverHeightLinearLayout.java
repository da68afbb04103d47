package com.brivatia.sunlogin.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that keeps its content above the soft keyboard: when the visible part of the
 * window gets shorter than the layout's bottom (the keyboard is up), the layout scrolls its content
 * up just enough to keep the focused view visible, and back down when the keyboard goes away.
 */
public class KeyBoardResolverHeightLinearLayout extends LinearLayout {

    private final Rect mVisibleFrame = new Rect();
    private final int[] mLocation = new int[2];
    private OnKeyBoardStateListener mListener;
    private boolean isKeyBoardShown;

    public interface OnKeyBoardStateListener {
        void onKeyBoardStateChanged(boolean shown, int keyBoardHeight);
    }

    public KeyBoardResolverHeightLinearLayout(Context context) {
        super(context);
    }

    public KeyBoardResolverHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBoardResolverHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyBoardStateListener(OnKeyBoardStateListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        resolveKeyBoard();
    }

    private void resolveKeyBoard() {
        View root = getRootView();
        if (root == null || getHeight() == 0) {
            return;
        }
        root.getWindowVisibleDisplayFrame(mVisibleFrame);
        int screenHeight = root.getHeight();
        // A covered part bigger than a quarter of the screen is taken as the keyboard.
        int covered = screenHeight - mVisibleFrame.bottom;
        boolean shown = covered > screenHeight / 4;
        int offset = 0;
        if (shown) {
            View focused = findFocus();
            if (focused != null) {
                focused.getLocationInWindow(mLocation);
                int focusedBottom = mLocation[1] + focused.getHeight() + getScrollY();
                offset = Math.max(0, focusedBottom - mVisibleFrame.bottom);
            }
        }
        if (getScrollY() != offset) {
            scrollTo(0, offset);
        }
        if (shown != isKeyBoardShown) {
            isKeyBoardShown = shown;
            if (mListener != null) {
                mListener.onKeyBoardStateChanged(shown, shown ? covered : 0);
            }
        }
    }
}
