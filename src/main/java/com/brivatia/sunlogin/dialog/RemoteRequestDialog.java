/*
 * Shows a full-screen, non-cancelable prompt for an incoming remote request, built from one
 * inflated layout whose child views are looked up once in the constructor and held in final
 * fields. Callers configure it through the setters: the top security banner by type, the account
 * and company names, the content text, the checkbox, and the button texts and listeners. These
 * setters can run before show() because the views exist from construction; onCreate only attaches
 * the layout and sizes the window. An OK click reports the checkbox state to
 * OnRemoteRequestListener, a cancel click notifies a DialogInterface listener with
 * BUTTON_NEGATIVE, and either click then cancels the dialog.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.skin.SkinManagerUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 远程请求Dialog
 */
public class RemoteRequestDialog extends Dialog implements View.OnClickListener {
    /**
     * 检测中
     **/
    public static final int CHECKING_TYPE = 1;
    /**
     * 企业认证
     **/
    public static final int ENTERPRISE_AUTH_TYPE = 2;
    /**
     * 校验中
     **/
    public static final int VERIFYING_TYPE = 3;
    /**
     * 存在安全风险
     **/
    public static final int RISK_TYPE = 4;
    /**
     * Used to resolve colors and drawables in setTopSecurityTip and setCancelBtnEnable; getBgColor
     * receives it as a parameter because it is static.
     */
    private final Context mContext;
    /**
     * 远程请求Dialog
     */
    private final View mView;
    /**
     * 安全温馨提示背景
     */
    private final LinearLayout llSecurityTip;
    /**
     * 温馨提示
     */
    private final ImageView ivWarm;
    /**
     * 安全温馨提示
     */
    private final TextView tvSecurityTip;
    /**
     * 账号名称
     */
    private final TextView tvAccountName;
    /**
     * 企业名称
     */
    private final TextView tvCompanyName;
    /**
     * 内容
     */
    private final TextView tvContent;
    /**
     * 允许远程控制
     */
    private final CheckBox cbAllowControl;
    /**
     * 确定
     */
    private final Button btnOk;
    /**
     * 取消
     */
    private final Button btnCancel;
    /**
     * 大号提示图标
     */
    private final ImageView ivBigWarm;
    /**
     * 远程请求确认监听
     */
    private OnRemoteRequestListener mOnRemoteRequestListener;
    /**
     * 点击取消监听
     */
    private DialogInterface.OnClickListener mCancelListener;

