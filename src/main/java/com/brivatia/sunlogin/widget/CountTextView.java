/*
 * Shows the time elapsed since a start timestamp given in seconds, as HH:MM:SS, refreshed once a
 * second. setStartTime converts the timestamp to milliseconds, builds a ticker that reposts itself
 * on mHandler, and runs the first tick at once. setStopTime and detaching remove the pending tick.
 */
package com.brivatia.sunlogin.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.brivatia.sunlogin.util.DataFormatUtils;

import skin.support.widget.SkinCompatTextView;

/**
 * 从开始时间起每秒刷新已用时长的文本控件
 */

public class CountTextView extends SkinCompatTextView {
    private Handler mHandler = new Handler();    //计时器
    private long startTime = 0;
    private Runnable mTicker;    //计时器线程

    public CountTextView(Context context) {
        this(context, null);
    }

    public CountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置开始时间以秒为单位
     */
    public void setStartTime(String startTime) {
        // Seconds to milliseconds: "90" becomes 90000.
        this.startTime = DataFormatUtils.string2Long(startTime) * 1000;
        mTicker = () -> {
            final long diff = (System.currentTimeMillis() - this.startTime) / 1000;
            // A start time in the future, or in the current second, shows zeros instead of a
            // negative value.
            if (diff <= 0) {
                setText("00:00:00");
            } else {
                setText(dealTime(diff));
            }
            // Reschedules itself every second until setStopTime or detach. mHandler is created
            // with the view, so this may run before attach.
            mHandler.postDelayed(mTicker, 1000);
        };
        mTicker.run();
    }

    public void setStopTime() {
        mHandler.removeCallbacks(mTicker);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mTicker);
    }

    /**
     * 将秒转换成时分秒
     */
    public static String dealTime(long time) {
        String hour;
        String minute;
        String second;
        // Worked example: 3725 gives 5 seconds, then 62 minutes, which is 2 minutes and 1 hour, so
        // the result is "01:02:05". Hours are not capped: 360000 gives "100:00:00".
        long second_l = time % 60;
        time /= 60;
        long minute_l = time % 60;
        long hour_l = time / 60;

        second = String.valueOf(second_l);
        minute = String.valueOf(minute_l);
        hour = String.valueOf(hour_l);

        return String.format("%1$s:%2$s:%3$s", timeStrFormat(hour), timeStrFormat(minute), timeStrFormat(second));
    }

    /**
     * 小于两位数补齐0
     */
    private static String timeStrFormat(String timeStr) {
        // Pads only one-digit values, so three-digit hours are left as they are.
        if (timeStr.length() == 1) {
            timeStr = "0" + timeStr;
        }
        return timeStr;
    }

}
