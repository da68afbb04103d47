/*
 * Drives a dialog that walks the user through connecting a UU Pro Bluetooth device. It moves from
 * a found-device prompt with a privacy agreement, to a loading state, and then to one of several
 * result screens. The caller sets the device with setPrepareConnectedDevice and the listener with
 * setOnBleConnectedListener before the user taps agree, or calls autoConnectedUUPro to connect
 * without the loading screen. connectUUPro hands a GATT callback to BluetoothConnectUtils. On
 * success that callback checks the device's characteristic, caches the device, reads the device's
 * mode after 300 ms and reports each outcome through OnBleConnectedImpl. Each result screen stores
 * a btnCommonType, which decides what the shared btnCommon button does in onClick.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.brivatia.sunlogin.interfaces.OnBleConnectedImpl;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.DisplayUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.OrayControlFactoryUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.ThreadUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.ble.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.ble.BluetoothOperationUtil;
import com.brivatia.sunlogin.wrapper.BleGattCallbackWrapper;
import com.brivatia.sunlogin.wrapper.BleWriteCallbackWrapper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * UU Pro 连接的对话框
 */
public class UUProConnectedPopup extends Dialog implements View.OnClickListener {
    private Context mContext;
    private RelativeLayout rlClose;
    private TextView tvUUProTitle;
    private TextView tvUUProDesc;
    private ImageView ivUUProIcon;
    private View uuPrivacyView;
    private View loadingView;
    private TextView tvConnectTip;
    private LinearLayout llConnectBtn;
    private LinearLayout llConnectSuccess;
    private Button btnCommon;
    private Button btnAgreeConnect;

    /**
     * Values for btnCommonType; each result screen sets one so that the single btnCommon button
     * can act differently per screen in onClick.
     */
    private static final int CONNECT_FAILED_TYPE = 1;
    private static final int CONNECT_SUCCESS_TYPE = 2;
    private static final int PAIRED_NOT_CONNECTED_TYPE = 3;
    private static final int BUY_UUPRO_TYPE = 4;
    private static final int CONNECT_TO_SETTING =5;
    /**
     * Holds one of the *_TYPE values; it is zero until a result screen has been shown, and while
     * it is zero a btnCommon click matches no branch and does nothing.
     */
    private int btnCommonType;

    /**
     * Device to connect; null until setPrepareConnectedDevice is called, and the agree and retry
     * clicks do nothing while it is null.
     */
    private BleDevice bleDevice;
    private OnBleConnectedImpl listener;
    /**
     * Set true when a device found in touch-board mode is sent the relative-mode command, cleared
     * when the user goes to system Bluetooth settings; callers read it through
     * isChangeRelativeMode.
     */
    private boolean isChangeRelativeMode = false;

    public UUProConnectedPopup(Context context) {
        this(context, R.style.CustomDialogTheme);
    }

