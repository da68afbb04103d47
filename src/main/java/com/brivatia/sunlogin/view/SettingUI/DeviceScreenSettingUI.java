/*
 * Edits the screen size, rotation and three "force" flags used for capture, all read and written
 * through CodecParamUtil. initView wires the controls and a bottom sheet of four rotations, then
 * initData fills them from stored values. The rotation picked in the sheet and the switch states
 * are held only in the view until Save. Save checks that both size fields are filled and that the
 * size lies inside the current screen, then stores every value and resets the capture. The default
 * button refills the fields without storing anything.
 */
package com.brivatia.sunlogin.view.SettingUI;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.bean.PlainRect;
import com.brivatia.sunlogin.dialog.FixHeightBottomSheetDialog;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.DataFormatUtils;
import com.brivatia.sunlogin.util.DisplayUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.codec.CodecParamUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class DeviceScreenSettingUI extends FragmentUI implements View.OnClickListener, FixHeightBottomSheetDialog.OnSelectorListener {
    private View mView;

    private FixHeightBottomSheetDialog chooseDegreeDialog;

    private EditText edit_screen_width;
    private EditText edit_screen_height;

    /**
     * Index matches the sheet's row position, top then first, second and third, so onSelector
     * turns a position straight into degrees, e.g. position 2 gives 180.
     */
    private int[] degrees = new int[] {0, 90, 180, 270};
    /**
     * Rotation chosen but not yet saved; CodecParamUtil.putParamDegree stores it only on Save.
     */
    private int mOrientation;
    private TextView degree_text;

    private ToggleButton buttonForceSize;
    private ToggleButton buttonForceDegree;

    private ToggleButton buttonForceUInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mView == null) {
            mView = inflater.inflate(R.layout.dialog_device_setting,container,false);
            initView();
        }
        return mView;
    }

    private void initView() {
        TextView mTvTitle = mView.findViewById(R.id.g_headtitle_title_textview);
        mTvTitle.setText(R.string.device_screen_setting);
        edit_screen_width = mView.findViewById(R.id.edit_screen_width);
        edit_screen_height = mView.findViewById(R.id.edit_screen_height);
        buttonForceSize = mView.findViewById(R.id.button_force_size);
        buttonForceDegree = mView.findViewById(R.id.button_force_degree);
        buttonForceUInput = mView.findViewById(R.id.button_force_uinput);
        // The three switch listeners only send analytics events; their checked states are read
        // when Save is tapped.
        buttonForceSize.setOnCheckedChangeListener((buttonView, isChecked) -> {
            StatisticUtil.sendSensorEvent("高级设置_配备屏幕设置", "设备屏幕设置_强制使用此宽高",
                    isChecked ? "开启" : "关闭");
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
        buttonForceDegree.setOnCheckedChangeListener((buttonView, isChecked) -> {
            StatisticUtil.sendSensorEvent("高级设置_配备屏幕设置", "设备屏幕设置_强制使用此角度",
                    isChecked ? "开启" : "关闭");
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
        buttonForceUInput.setOnCheckedChangeListener((buttonView, isChecked) -> {
            StatisticUtil.sendSensorEvent("高级设置_配备屏幕设置", "设备屏幕设置_强行使用系统输入",
                    isChecked ? "开启" : "关闭");
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
        degree_text = mView.findViewById(R.id.degree_text);
        mView.findViewById(R.id.btn_rotate_degree).setOnClickListener(this);
        mView.findViewById(R.id.btn_ds_ok).setOnClickListener(this);
        mView.findViewById(R.id.tv_default_setting).setOnClickListener(this);
        chooseDegreeDialog = new FixHeightBottomSheetDialog(getActivity());
        // Row texts are set in the same order as the degrees array, which keeps the sheet
        // positions and the array indexes aligned.
        chooseDegreeDialog.setTopText(getDegreeText(degrees[0]))
                .setFirstText(getDegreeText(degrees[1]))
                .setSecondText(getDegreeText(degrees[2]))
                .setThirdText(getDegreeText(degrees[3]))
                .setOnSelectorListener(this);
        // Undoes the showAlpha(true) made when the sheet opened, however the sheet is closed.
        chooseDegreeDialog.setOnDismissListener(() -> showAlpha(false));
        initData();
    }

    private void initData() {
        Point curSize = DisplayUtils.getScreenSize(getActivity());
        // The stored size is shown only when both sides are non-zero; e.g. a stored (0, 720)
        // counts as unset and the fields show the current screen size.
        Point retSize = CodecParamUtil.getParamSize(getActivity(), curSize);
        int retDegree = CodecParamUtil.getParamDegree(getActivity());
        boolean isForceSize = CodecParamUtil.isForceSize(getActivity());
        boolean isForceDegree = CodecParamUtil.isForceDegree(getActivity());
        boolean isForceUinput = CodecParamUtil.isForceUinput(getActivity());
        // The stored degree is kept as it is; setChooseDialogSelector falls back to the top row
        // for values outside the four choices.
        mOrientation = retDegree;
        if(retSize.x!=0 && retSize.y!=0){
            curSize = retSize;
        }
        edit_screen_width.setText(String.valueOf(curSize.x));
        edit_screen_height.setText(String.valueOf(curSize.y));
        setDegreeText(retDegree);
        buttonForceSize.setChecked(isForceSize);
        buttonForceDegree.setChecked(isForceDegree);
        buttonForceUInput.setChecked(isForceUinput);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_rotate_degree) {
            // The current rotation is highlighted before the sheet is shown.
            setChooseDialogSelector();
            chooseDegreeDialog.show(mView);
            showAlpha(true);
        } else if (id == R.id.btn_ds_ok) {
            // Empty fields are rejected before parsing, each with its own toast, and tracking is
            // sent before each early return because it is skipped at the end.
            if ( TextUtils.isEmpty(edit_screen_width.getText().toString()) ) {
                showToast(R.string.set_width_tip);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if ( TextUtils.isEmpty(edit_screen_height.getText().toString()) ) {
                showToast(R.string.set_height_tip);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            int width = DataFormatUtils.string2Int(edit_screen_width.getText().toString());
            int height = DataFormatUtils.string2Int(edit_screen_height.getText().toString());
            Point screenSize = DisplayUtils.getScreenSize(getActivity());
            // The allowed area runs from the origin to the current screen size, so a size outside
            // it, as judged by PlainRect.isInside, is refused and nothing is stored.
            PlainRect plainRect = new PlainRect(0, 0, screenSize.x, screenSize.y);
            Point point = new Point(width, height);
            if ( !PlainRect.isInside(point,plainRect) ) {
                showToast(R.string.set_size_tip);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // All five values are stored before the capture is reset with the stored quality.
            CodecParamUtil.putParamSize(getActivity(), width, height);
            CodecParamUtil.putParamDegree(getActivity(), mOrientation);
            CodecParamUtil.putForceSize(getActivity(), buttonForceSize.isChecked());
            CodecParamUtil.putForceDegree(getActivity(), buttonForceDegree.isChecked());
            CodecParamUtil.putForceUinput(getActivity(), buttonForceUInput.isChecked());

            int quality = CodecParamUtil.getQuality(getActivity());
            CodecParamUtil.resetImageQualityCapture(SunloginApplication.getApp(), quality);
            showToast(R.string.save_success);
            backFragment();
        } else if (id == R.id.tv_default_setting) {
            // Defaults only refill the view (absolute screen size, 0 degrees, all switches off);
            // nothing is stored until Save is tapped.
            int screenWidth = UIUtils.getScreenWidthAbsolute(getActivity());
            int screenHeight = UIUtils.getScreenHeightAbsolute(getActivity());
            edit_screen_width.setText(String.valueOf(screenWidth));
            edit_screen_height.setText(String.valueOf(screenHeight));
            mOrientation = 0;
            setDegreeText(0);
            buttonForceSize.setChecked(false);
            buttonForceDegree.setChecked(false);
            buttonForceUInput.setChecked(false);
        }
        // Every path that reaches here sends tracking once; the early returns above send their
        // own.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void setChooseDialogSelector() {
        // Maps the pending rotation to its sheet row; any value that is not 0, 90, 180 or 270
        // highlights the top row, as 0 does.
        if (mOrientation == 0) {
            chooseDegreeDialog.setTopTextSelector();
        } else if (mOrientation == 90) {
            chooseDegreeDialog.setFirstTextSelector();
        } else if (mOrientation == 180) {
            chooseDegreeDialog.setSecondTextSelector();
        } else if ( mOrientation == 270) {
            chooseDegreeDialog.setThirdTextSelector();
        } else {
            chooseDegreeDialog.setTopTextSelector();
        }
    }

    private void setDegreeText(int retDegree) {
        String degreeText = getDegreeText(retDegree);
        degree_text.setText(degreeText);
    }

    private String getDegreeText(int deg) {
        String degreeArrow = getString(R.string.degree_arrow);
        return deg + degreeArrow;
    }

    @Override
    public void onSelector(int position) {
        // The position must be 0 to 3, one per sheet row, to index degrees.
        mOrientation = degrees[position];
        setDegreeText(mOrientation);
    }

    @Override
    public boolean onBackPressed() {
        // Back closes an open rotation sheet first and consumes the press; otherwise it goes to
        // the base class.
        if (chooseDegreeDialog != null && chooseDegreeDialog.isShowing()) {
            chooseDegreeDialog.dismiss();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard that the size fields may have opened.
        hideSoftInput();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the sheet so it does not outlive the fragment.
        if (chooseDegreeDialog != null) {
            chooseDegreeDialog.dismiss();
        }
    }
}
