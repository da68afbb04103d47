/*
 * Shows a non-cancelable dialog for editing the stored screen width, height, rotation degree and
 * image quality, read from and written to the SPUtils int keys p_width, p_height, p_degree and
 * p_img_quality. The constructor inflates the layout, wires the buttons and loads the stored
 * values, and onCreate only attaches that view. Rotation and quality are picked from two bottom
 * sheets whose buttons also report to this dialog's onClick, which updates the held fields and the
 * button text. Nothing is written until OK, which parses the two text fields and then saves all
 * four values together.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.SPUtils;

public class DeviceSettingDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    private View mView;
    private EditText edit_screen_width;
    private EditText edit_screen_height;
    private Button btn_rotate_degree;
    private Button btn_img_quality;
    private TextView tv_default_setting;
    private Button btn_ds_cancel;
    private Button btn_ds_ok;
    /**
     * Width and height are set by initData and then changed only when OK parses the text fields.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Rotation in degrees: one of 0, 90, 180 or 270 when set by a choice button, otherwise the
     * value loaded from p_degree.
     */
    private int mOrientation;
    /**
     * 1 means quality first and 0 means speed first; this is the value written to p_img_quality.
     */
    private int mQuality;
    /**
     * Both bottom sheets are created on their first show and reused afterwards, with a fresh
     * content view each time.
     */
    private BottomSheetDialog chooseDegreeDialog;
    private BottomSheetDialog chooseQualityDialog;

    public DeviceSettingDialog(@NonNull Context context) {

        this(context, R.style.CustomDialogTheme);
        mContext = context;
    }

    public DeviceSettingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context,themeResId);
        // The context must be an Activity because its inflater is used; any other Context throws
        // ClassCastException here.
        mView = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_device_setting,null);
        mContext = context;
        // initView must run before initData, because initData writes into the views that initView
        // finds.
        initView();
        initData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        // Back presses and outside taps do not close the dialog, so only Cancel or OK dismiss it.
        setCancelable(false);

    }

    /**
     * init view
     */
    private void initView(){
        edit_screen_width = (EditText) mView.findViewById(R.id.edit_screen_width);
        edit_screen_height = (EditText) mView.findViewById(R.id.edit_screen_height);
        btn_rotate_degree = (Button) mView.findViewById(R.id.btn_rotate_degree);
        btn_img_quality = (Button) mView.findViewById(R.id.btn_img_quality);
        tv_default_setting = (TextView) mView.findViewById(R.id.tv_default_setting);
        btn_ds_cancel = (Button) mView.findViewById(R.id.btn_ds_cancel);
        btn_ds_ok = (Button) mView.findViewById(R.id.btn_ds_ok);
        btn_rotate_degree.setOnClickListener(this);
        btn_img_quality.setOnClickListener(this);
        btn_ds_cancel.setOnClickListener(this);
        btn_ds_ok.setOnClickListener(this);
        tv_default_setting.setOnClickListener(this);
    }

    /**
     * init data
     */
    private void initData(){
        // Missing keys fall back to 1080 x 1920, 0 degrees and speed first, the same values the
        // default-setting link restores.
        mWidth = SPUtils.getInt("p_width",1080,mContext);
        mHeight = SPUtils.getInt("p_height",1920,mContext);
        mOrientation = SPUtils.getInt("p_degree",0,mContext);
        mQuality = SPUtils.getInt("p_img_quality",0,mContext);
        edit_screen_width.setText(""+mWidth);
        edit_screen_height.setText(""+mHeight);
        // For a stored 90, the button shows 90 followed by the degree_arrow string.
        btn_rotate_degree.setText(mOrientation+mContext.getResources().getString(R.string.degree_arrow));
        // A stored quality other than 0 or 1 leaves the button text that the layout gives it.
        if(mQuality == 1){
            btn_img_quality.setText(R.string.quality_first);
        }else if(mQuality == 0){
            btn_img_quality.setText(R.string.speed_first);
        }

    }

    @Override
    public void onClick(View v) {
        // Handles the main dialog's buttons and the bottom sheets' buttons alike; a choice changes
        // only the held fields and the button text until OK saves it.
        switch (v.getId()){
            case R.id.btn_choose0:
                setDegreeText("0");
                mOrientation = 0;
                if(chooseDegreeDialog != null && chooseDegreeDialog.isShowing()){
                    chooseDegreeDialog.dismiss();
                }
                break;
            case R.id.btn_choose180:
                setDegreeText("180");
                mOrientation = 180;
                if(chooseDegreeDialog != null && chooseDegreeDialog.isShowing()){
                    chooseDegreeDialog.dismiss();
                }
                break;
            // The btn_choose360 button selects 270 degrees.
            case R.id.btn_choose360:
                setDegreeText("270");
                mOrientation = 270;
                if(chooseDegreeDialog != null && chooseDegreeDialog.isShowing()){
                    chooseDegreeDialog.dismiss();
                }
                break;
            case R.id.btn_choose90:
                setDegreeText("90");
                mOrientation = 90;
                if(chooseDegreeDialog != null && chooseDegreeDialog.isShowing()){
                    chooseDegreeDialog.dismiss();
                }
                break;
            case R.id.btn_choose_quality:
                setQualityText(R.string.quality_first);
                mQuality = 1;
                if(chooseQualityDialog != null && chooseQualityDialog.isShowing()){
                    chooseQualityDialog.dismiss();
                }
                break;
            case R.id.btn_choose_speed:
                setQualityText(R.string.speed_first);
                mQuality = 0;
                if(chooseQualityDialog != null && chooseQualityDialog.isShowing()){
                    chooseQualityDialog.dismiss();
                }
                break;
            // Cancel writes nothing, but the held fields and button texts keep any unsaved choice;
            // initData runs only from the constructor, so the same instance shown again still
            // displays them.
            case R.id.btn_ds_cancel:
                dismiss();
                break;
            // Empty text, or text that is not a decimal int or is outside int range, is rejected
            // with a tip and nothing is saved.
            case R.id.btn_ds_ok:
                //1.check data
                //.width&height is empty
                if(TextUtils.isEmpty(edit_screen_width.getText().toString())){
                    Toast.makeText(mContext,R.string.set_width_tip,Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(edit_screen_height.getText().toString())){
                    Toast.makeText(mContext,R.string.set_height_tip,Toast.LENGTH_SHORT).show();
                    return;
                }

                //2.save data
                try {
                    // parseInt accepts a leading sign, so "-5" is saved as -5; no range check is
                    // made beyond the int limits.
                    mWidth = Integer.parseInt(edit_screen_width.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext,R.string.set_width_tip,Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    mHeight = Integer.parseInt(edit_screen_height.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext,R.string.set_height_tip,Toast.LENGTH_SHORT).show();
                    return;
                }
                // All four keys are written together, with rotation and quality taken from the
                // last choice made or from the values loaded at construction.
                SPUtils.putInt("p_width",mWidth,mContext);
                SPUtils.putInt("p_height",mHeight,mContext);
                SPUtils.putInt("p_degree",mOrientation,mContext);
                SPUtils.putInt("p_img_quality",mQuality,mContext);
                Toast.makeText(mContext,R.string.save_success,Toast.LENGTH_SHORT).show();
                //3.dismiss
                dismiss();

                break;
            case R.id.btn_img_quality:

                //show dialog to select quality
                showChooseQualityDialog();
                break;
            case R.id.btn_rotate_degree:
                //show dialog to select degree
                showChooseDegreeDialog();
                break;
            // Resets only what is shown and held; nothing is stored until OK parses and saves it.
            case R.id.tv_default_setting:
                edit_screen_width.setText("1080");
                edit_screen_height.setText("1920");
                setDegreeText("0");
                mOrientation = 0;
                btn_img_quality.setText(R.string.speed_first);
                mQuality = 0;
                break;
            default:
                break;
        }
    }

    /**
     * set rotate degree text
     * @param degree
     */
    private void setDegreeText(String degree){
        // For 180 the text becomes 180 plus degree_arrow, the form that showChooseDegreeDialog
        // matches against.
        btn_rotate_degree.setText(degree+mContext.getResources().getString(R.string.degree_arrow));
    }

    /**
     * set speed still quality text
     * @param res
     */
    private void setQualityText(int res){

        btn_img_quality.setText(res);
    }

    /**
     * show choose degree dialog
     */
    private void showChooseDegreeDialog(){
        if(chooseDegreeDialog == null){
            chooseDegreeDialog = new BottomSheetDialog(mContext);
        }
        // A new view is inflated on each show, and this dialog becomes the listener of its four
        // buttons; their clicks also close the sheet.
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_choose_degree,null);
        Button btn_choose0 = (Button) dialogView.findViewById(R.id.btn_choose0);
        Button btn_choose90 = (Button) dialogView.findViewById(R.id.btn_choose90);
        Button btn_choose180 = (Button) dialogView.findViewById(R.id.btn_choose180);
        Button btn_choose360 = (Button) dialogView.findViewById(R.id.btn_choose360);
        btn_choose0.setOnClickListener(this);
        btn_choose90.setOnClickListener(this);
        btn_choose180.setOnClickListener(this);
        btn_choose360.setOnClickListener(this);
        String showDegree = btn_rotate_degree.getText().toString();
        // The current choice is highlighted by matching the button text against cases that end in
        // a degree sign and " >"; if degree_arrow resolves to a different suffix, no button is
        // highlighted.
        switch (showDegree){
            case "0"+"\u00B0"+" >":
                btn_choose0.setTextColor(mContext.getResources().getColor(R.color.unlogin_btn_color));
                break;
            case "90"+"\u00B0"+" >":
                btn_choose90.setTextColor(mContext.getResources().getColor(R.color.unlogin_btn_color));
                break;
            case "180"+"\u00B0"+" >":
                btn_choose180.setTextColor(mContext.getResources().getColor(R.color.unlogin_btn_color));
                break;
            case "270"+"\u00B0"+" >":
                btn_choose360.setTextColor(mContext.getResources().getColor(R.color.unlogin_btn_color));
                break;
        }
        chooseDegreeDialog.setContentView(dialogView);
        // The sheet cannot be cancelled, so it closes only through one of its choice buttons.
        chooseDegreeDialog.setCancelable(false);
        // Avoids calling show on a sheet that is already on screen.
        if(!chooseDegreeDialog.isShowing()){
            chooseDegreeDialog.show();
        }
    }

    /**
     * show speed or still
     */
    private void showChooseQualityDialog(){
        if(chooseQualityDialog == null){
            chooseQualityDialog = new BottomSheetDialog(mContext);
        }
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_choose_img_quality,null);
        Button btn_choose_speed = (Button) dialogView.findViewById(R.id.btn_choose_speed);
        Button btn_choose_quality = (Button) dialogView.findViewById(R.id.btn_choose_quality);
        btn_choose_speed.setOnClickListener(this);
        btn_choose_quality.setOnClickListener(this);
        // Highlighting compares the text with the two quality strings; any other text leaves both
        // buttons unhighlighted.
        String showQuality = btn_img_quality.getText().toString();
        if(showQuality.equals(mContext.getResources().getString(R.string.speed_first))){
            btn_choose_speed.setTextColor(mContext.getResources().getColor(R.color.unlogin_btn_color));
        }else if(showQuality.equals(mContext.getResources().getString(R.string.quality_first))){
            btn_choose_quality.setTextColor(mContext.getResources().getColor(R.color.unlogin_btn_color));
        }
        chooseQualityDialog.setContentView(dialogView);
        // As with the degree sheet, only a choice button closes this sheet.
        chooseQualityDialog.setCancelable(false);
        if(!chooseQualityDialog.isShowing()){
            chooseQualityDialog.show();
        }
    }
}
