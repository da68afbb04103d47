/*
 * Settings screen for choosing the app skin: light ("default"), dark ("game"), or following the
 * system night mode ("system"). The choice is read from and written to SPUtils under "skin_mode".
 * The toggle and the two skin rows share one EventListener. Each change applies the skin through
 * the inherited changeSkin, refreshes the check marks and saves the mode. Any change also sets
 * skinChanged, which is handed back to the previous fragment when leaving.
 */
package com.brivatia.sunlogin.view.SettingUI;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * @description: 皮肤选择界面
 */
public class SkinSelectFragmentUI extends FragmentUI {

    private View mView;
    private String currentMode;
    private ToggleButton tbSystemMode;
    private final EventListener eventListener = new EventListener();
    private LinearLayout linActionSelected;
    private ImageView ivLightSelected, ivDarkSelected;
    private boolean skinChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so initView runs only once per fragment instance, and later
        // onCreateView calls return the same view.
        if(mView == null){
            mView = inflater.inflate(R.layout.skin_select_ui,container,false);
            initView();
        }
        return mView;
    }

    private void initView() {
        // If nothing has been saved yet, the screen starts in "system" mode.
        currentMode = SPUtils.getString("skin_mode", "system", getActivity());
        TextView tvTitle = mView.findViewById(R.id.g_headtitle_title_textview);
        tvTitle.setText(getString(R.string.title_skin_ui));
        linActionSelected = mView.findViewById(R.id.lin_action_selected);
        mView.findViewById(R.id.tv_dark_skin).setOnClickListener(eventListener);
        mView.findViewById(R.id.tv_light_skin).setOnClickListener(eventListener);
        ivLightSelected = mView.findViewById(R.id.iv_skin_light_selected);
        ivDarkSelected = mView.findViewById(R.id.iv_skin_dark_selected);
        tbSystemMode = mView.findViewById(R.id.tdb_save_flow);
        tbSystemMode.setOnCheckedChangeListener(eventListener);
        // The listener is attached before this call, so if the check state changes here,
        // onCheckedChanged runs. It then applies and saves the mode and sets skinChanged, just as a
        // user toggle would.
        tbSystemMode.setChecked(currentMode.equals("system"));
        notifyUI(currentMode);
    }

    /**
     * 更改关联UI显示状态
     */
    private void notifyUI(String currentMode){
        // The parameter shadows the field. The field decides whether the light/dark row is shown,
        // and the argument decides which check mark appears. For example, with the toggle on at
        // night the field is "system" and the argument is "game", so the whole row is hidden.
        if("system".equals(this.currentMode)){
            linActionSelected.setVisibility(View.INVISIBLE);
        }else{
            linActionSelected.setVisibility(View.VISIBLE);
            if("default".equals(currentMode)){
                ivLightSelected.setVisibility(View.VISIBLE);
                ivDarkSelected.setVisibility(View.INVISIBLE);
            }else{
                ivLightSelected.setVisibility(View.INVISIBLE);
                ivDarkSelected.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected boolean onLeftClick() {
        return onBackPressed();
    }

    @Override
    public boolean onBackPressed(){
        Bundle bundle = new Bundle();
        // skinChanged is true once any toggle or skin tap has happened, including a tap refused
        // while following the system.
        bundle.putBoolean("CHANGE_SKIN", skinChanged);
        backFragment(bundle);
        return true;
    }

    private class EventListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
        @Override
        public void onClick(View v) {
            // Light and dark taps only take effect while the system toggle is off; otherwise the
            // user gets a toast asking them to turn it off first.
            if(!tbSystemMode.isChecked()){
                if(v.getId() == R.id.tv_light_skin){
                    currentMode = "default";
                    StatisticUtil.sendSensorEvent("设置", "浅色模式");
                }else if(v.getId() == R.id.tv_dark_skin){
                    currentMode = "game";
                    StatisticUtil.sendSensorEvent("设置", "深色模式");
                }
                applySkin(currentMode);
                notifyUI(currentMode);
                skinModeSave(currentMode);
            }else{
                showToast(R.string.skin_close_system_tip);
            }
            skinChanged = true;
            TruckMessageUtils.onEvent(getActivity(), "_skin_button");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // mode is the skin actually applied, while currentMode is what gets saved. Toggling on
            // at night applies "game" but saves "system". Toggling off sets both to "default", so
            // leaving system mode always falls back to the light skin.
            String mode = "default";
            if(isChecked){
                currentMode = "system";
                // Masking with UI_MODE_NIGHT_MASK keeps only the night bits of the configuration's
                // uiMode, so it can be compared with UI_MODE_NIGHT_YES.
                int night = getActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if(night ==  Configuration.UI_MODE_NIGHT_YES){
                    mode = "game";
                }
                StatisticUtil.sendSensorEvent("设置", "跟随系统");
            }else{
                currentMode = "default";
            }
            applySkin(mode);
            notifyUI(mode);
            skinModeSave(currentMode);
            skinChanged = true;
            TruckMessageUtils.onEvent(getActivity(), "_skin_button");
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    }

    private void applySkin(String mode) {
        changeSkin(mode);
    }

    /**
     * The saved value is what initView reads back on the next visit.
     */
    private void skinModeSave(String currentMode){
        SPUtils.putString("skin_mode", currentMode, getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