    /**
     * Inflating with a null parent and looking up every child here, rather than in onCreate, lets
     * the setters work on a dialog that has not been shown yet. Both buttons route to this class's
     * onClick, which tells them apart by view id.
     */
    public RemoteRequestDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_remote_request, null);
        llSecurityTip = mView.findViewById(R.id.ll_security_tip);
        ivWarm = mView.findViewById(R.id.iv_warm);
        tvSecurityTip = mView.findViewById(R.id.tv_security_tip);
        tvAccountName = mView.findViewById(R.id.tv_account_name);
        tvCompanyName = mView.findViewById(R.id.tv_company_name);
        tvContent = mView.findViewById(R.id.tv_content);
        cbAllowControl = mView.findViewById(R.id.cb_allow_control);
        btnOk = mView.findViewById(R.id.button_ok);
        btnCancel = mView.findViewById(R.id.button_cancel);
        ivBigWarm = mView.findViewById(R.id.iv_big_warm);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        // With both flags off, the back key and touches outside do not close the dialog, so it
        // closes through the buttons' onClick or a direct cancel or dismiss by the caller.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // The content view is already set at this point, so returning on a null window only skips
        // the full-screen sizing.
        if (null == window) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // MATCH_PARENT in both dimensions makes the window cover the whole screen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }


    /**
     * 设置顶部温馨提示
     *
     * @param type 1：检测中；2：企业认证；3：校验中；4：存在安全风险
     */
    public void setTopSecurityTip(int type) {
        int[] colors;
        int icon;
        int largeIcon;
        int title;
        int textColor;
        // Each branch picks five values: the gradient colors, the small and large icons, the title
        // string and the text color. The text color depends on light mode and is white otherwise.
        // For example, type 2 gives the enterprise-auth gradient, icon_enterprise_auth, and
        // color_common_blue in light mode.
        if (CHECKING_TYPE == type) {
            // 检测中
            colors = RemoteRequestDialog.getBgColor(CHECKING_TYPE, mContext);
            icon = R.drawable.icon_checking;
            largeIcon = R.drawable.icon_checking_big;
            title = R.string.str_checking_account_security;
            textColor = SkinManagerUtils.isLightMode() ? R.color.text_color_48 : R.color.white;
        } else if (ENTERPRISE_AUTH_TYPE == type) {
            // 企业认证
            colors = RemoteRequestDialog.getBgColor(ENTERPRISE_AUTH_TYPE, mContext);
            icon = R.drawable.icon_enterprise_auth;
            largeIcon = R.drawable.icon_enterprise_auth_big;
            title = R.string.str_enterprise_auth_security;
            textColor = SkinManagerUtils.isLightMode() ? R.color.color_common_blue : R.color.white;
        } else if (VERIFYING_TYPE == type) {
            // 校验中
            colors = RemoteRequestDialog.getBgColor(VERIFYING_TYPE, mContext);
            icon = R.drawable.icon_risk_warm;
            largeIcon = R.drawable.icon_attention_warm_big;
            title = R.string.str_verifying_security;
            textColor = SkinManagerUtils.isLightMode() ? R.color.g_normal_red : R.color.white;
        } else if (RISK_TYPE == type) {
            // 存在安全风险
            colors = RemoteRequestDialog.getBgColor(RISK_TYPE, mContext);
            icon = R.drawable.icon_risk_warm;
            largeIcon = R.drawable.icon_risk_warm_big;
            title = R.string.str_risk_warm_security;
            textColor = SkinManagerUtils.isLightMode() ? R.color.g_normal_red : R.color.white;
        } else {
            // 默认校验中
            colors = RemoteRequestDialog.getBgColor(VERIFYING_TYPE, mContext);
            // Any type outside 1..4 gets exactly the VERIFYING_TYPE look, so an unknown value
            // still produces a complete banner.
            icon = R.drawable.icon_risk_warm;
            title = R.string.str_verifying_security;
            largeIcon = R.drawable.icon_attention_warm_big;
            textColor = SkinManagerUtils.isLightMode() ? R.color.g_normal_red : R.color.white;
        }
        // The values are applied only after the branch, so every path updates all five targets;
        // textColor is a resource id and is resolved through the context here.
        RemoteRequestDialog.setGradientDrawable(llSecurityTip, colors);
        ivWarm.setImageResource(icon);
        ivBigWarm.setImageResource(largeIcon);
        tvSecurityTip.setText(title);
        tvSecurityTip.setTextColor(mContext.getResources().getColor(textColor));
    }

    /**
     * Creates a fresh top-to-bottom linear gradient on each call and sets it as the view's
     * background, replacing whatever background the layout defined.
     */
    private static void setGradientDrawable(View view, int[] colors) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // 设置渐变方向
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        // 设置渐变颜色
        gradientDrawable.setColors(colors);
        // 设置渐变方式
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        view.setBackground(gradientDrawable);
    }

    /**
     * Returns a two-element array: index 0 is the type's start color and index 1 is transparent,
     * so the banner fades from the color at the top to clear at the bottom. Types are matched by
     * literal values equal to the CHECKING_TYPE..RISK_TYPE constants.
     */
    private static int[] getBgColor(int type, Context context) {
        final int[] colors = new int[2];
        if (1 == type) {
            // 检测中
            colors[0] = context.getResources().getColor(R.color.checking_account_start_color);
        } else if (2 == type) {
            // 企业认证
            colors[0] = context.getResources().getColor(R.color.enterprise_auth_start_color);
        } else if (3 == type) {
            // 校验中
            colors[0] = context.getResources().getColor(R.color.verifying_start_color);
        } else if (4 == type) {
            // 存在安全风险
            colors[0] = context.getResources().getColor(R.color.risk_start_color);
        }
        // The end color is filled only when a start color was found. For a type outside 1..4 both
        // entries stay 0, and the same happens if the start color resource itself resolves to 0.
        if (0 != colors[0]) {
            colors[1] = context.getResources().getColor(R.color.transparent);
        }
        return colors;
    }

    /**
     * 设置是否显示允许远程控制
     *
     * @param isShow 控制显示隐藏
     */
    public void setCbShow(boolean isShow) {
        // Hiding also unchecks the box, so isCheckControl returns false while it is gone. Showing
        // it checks it again, so a shown box always starts out allowed, whatever the user chose
        // earlier.
        if (!isShow) {
            cbAllowControl.setChecked(false);
            cbAllowControl.setVisibility(View.GONE);
        } else {
            cbAllowControl.setChecked(true);
            cbAllowControl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 此时是否允许远程控制
     */
    public boolean isCheckControl() {
        // The null check returns false instead of throwing; this result is what onClick passes to
        // btnOkClick.
        return null != cbAllowControl && cbAllowControl.isChecked();
    }

    /**
     * 远程请求账号名称
     *
     * @param name 账号名称
     */
    public void setRemoteAccountName(String name) {
        if (null != tvAccountName) {
            // A null or empty name is ignored and leaves the view's visibility and text as they
            // were; this method never hides the view.
            if (!TextUtils.isEmpty(name)) {
                tvAccountName.setVisibility(View.VISIBLE);
                tvAccountName.setText(name);
            }
        }
    }

    /**
     * 远程请求企业名称
     */
    public void setCompanyName(String companyName) {
        if (null != tvCompanyName) {
            // Same rule as for the account name: empty input changes nothing, and hiding is done
            // only through hideCompanyName.
            if (!TextUtils.isEmpty(companyName)) {
                tvCompanyName.setVisibility(View.VISIBLE);
                tvCompanyName.setText(companyName);
            }
        }
    }

    /**
     * 隐藏企业名称提示
     */
    public void hideCompanyName() {
        if (null != tvCompanyName) {
            tvCompanyName.setVisibility(View.GONE);
        }
    }

    /**
     * 远程请求提示内容
     *
     * @param tip 文案
     */
    public void setSecurityTip(String tip) {
        if (null != tvContent) {
            tvContent.setText(tip);
        }
    }

    /**
     * 远程请求提示内容
     *
     * @param tipId 文案id
     */
    public void setSecurityTip(int tipId) {
        if (null != tvContent) {
            // tipId must be a string resource id; TextView.setText(int) looks it up and throws
            // Resources.NotFoundException for a number that is not one.
            tvContent.setText(tipId);
        }
    }

    /**
     * 设置确定按钮文字及点击事件
     */
    public void setConfirmBtn(String text, OnRemoteRequestListener listener) {
        if (null != btnOk) {
            btnOk.setText(text);
            // The listener is stored together with the text; passing null clears it, and an OK
            // click then only cancels the dialog.
            mOnRemoteRequestListener = listener;
        }
    }

    /**
     * 设置取消按钮文字
     */
    public void setCancelBtn(String text) {
        if (null != btnCancel) {
            btnCancel.setText(text);
        }
    }

    /**
     * 设置取消按钮是否可用
     */
    public void setCancelBtnEnable(boolean enable) {
        if (null != btnCancel) {
            btnCancel.setEnabled(enable);
            // The enabled text color is the same in every mode, while the disabled state picks
            // light or dark variants. The background follows the same split, so the button looks
            // inactive in both skins.
            btnCancel.setTextColor(enable ? mContext.getResources().getColor(R.color.unlogin_btn_color) :
                    mContext.getResources().getColor(SkinManagerUtils.isLightMode() ? R.color.text_color_CE : R.color.text_color_CE_game));
            btnCancel.setBackground(enable ? mContext.getResources().getDrawable(SkinManagerUtils.isLightMode() ? R.drawable.button_cancel_style : R.drawable.button_cancel_style_game) :
                    mContext.getResources().getDrawable(SkinManagerUtils.isLightMode() ? R.drawable.button_unenable_style : R.drawable.button_unenable_style_game));
        }
    }

    @Override
    public void onClick(View v) {
        // The listener runs before cancel(), so it reads the checkbox while the dialog is still
        // showing. cancel() also notifies any OnCancelListener set on the dialog, and the tracking
        // call runs for every click routed here.
        if (R.id.button_ok == v.getId()) {
            if (null != mOnRemoteRequestListener) {
                mOnRemoteRequestListener.btnOkClick(isCheckControl());
            }
            cancel();
        } else if (R.id.button_cancel == v.getId()) {
            if (null != mCancelListener) {
                mCancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
            cancel();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * 远程请求确认按钮点击监听
     */
    public interface OnRemoteRequestListener {
        /**
         * 点击确定
         */
        void btnOkClick(boolean isAllowControl);
    }

    /**
     * 设置点击取消按钮监听
     */
    public void setCancelBtn(DialogInterface.OnClickListener listener) {
        // Overloads setCancelBtn(String) but only stores the listener that onClick calls with
        // BUTTON_NEGATIVE; passing null removes it.
        mCancelListener = listener;
    }
}
