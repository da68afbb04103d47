/*
 * Shows a full-width popup at the bottom of the window with four selectable rows and a closing
 * row. A tap on a selectable row is reported to an OnSelectorListener as a position from 0 to 3,
 * and then the popup closes. Callers build it, fill the row texts and hide unused rows through
 * chained setters, mark the current choice with one of the set...Selector methods, and then call
 * show. The tick views share one piece of state, currentTick, so marking a new row hides the tick
 * of the row marked before it.
 */
package com.brivatia.sunlogin.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.yanzhenjie.nohttp.tools.ResCompat;

/**
 * FixHeightBottomSheetDialog 是一个底部弹出的固定高度、四个item弹窗
 */
public class FixHeightBottomSheetDialog extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private ImageView iv_top_tick;
    private ImageView iv_center_first_tick;
    private ImageView iv_center_second_tick;
    private ImageView iv_center_third_tick;
    private View bottom_sheet_dialog_center_first;
    private View bottom_sheet_dialog_center_second;
    private View bottom_sheet_dialog_center_third;
    private TextView bottom_sheet_dialog_top_text;
    private TextView bottom_sheet_dialog_center_first_text;
    private TextView bottom_sheet_dialog_center_second_text;
    private TextView bottom_sheet_dialog_center_third_text;
    private OnSelectorListener mListener;
    /**
     * Tick that setSelectorTick last made visible. It is null until the first selection is marked,
     * so that first call hides no tick.
     */
    private ImageView currentTick;

    /**
     * Builds the whole view tree up front, so every setter works before show. Width spans the
     * parent while height follows the content, so rows hidden with GONE make the popup shorter.
     */
    public FixHeightBottomSheetDialog(Context mContext) {
        this.mContext = mContext;
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        Drawable bg = ResCompat.getDrawable(R.drawable.transparent);
        setBackgroundDrawable(bg);
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        // Inflated with a null parent, so the root's own layout params are not applied and the
        // popup's width and height settings above decide the size.
        View view = mLayoutInflater.inflate(R.layout.dialog_bottom_sheet_dialog, null);
        View bottom_sheet_dialog_top = view.findViewById(R.id.bottom_sheet_dialog_top);
        bottom_sheet_dialog_center_first = view.findViewById(R.id.bottom_sheet_dialog_center_first);
        bottom_sheet_dialog_center_second = view.findViewById(R.id.bottom_sheet_dialog_center_second);
        bottom_sheet_dialog_center_third = view.findViewById(R.id.bottom_sheet_dialog_center_third);
        View bottom_sheet_dialog_bottom = view.findViewById(R.id.bottom_sheet_dialog_bottom);
        bottom_sheet_dialog_top_text = view.findViewById(R.id.bottom_sheet_dialog_top_text);
        bottom_sheet_dialog_center_first_text = view.findViewById(R.id.bottom_sheet_dialog_center_first_text);
        bottom_sheet_dialog_center_second_text = view.findViewById(R.id.bottom_sheet_dialog_center_second_text);
        bottom_sheet_dialog_center_third_text = view.findViewById(R.id.bottom_sheet_dialog_center_third_text);
        // All five rows send clicks to this object's onClick, which tells them apart by view id.
        // The top and bottom rows stay as locals because nothing reads them later.
        bottom_sheet_dialog_top.setOnClickListener(this);
        bottom_sheet_dialog_center_first.setOnClickListener(this);
        bottom_sheet_dialog_center_second.setOnClickListener(this);
        bottom_sheet_dialog_center_third.setOnClickListener(this);
        bottom_sheet_dialog_bottom.setOnClickListener(this);
        iv_top_tick = view.findViewById(R.id.iv_top_tick);
        iv_center_first_tick = view.findViewById(R.id.iv_center_first_tick);
        iv_center_second_tick = view.findViewById(R.id.iv_center_second_tick);
        iv_center_third_tick = view.findViewById(R.id.iv_center_third_tick);
        setContentView(view);
    }

    /**
     * Marks the top row as chosen: the three other texts get the unselected colour and the top
     * tick is shown. The top text's own colour is not changed here.
     */
    public void setTopTextSelector() {
        setUnSelectorColor(bottom_sheet_dialog_center_first_text);
        setUnSelectorColor(bottom_sheet_dialog_center_second_text);
        setUnSelectorColor(bottom_sheet_dialog_center_third_text);
        setSelectorTick(iv_top_tick);
    }

    /**
     * Same pattern as setTopTextSelector for the first centre row. The four selector methods
     * differ only in which text they skip and which tick they pass.
     */
    public void setFirstTextSelector() {
        setUnSelectorColor(bottom_sheet_dialog_top_text);
        setUnSelectorColor(bottom_sheet_dialog_center_second_text);
        setUnSelectorColor(bottom_sheet_dialog_center_third_text);
        setSelectorTick(iv_center_first_tick);
    }

    public void setSecondTextSelector() {
        setUnSelectorColor(bottom_sheet_dialog_top_text);
        setUnSelectorColor(bottom_sheet_dialog_center_first_text);
        setUnSelectorColor(bottom_sheet_dialog_center_third_text);
        setSelectorTick(iv_center_second_tick);
    }

    public void setThirdTextSelector() {
        setUnSelectorColor(bottom_sheet_dialog_top_text);
        setUnSelectorColor(bottom_sheet_dialog_center_first_text);
        setUnSelectorColor(bottom_sheet_dialog_center_second_text);
        setSelectorTick(iv_center_third_tick);
    }

    public FixHeightBottomSheetDialog setTopText(String strTop) {
        bottom_sheet_dialog_top_text.setText(strTop);
        return this;
    }

    public FixHeightBottomSheetDialog setFirstText(String strFirst) {
        bottom_sheet_dialog_center_first_text.setText(strFirst);
        return this;
    }

    public FixHeightBottomSheetDialog setSecondText(String strSecond) {
        bottom_sheet_dialog_center_second_text.setText(strSecond);
        return this;
    }

    public FixHeightBottomSheetDialog setThirdText(String strThird) {
        bottom_sheet_dialog_center_third_text.setText(strThird);
        return this;
    }

    /**
     * GONE rather than INVISIBLE takes the row out of the layout, so with wrap-content height the
     * popup gets shorter. Passing false brings the row back.
     */
    public FixHeightBottomSheetDialog hideFirstView(boolean hide) {
        bottom_sheet_dialog_center_first.setVisibility(hide ? View.GONE : View.VISIBLE);
        return this;
    }

    public FixHeightBottomSheetDialog hideSecondView(boolean hide) {
        bottom_sheet_dialog_center_second.setVisibility(hide ? View.GONE : View.VISIBLE);
        return this;
    }

    public FixHeightBottomSheetDialog hideThirdView(boolean hide) {
        bottom_sheet_dialog_center_third.setVisibility(hide ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Shows the given tick and hides the previous one. Because the ids are compared, calling this
     * twice with the same tick leaves that tick visible instead of hiding it.
     */
    private void setSelectorTick(ImageView view) {
        view.setVisibility(View.VISIBLE);
        if (null != currentTick && currentTick.getId() != view.getId()) {
            currentTick.setVisibility(View.GONE);
        }
        currentTick = view;
    }

    /**
     * The colour is looked up on each call from the current skin mode, with one colour for light
     * mode and another otherwise. A skin change between calls therefore gives a different colour.
     */
    private void setUnSelectorColor(TextView view) {
        view.setTextColor(mContext.getResources().getColor(UIUtils.isSkinLightMode() ? R.color.skin_text_color_dark :
                R.color.skin_text_color_dark_game));
    }

    /**
     * Each selectable row reports a fixed position (top 0, first 1, second 2, third 3) and then
     * dismisses. With no listener the popup just closes, and the bottom row only dismisses.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bottom_sheet_dialog_top) {
            if (null != mListener) {
                mListener.onSelector(0);
            }
            dismiss();
        } else if (v.getId() == R.id.bottom_sheet_dialog_center_first) {
            if (null != mListener) {
                mListener.onSelector(1);
            }
            dismiss();
        } else if (v.getId() == R.id.bottom_sheet_dialog_center_second) {
            if (null != mListener) {
                mListener.onSelector(2);
            }
            dismiss();
        } else if (v.getId() == R.id.bottom_sheet_dialog_center_third) {
            if (null != mListener) {
                mListener.onSelector(3);
            }
            dismiss();
        } else if (v.getId() == R.id.bottom_sheet_dialog_bottom) {
            dismiss();
        }
        // Runs for every click, including ids that match no branch, and hands the clicked view to
        // the analytics auto-track helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 在底部显示popupWindow
     *
     * @param parent the parent view
     */
    public void show(View parent) {
        // The animation style is set before showAtLocation so it applies to this showing. The
        // parent only supplies the window token, and Gravity.BOTTOM with zero offsets pins the
        // popup to the bottom edge of that window.
        setAnimationStyle(R.style.anim_popup_dir);
        // at bottom of the screen
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void setOnSelectorListener(OnSelectorListener listener) {
        this.mListener = listener;
    }

    /**
     * Receives the 0-based position of the chosen row.
     */
    public interface OnSelectorListener {
        void onSelector(int position);
    }
}
