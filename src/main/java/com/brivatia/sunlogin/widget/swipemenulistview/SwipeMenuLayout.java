package com.brivatia.sunlogin.widget.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a SwipeMenuListView: the adapter's row view with the menu buttons to its right. The
 * row slides left by {@link #getOffset()} pixels to uncover the menu.
 */
class SwipeMenuLayout extends ViewGroup {

    interface OnItemClickListener {
        void onItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index);
    }

    private static final long SLIDE_DURATION = 200;

    private View mContentView;
    private final LinearLayout mMenuView;
    private final SwipeMenu mMenu;
    private int mPosition;
    private int mOffset;
    private ValueAnimator mAnimator;

    SwipeMenuLayout(Context context, View contentView, SwipeMenu menu, final OnItemClickListener listener) {
        super(context);
        mMenu = menu;
        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            final int index = i;
            SwipeMenuItem item = menu.getMenuItem(i);
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setText(item.getTitle());
            button.setTextColor(item.getTitleColor());
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            if (item.getIcon() != null) {
                button.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            }
            button.setBackground(item.getBackground());
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(SwipeMenuLayout.this, mMenu, index);
                }
            });
            mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        addView(mMenuView);
        setContentView(contentView);
    }

    void setContentView(View contentView) {
        if (contentView == mContentView) {
            return;
        }
        if (mContentView != null) {
            removeView(mContentView);
        }
        mContentView = contentView;
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
            addView(contentView, 0);
        }
    }

    View getContentView() {
        return mContentView;
    }

    SwipeMenu getMenu() {
        return mMenu;
    }

    int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    int getMenuWidth() {
        int width = 0;
        for (SwipeMenuItem item : mMenu.getMenuItems()) {
            width += item.getWidth();
        }
        return width;
    }

    int getOffset() {
        return mOffset;
    }

    boolean isOpen() {
        return mOffset > 0;
    }

    /**
     * Moves the row at once, clamped to 0..menu width.
     */
    void setOffset(int offset) {
        int clamped = Math.max(0, Math.min(offset, getMenuWidth()));
        if (clamped != mOffset) {
            mOffset = clamped;
            requestLayout();
            invalidate();
        }
    }

    void open() {
        slideTo(getMenuWidth());
    }

    void close() {
        slideTo(0);
    }

    void closeNow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        setOffset(0);
    }

    private void slideTo(int target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(SLIDE_DURATION);
        mAnimator.addUpdateListener(a -> setOffset((Integer) a.getAnimatedValue()));
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (mContentView != null) {
            LayoutParams lp = mContentView.getLayoutParams();
            int childHeightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
            height = mContentView.getMeasuredHeight();
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mContentView != null) {
            mContentView.layout(-mOffset, 0, width - mOffset, height);
        }
        mMenuView.layout(width - mOffset, 0, width - mOffset + getMenuWidth(), height);
    }
}
