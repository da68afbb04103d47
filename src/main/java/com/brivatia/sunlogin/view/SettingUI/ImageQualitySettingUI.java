/*
 * Lets the user pick one of three image quality presets (0, 1 or 2) and a software encoding
 * switch. The pending choice is held in mQuality and shown by a single visible tick view. Save
 * stores the quality, loads that quality's codec parameters and stores them as the current ones,
 * then stores the encoding switch. It then restarts screen capture through resetCapture, which
 * builds a CodecParameter from those values and hands it to the JNI screen helper.
 */
package com.brivatia.sunlogin.view.SettingUI;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.bean.CodecParamBean;
import com.brivatia.sunlogin.bean.CodecParameter;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.InputAgentManager;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.DisplayUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.codec.CodecParamUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class ImageQualitySettingUI extends FragmentUI implements View.OnClickListener {

    private View mView;
    /**
     * Pending preset, 0 to 2; it is written only when Save is tapped.
     */
    private int mQuality;

    private View balance_first_tick;
    private View speed_first_tick;
    private View quality_first_tick;

    private ToggleButton mSoftMode;
    /**
     * Read once in initView for the quality loaded then.
     */
    private int oldBitrate;
    private int oldFrameRate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mView == null) {
            mView = inflater.inflate(R.layout.image_quality_setting_ui,container,false);
            initView();
        }
        return mView;
    }

    private void initView() {
        TextView mTvTitle = mView.findViewById(R.id.g_headtitle_title_textview);
        mTvTitle.setText(R.string.image_quality_setting);
        mView.findViewById(R.id.speed_first_view).setOnClickListener(this);
        speed_first_tick = mView.findViewById(R.id.speed_first_tick);
        mView.findViewById(R.id.balance_first_view).setOnClickListener(this);
        balance_first_tick = mView.findViewById(R.id.balance_first_tick);
        mView.findViewById(R.id.quality_first_view).setOnClickListener(this);
        quality_first_tick = mView.findViewById(R.id.quality_first_tick);
        mView.findViewById(R.id.btn_save).setOnClickListener(this);
        mQuality = CodecParamUtil.getQuality(getActivity());
        // The software encoding row is shown only when Customization reports the build as
        // customizable, though Save stores the switch state either way.
        mView.findViewById(R.id.soft_encode_view).setVisibility(Customization.getInstance().isCustomizable()?View.VISIBLE:View.GONE);
        mSoftMode = mView.findViewById(R.id.tdb_soft_mode);
        boolean isSoftCodec = CodecParamUtil.isSoftEncode();
        mSoftMode.setChecked(isSoftCodec);
        CodecParamBean codecParamBean = CodecParamUtil.getCodecParameter(getActivity(),mQuality);
        oldBitrate = codecParamBean.getBitrate();
        oldFrameRate = codecParamBean.getFrameRate();

        if (mQuality == 0) {
            setSelectorView(speed_first_tick);
        } else if (mQuality == 1) {
            setSelectorView(balance_first_tick);
        } else if (mQuality == 2) {
            setSelectorView(quality_first_tick);
        } else {
            // A stored value outside 0 to 2, e.g. 5, is shown as the middle preset and is only
            // written back if the user saves.
            mQuality = 1;
            setSelectorView(balance_first_tick);
        }
    }

    private void setSelectorView(View view) {
        // Hides all three ticks first, so exactly one is visible afterwards.
        setUnSelectorView();
        view.setVisibility(View.VISIBLE);
    }

    private void setUnSelectorView() {
        speed_first_tick.setVisibility(View.GONE);
        balance_first_tick.setVisibility(View.GONE);
        quality_first_tick.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.speed_first_view) {
            // Tapping the preset already selected changes nothing and sends no analytics event.
            if (mQuality != 0) {
                mQuality = 0;
                setSelectorView(speed_first_tick);
                StatisticUtil.sendSensorEvent("设置_高级设置", "设置_图像质量设置",
                        "速度优先");
            }
        } else if (id == R.id.balance_first_view) {
            if (mQuality != 1) {
                mQuality = 1;
                setSelectorView(balance_first_tick);
                StatisticUtil.sendSensorEvent("设置_高级设置", "设置_图像质量设置",
                        "平衡优先");
            }
        } else if (id == R.id.quality_first_view) {
            if (mQuality != 2) {
                mQuality = 2;
                setSelectorView(quality_first_tick);
                StatisticUtil.sendSensorEvent("设置_高级设置", "设置_图像质量设置",
                        "质量优先");
            }
        } else if (id == R.id.btn_save) {
            // The quality must be stored before resetCapture runs, because resetCapture reads the
            // quality back from CodecParamUtil rather than taking it as an argument.
            CodecParamUtil.putQuality(getActivity(), mQuality);
            // The new quality keeps its own stored bitrate and frame rate.
            CodecParamBean codecParamBean = CodecParamUtil.getCodecParameter(getActivity(), mQuality);
            CodecParamUtil.putCodecParameter(getActivity(),codecParamBean);

            CodecParamUtil.putSoftEncode(getActivity(),mSoftMode.isChecked());

            SunloginApplication app = SunloginApplication.getApp();
            resetCapture(codecParamBean.getBitrate(), codecParamBean.getFrameRate(), app);

            showToast(R.string.save_success);
            backFragment();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Stops the input agent, then restarts capture with the given bitrate and frame rate, the
     * stored quality's frame interval and the current display size as the recording size.
     */
    public  void  resetCapture(int bitrate, int fps, Context context){
        InputAgentManager.killInputAgent(context);
        int quality = CodecParamUtil.getQuality(context);
        // The recording size is the current display size, not the size set on the device screen
        // page.
        Point point = DisplayUtils.getDisplaySize(context);

        CodecParameter.Builder builder = new CodecParameter.Builder();
        // The bitrate is stored in bps (CodecManage), as the builder takes it.
        CodecParameter codecParameter = builder.setBitrate(bitrate, 2)
                .setFrameRate(fps)
                .setFrameInterval(CodecParameter.getIntervalWithQuality(quality))
                .setRecordSize(point.x, point.y)
                .setQuality(quality)
                .build();
        RemoteClientJNI.getInstance().getScreenHelper().resetCapture(codecParameter);

    }

}
