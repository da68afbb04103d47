package com.brivatia.sunlogin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A label on a parallelogram background (the service level badge of the account page). The
 * background colour is set with setBgColor; the slant is a third of the height.
 */
public class ParallelogramTextView extends AppCompatTextView {

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public ParallelogramTextView(Context context) {
        this(context, null);
    }

    public ParallelogramTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ParallelogramTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(Color.TRANSPARENT);
    }

    public void setBgColor(int color) {
        mBgPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float slant = h / 3f;
        mPath.reset();
        mPath.moveTo(slant, 0);
        mPath.lineTo(w, 0);
        mPath.lineTo(w - slant, h);
        mPath.lineTo(0, h);
        mPath.close();
        canvas.drawPath(mPath, mBgPaint);
        super.onDraw(canvas);
    }
}
