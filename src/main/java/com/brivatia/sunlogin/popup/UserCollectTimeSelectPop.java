/*
 * Shows a small wrap-content menu of three choices, reports the picked one to a single listener as
 * index 0, 1 or 2, then closes. BasePopup's constructor wires the three rows through onInitView,
 * and show places the menu near the top-start corner with a slide animation.
 */
package com.brivatia.sunlogin.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.DisplayUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.yanzhenjie.nohttp.tools.ResCompat;

public class UserCollectTimeSelectPop extends BasePopup implements View.OnClickListener {

    public static final int TIME_LIMIT_FIRST = 0;
    public static final int TIME_LIMIT_SECOND = 1;
    public static final int TIME_LIMIT_THIRD = 2;

    public UserCollectTimeSelectPop(Context context) {
        super(context, R.layout.pop_user_collect_time_select, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Replaces the null background BasePopup sets with a transparent drawable.
        setBackgroundDrawable(ResCompat.getDrawable(R.drawable.transparent));
    }

    @Override
    protected void onInitView(View rootView) {
        super.onInitView(rootView);
        rootView.findViewById(R.id.tv_user_collect_select_first).setOnClickListener(this);
        rootView.findViewById(R.id.tv_user_collect_select_second).setOnClickListener(this);
        rootView.findViewById(R.id.tv_user_collect_select_third).setOnClickListener(this);
    }

    @Override
    public void show(View anchor) {
        setAnimationStyle(R.style.anim_popup_left2right);
        // Offsets are given in dp and converted to pixels, so the placement stays consistent
        // across screen densities.
        showAtLocation(anchor, Gravity.START | Gravity.TOP, DisplayUtils.dp2px(20f), DisplayUtils.dp2px(150f));
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to its constant, so the first row sends TIME_LIMIT_FIRST, which is 0; a
        // click on any other view sends nothing but still dismisses.
        if (v.getId() == R.id.tv_user_collect_select_first) {
            if (iTimeSelectListener != null) {
                iTimeSelectListener.onTimeSelect(TIME_LIMIT_FIRST);
            }
        } else if (v.getId() == R.id.tv_user_collect_select_second) {
            if (iTimeSelectListener != null) {
                iTimeSelectListener.onTimeSelect(TIME_LIMIT_SECOND);
            }
        } else if (v.getId() == R.id.tv_user_collect_select_third) {
            if (iTimeSelectListener != null) {
                iTimeSelectListener.onTimeSelect(TIME_LIMIT_THIRD);
            }
        }
        dismiss();

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Null until setOnTimeSelectListener is called; each click checks it, so choices made before
     * then are dropped.
     */
    private UserCollectTimeSelectPop.ITimeSelectListener iTimeSelectListener;

    public void setOnTimeSelectListener(UserCollectTimeSelectPop.ITimeSelectListener iTimeSelectListener) {
        this.iTimeSelectListener = iTimeSelectListener;
    }

    public interface ITimeSelectListener {
        void onTimeSelect(int position);
    }
}