    /**
     * Makes the window full width with 16 dp horizontal padding on the decor view, then inflates
     * the layout and binds the views; the privacy row is shown or hidden from the stored agreement
     * flag before the content is set.
     */
    public UUProConnectedPopup(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.anim_popup_dir);
            window.getDecorView().setPadding(DisplayUtils.dp2px(16), 0, DisplayUtils.dp2px(16), 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.uu_pro_connect_view, null);
        rlClose = view.findViewById(R.id.closeView);
        tvUUProTitle = view.findViewById(R.id.uu_pro_connect_title);
        tvUUProDesc = view.findViewById(R.id.uu_pro_connect_desc);
        ivUUProIcon = view.findViewById(R.id.uu_pro_icon);
        uuPrivacyView = view.findViewById(R.id.uu_privacy_view);
        loadingView = view.findViewById(R.id.loading_view);
        tvConnectTip = view.findViewById(R.id.tv_connect);
        llConnectBtn = view.findViewById(R.id.ll_connect_btn);
        llConnectSuccess = view.findViewById(R.id.ll_connect_success);
        btnCommon = view.findViewById(R.id.btn_common);
        btnAgreeConnect = view.findViewById(R.id.btn_agree_connect);
        initListener(view);
        setPrivacyView();
        setContentView(view);
    }

    private void initListener(View view) {
        rlClose.setOnClickListener(this);
        btnCommon.setOnClickListener(this);
        btnAgreeConnect.setOnClickListener(this);
        view.findViewById(R.id.btn_not_agree_connect).setOnClickListener(this);
        view.findViewById(R.id.uu_privacy).setOnClickListener(this);
        CheckBox agree = view.findViewById(R.id.agree_uu_privacy);
        // The agree button is only enabled while the agreement checkbox is ticked.
        agree.setOnCheckedChangeListener((buttonView, isChecked) -> {
            btnAgreeConnect.setEnabled(isChecked);
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
    }

    /**
     * Hides the privacy agreement row once UU_PRO_USE_AGREEMENT has been saved as true, so a
     * returning user is not asked again.
     */
    private void setPrivacyView() {
        boolean isAgree = SPUtils.getBoolean("UU_PRO_USE_AGREEMENT", false, mContext);
        if (uuPrivacyView != null) {
            uuPrivacyView.setVisibility(isAgree ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; for btnCommon the action depends on the btnCommonType set by the
        // last result screen. Agree and not-agree also send a sensor statistics event, and every
        // click is passed to the auto-track helper at the end.
        int id = v.getId();
        if (id == R.id.closeView || id == R.id.btn_not_agree_connect) {
            dismiss();
            StatisticUtil.sendSensorEvent("\u6211\u7684_UUPro", "uupro_\u8fde\u63a5\u5ba2\u6237\u7aef", "\u4e0d\u540c\u610f");
        } else if (id == R.id.btn_agree_connect) {
            if(bleDevice != null) {
                startConnected();
            }
            StatisticUtil.sendSensorEvent("\u6211\u7684_UUPro", "uupro_\u8fde\u63a5\u5ba2\u6237\u7aef", "\u540c\u610f");
        } else if (id == R.id.btn_common) {
            // Retrying after a failed connect takes the same path as agreeing.
            if (btnCommonType == CONNECT_FAILED_TYPE) {
                if (bleDevice != null) {
                    startConnected();
                }
            } else if (btnCommonType == CONNECT_SUCCESS_TYPE) {
                if(listener != null){
                    listener.onSuccess(bleDevice);
                }
                dismiss();
            } else if(btnCommonType == PAIRED_NOT_CONNECTED_TYPE) {
                if(listener != null) {
                    listener.onPairedNotConnected();
                }
            } else if(btnCommonType == BUY_UUPRO_TYPE) {
                UIUtils.redirectURL("http://shortlink.example/buy-uupro", mContext);
                dismiss();
            } else if(btnCommonType == CONNECT_TO_SETTING) {
                isChangeRelativeMode = false;
                //跳转到系统蓝牙设置界面重新连接
                mContext.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                dismiss();
            }
        } else if (id == R.id.uu_privacy) {
            UIUtils.redirectURL("http://shortlink.example/uupro-privacy", mContext);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Saves the agreement and switches to the loading state. It then asks whether the system
     * already has the device connected: if not, it shows the paired-not-connected screen; if so,
     * it connects over GATT with the loading UI. If the BleDevice has no BluetoothDevice, the
     * loading state is left as is.
     */
    private void startConnected() {
        //保存用户已同意使用协议
        SPUtils.putBoolean("UU_PRO_USE_AGREEMENT", true, ContextHolder.getContext());
        llConnectBtn.setVisibility(View.GONE);
        btnCommon.setVisibility(View.GONE);
        uuPrivacyView.setVisibility(View.GONE);
        tvConnectTip.setText(R.string.connected_uu_pro);
        loadingView.setVisibility(View.VISIBLE);
        if(bleDevice.getDevice() != null) {
            boolean hasConnected = BluetoothConnectUtils.isSystemConnectedUUPro(bleDevice.getDevice());
            LogUtil.i("SunloginClient", "UUProConnectedPopup>>>systemConnectedUUPro>>>" + hasConnected);
            if (!hasConnected) {
                setPairedNotConnectedTip();
            }else{
                connectUUPro(false);
            }
        }
    }

    /**
     * Reads the same agreement flag, using the context from ContextHolder rather than mContext.
     */
    public boolean isAgreeUserPolicy() {
        return SPUtils.getBoolean("UU_PRO_USE_AGREEMENT", false, ContextHolder.getContext());
    }

    /**
     * Connects with autoConnect true, so a failure shows no UI and success goes straight to
     * listener.onSuccess; does nothing unless bleDevice is recognised as a UU Pro device.
     */
    public void autoConnectedUUPro() {
        if (BluetoothConnectUtils.isUUProDevice(bleDevice)) {
            connectUUPro(true);
        }
    }

    /**
     * 连接UU Pro
     * @param autoConnect 是否直接连接，不用显示连接的Loading页面
     */
    private void connectUUPro(boolean autoConnect) {
        // The autoConnect flag is captured by the callbacks below and decides whether results
        // update this dialog or only reach the listener.
        BluetoothConnectUtils.connectBluetooth(bleDevice, new BleGattCallbackWrapper() {
            /**
             * 在非主动断开时，系统自动重连回调
             */
            @Override
            public void onReconnect() {
                super.onReconnect();
                // Puts the dialog back into a loading state, with the reconnect text.
                tvConnectTip.setText(R.string.rconnected_uu_pro);
                loadingView.setVisibility(View.VISIBLE);
            }

            /**
             * 蓝牙连接断开时回调
             */
            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                super.onDisConnected(isActiveDisConnected, device, gatt, status);
                //将连接状态设置为false
                BluetoothConnectUtils.setUUProConnected(false);
                LogUtil.i("SunloginClient", "onDisConnected>>>status>>>" + status);
                // The listener gets whether the disconnect was active and the GATT status.
                if(listener != null){
                    listener.onDisConnect(isActiveDisConnected, status);
                }
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                LogUtil.i("SunloginClient", "onConnectFail>>>" + exception.getDescription());
                //连接失败，设置连接状态为false
                BluetoothConnectUtils.setUUProConnected(false);
                if(listener != null) {
                    listener.onFail(exception.getCode());
                }
                //自动连接失败时不显示连接失败UI
                if(autoConnect){
                    return;
                }
                connectFailedUI();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                //需要验证蓝牙的唯一服务的唯一特征是否匹配
                boolean isMatch = BluetoothConnectUtils.verifyUUProUniqueCharacteristic(gatt);
                // On a mismatch the connection flag stays false and the listener is asked to show
                // the buy view; nothing else in this callback runs.
                if (!isMatch) {
                    BluetoothConnectUtils.setUUProConnected(false);
                    if(listener != null) {
                        listener.onShowBuyUUProView();
                    }
                    return;
                }
                //连接成功后的回调，需缓存连接设备
                BluetoothConnectUtils.setConnectedBleDevice(bleDevice);
                // When BuildConfig.hasN() is true, success is reported right away, and the later
                // mode read only saves the mode and status; it returns before any UI change or
                // mode switch.
                if(BuildConfig.hasN()) {
                    doConnectSuccess(autoConnect);
                }
                //通过命令获取编程模式，延迟300ms
                ThreadUtil.runOnBackgroundThreadDelay(() -> BluetoothOperationUtil.getUUProMode(new BleReadCallback() {
                    @Override
                    public void onReadSuccess(byte[] data) {
                        if (data != null && data.length > 0) {
                            // Only the first byte is used as the mode value; a first byte equal to
                            // UUPRO_ABSOLUTE_MODE saves UU_PRO_USE_TOUCH_BOARD, and any other
                            // value saves UU_PRO_USE_RELATIVE_MODE.
                            byte mode = data[0];
                            byte[] modeCommand = new byte[1];
                            LogUtil.i("SunloginClient", "getUUProMode>>>onReadSuccess>>>" + mode);
                            // 0-触控板模式，其它为相对模式
                            boolean isTouchBoard = (mode == BluetoothOperationUtil.UUPRO_ABSOLUTE_MODE);
                            //保存当前UU Pro连接编程模式的状态
                            BluetoothOperationUtil.saveUUProConnectedType(isTouchBoard ? "UU_PRO_USE_TOUCH_BOARD" : "UU_PRO_USE_RELATIVE_MODE");
                            // The native side is told the device is connected before either mode
                            // branch below.
                            RemoteClientJNI.getInstance().setUUProConnectedStatus(1);
                            if (isTouchBoard) {
                                if(BuildConfig.hasN()) {
                                    return;
                                }
                                // Without BuildConfig.hasN(), touch-board mode is not kept. A
                                // one-byte relative-mode command is written, every BLE connection
                                // is dropped and BleManager destroyed, and the listener is told to
                                // send the user to system settings, so doConnectSuccess is not
                                // reached on this path.
                                modeCommand[0] = BluetoothOperationUtil.UUPRO_REL_MODE_COMMAND;
                                //需将模式转换成相对模式
                                isChangeRelativeMode = true;
                                BluetoothConnectUtils.changeUUProMode(modeCommand, new BleWriteCallbackWrapper());
                                //结束当前连接的设备及设备的连接线程
                                BleManager.getInstance().disconnectAllDevice();
                                BleManager.getInstance().destroy();
                                //弹出提示框，跳转到系统蓝牙设置
                                if(listener != null) {
                                    listener.onShowLowBuildToSetting();
                                }
                                return;
                            }
                            if(BuildConfig.hasN()) {
                                return;
                            }
                            // The device is already in relative mode, so the connection is
                            // reported as successful.
                            doConnectSuccess(autoConnect);
                        } else {
                            //获取不到编程模式需默认设置为已连接
                            if(BuildConfig.hasN()) {
                                return;
                            }
                            doConnectSuccess(autoConnect);
                        }
                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                        //获取不到编程模式需默认设置为已连接
                        RemoteClientJNI.getInstance().setUUProConnectedStatus(1);
                        LogUtil.e("SunloginClient", "getUUProMode>>>onReadFailure>>>" + exception.getDescription());
                        // Without BuildConfig.hasN(), a failed mode read still counts as a
                        // successful connection.
                        if(BuildConfig.hasN()) {
                            return;
                        }
                        doConnectSuccess(autoConnect);
                    }
                }), 300);
            }
        });
    }

    public void showLowBuildToSetting() {
        // Result screen shown after a mode switch; btnCommon then opens system Bluetooth settings
        // and dismisses the dialog.
        btnCommonType = CONNECT_TO_SETTING;
        ivUUProIcon.setImageResource(R.drawable.uu_pro_icon);
        ivUUProIcon.setVisibility(View.VISIBLE);
        tvUUProTitle.setText(R.string.uu_pro_retry_connect_title);
        tvUUProDesc.setText(R.string.uu_pro_retry_connect_desc);
        loadingView.setVisibility(View.GONE);
        rlClose.setVisibility(View.VISIBLE);
        llConnectBtn.setVisibility(View.GONE);
        llConnectSuccess.setVisibility(View.GONE);
        btnCommon.setVisibility(View.VISIBLE);
        btnCommon.setBackground(mContext.getResources().getDrawable(R.drawable.button_ok_style2));
        btnCommon.setTextColor(mContext.getResources().getColor(R.color.white));
        btnCommon.setText(R.string.go_connect);
        uuPrivacyView.setVisibility(View.GONE);
    }

    /**
     * 连接状态设置为true和UI处理
     */
    private void doConnectSuccess(boolean autoConnect) {
        // Sets the shared connected flag and resets the control factory before any UI change; a
        // manual connect shows the success screen, while an auto connect only notifies the
        // listener.
        BluetoothConnectUtils.setUUProConnected(true);
        //UU Pro连接成功后，重置控制封装类
        OrayControlFactoryUtils.resetControlFactory();
        if(!autoConnect) {
            connectSuccessUI();
        }else {
            if(listener != null) {
                listener.onSuccess(bleDevice);
            }
        }
    }

    /**
     * 连接失败UI处理
     */
    private void connectFailedUI() {
        // Retry screen; the title is formatted with the app name, and btnCommon retries through
        // startConnected.
        btnCommonType = CONNECT_FAILED_TYPE;
        ivUUProIcon.setImageResource(R.drawable.uu_pro_icon);
        ivUUProIcon.setVisibility(View.VISIBLE);
        tvUUProTitle.setText(mContext.getString(R.string.uu_pro_connect_failed_title, mContext.getString(R.string.app_name)));
        tvUUProDesc.setText(R.string.uu_pro_connect_failed_desc);
        loadingView.setVisibility(View.GONE);
        rlClose.setVisibility(View.VISIBLE);
        llConnectBtn.setVisibility(View.GONE);
        llConnectSuccess.setVisibility(View.GONE);
        btnCommon.setVisibility(View.VISIBLE);
        btnCommon.setBackground(mContext.getResources().getDrawable(R.drawable.button_ok_style2));
        btnCommon.setTextColor(mContext.getResources().getColor(R.color.white));
        btnCommon.setText(R.string.go_connect);
        uuPrivacyView.setVisibility(View.GONE);
    }

    /**
     * 连接成功UI处理
     */
    public void connectSuccessUI() {
        // Hides the icon and makes the close button invisible while it still takes up space, so
        // btnCommon is the on-screen way out; it calls listener.onSuccess and dismisses.
        btnCommonType = CONNECT_SUCCESS_TYPE;
        ivUUProIcon.setVisibility(View.GONE);
        tvUUProTitle.setText(R.string.uu_pro_connected_title);
        tvUUProDesc.setText(R.string.uu_pro_connected_content);
        loadingView.setVisibility(View.GONE);
        rlClose.setVisibility(View.INVISIBLE);
        llConnectBtn.setVisibility(View.GONE);
        llConnectSuccess.setVisibility(View.VISIBLE);
        btnCommon.setVisibility(View.VISIBLE);
        btnCommon.setBackground(mContext.getResources().getDrawable(R.drawable.button_ok_style2));
        btnCommon.setTextColor(mContext.getResources().getColor(R.color.white));
        btnCommon.setText(R.string.i_know);
        uuPrivacyView.setVisibility(View.GONE);
    }

    /**
     * 系统蓝牙配对成功未连接UI
     */
    public UUProConnectedPopup setPairedNotConnectedTip() {
        // Shown when the system does not report the device as connected; btnCommon hands over to
        // listener.onPairedNotConnected. Unlike the other screens, the button text uses a
        // different colour resource. Returns this for chaining.
        btnCommonType = PAIRED_NOT_CONNECTED_TYPE;
        ivUUProIcon.setImageResource(R.drawable.uu_pro_icon);
        ivUUProIcon.setVisibility(View.VISIBLE);
        tvUUProTitle.setText(R.string.uu_pro_paired_title);
        tvUUProDesc.setText(R.string.uu_pro_paired_desc);
        loadingView.setVisibility(View.GONE);
        rlClose.setVisibility(View.VISIBLE);
        llConnectBtn.setVisibility(View.GONE);
        llConnectSuccess.setVisibility(View.GONE);
        btnCommon.setVisibility(View.VISIBLE);
        btnCommon.setBackground(mContext.getResources().getDrawable(R.drawable.button_ok_style2));
        btnCommon.setTextColor(mContext.getResources().getColor(R.color.white_text_color_sele_alpha));
        btnCommon.setText(R.string.go_connect);
        uuPrivacyView.setVisibility(View.GONE);
        return this;
    }

    /**
     * 显示购买UU Pro的提示
     */
    public void showBuyUUProView() {
        btnCommonType = BUY_UUPRO_TYPE;
        ivUUProIcon.setImageResource(R.drawable.icon_uupro_que);
        ivUUProIcon.setVisibility(View.VISIBLE);
        tvUUProTitle.setText(R.string.uu_pro_connected_title);
        // The description is only replaced when the device has a non-empty name; otherwise the
        // previous text stays.
        if(bleDevice != null && !TextUtils.isEmpty(bleDevice.getName())){
            tvUUProDesc.setText(mContext.getString(R.string.uu_pro_buy_desc, bleDevice.getName()));
        }
        loadingView.setVisibility(View.GONE);
        rlClose.setVisibility(View.VISIBLE);
        llConnectBtn.setVisibility(View.GONE);
        llConnectSuccess.setVisibility(View.GONE);
        btnCommon.setVisibility(View.VISIBLE);
        btnCommon.setBackground(mContext.getResources().getDrawable(R.drawable.button_ok_style2));
        btnCommon.setTextColor(mContext.getResources().getColor(R.color.white));
        btnCommon.setText(R.string.buy_uu_pro);
        uuPrivacyView.setVisibility(View.GONE);
    }

    public UUProConnectedPopup setPrepareConnectedDevice(BleDevice device) {
        // Resets the dialog to the first screen for this device: agree and not-agree buttons
        // visible, btnCommon hidden, and the privacy row shown again only if the agreement is not
        // yet saved. Returns this for chaining.
        this.bleDevice = device;
        ivUUProIcon.setImageResource(R.drawable.uu_pro_icon);
        ivUUProIcon.setVisibility(View.VISIBLE);
        tvUUProTitle.setText(R.string.find_uu_pro);
        tvUUProDesc.setText(R.string.uu_pro_connect_tips);
        setPrivacyView();
        loadingView.setVisibility(View.GONE);
        rlClose.setVisibility(View.VISIBLE);
        btnCommon.setVisibility(View.GONE);
        llConnectBtn.setVisibility(View.VISIBLE);
        llConnectSuccess.setVisibility(View.GONE);
        return this;
    }

    /**
     * 是否切换为相对模式
     */
    public boolean isChangeRelativeMode() {
        return isChangeRelativeMode;
    }

    /**
     * 设置监听器
     */
    public void setOnBleConnectedListener(OnBleConnectedImpl listener) {
        // May be null; every callback above checks it before calling.
        this.listener = listener;
    }
}
