/*
 * Shows a full-screen, non-cancelable prompt about an app, made of a title, two content lines, the
 * app's icon and name, and two buttons. The constructor inflates the layout and keeps every child
 * view, so the setters can fill them before show(); onCreate attaches the layout and sizes the
 * window. OK clicks reach a DialogInterface.OnClickListener with BUTTON_POSITIVE and cancel clicks
 * reach a second one with BUTTON_NEGATIVE, and each click then cancels the dialog.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ImageLoadUtils;
import com.brivatia.sunlogin.util.skin.SkinManagerUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 敏感信息保护 提示 Dialog
 */
public class SensitiveProtectDialog extends Dialog implements View.OnClickListener {
    private final Context mContext;
    private final View mView;
    /**
     * 标题
     */
    private final TextView mTvTitle;
    /**
     * 内容
     */
    private final TextView mTvContentFirst;
    /**
     * 内容
     */
    private final TextView mTvContentSecond;
    /**
     * 应用图标
     */
    private final ImageView mIvIcon;
    /**
     * 应用名称
     */
    private final TextView mTvAppName;
    /**
     * 确定
     */
    private final Button btnOk;
    /**
     * 取消
     */
    private final Button btnCancel;
    /**
     * 确认
     */
    private DialogInterface.OnClickListener mClickListener;
    /**
     * 取消
     */
    private DialogInterface.OnClickListener mCancelListener;


    public SensitiveProtectDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_sensitive_protect, null);
        mTvTitle = mView.findViewById(R.id.tv_title);
        mTvContentFirst = mView.findViewById(R.id.tv_content_first);
        mTvContentSecond = mView.findViewById(R.id.tv_content_second);
        mIvIcon = mView.findViewById(R.id.iv_icon);
        mTvAppName = mView.findViewById(R.id.tv_app_name);
        btnOk = mView.findViewById(R.id.button_ok);
        btnCancel = mView.findViewById(R.id.button_cancel);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        // With both flags off, back presses and outside touches are ignored, so only the buttons'
        // onClick or a caller's cancel or dismiss closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (null == window) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    /**
     * 标题
     */
    public void setTitle(String title) {
        // This String overload is more specific than Dialog.setTitle(CharSequence), so calls with
        // a String land here and write into the layout's title view rather than the window title.
        if (null != mTvTitle) {
            mTvTitle.setText(title);
        }
    }

    /**
     * 提示内容
     */
    public void setContentTip(String contentFirst, String contentSecond) {
        // Each line is set independently; a null argument empties only its own view.
        if (null != mTvContentFirst) {
            mTvContentFirst.setText(contentFirst);
        }
        if (null != mTvContentSecond) {
            mTvContentSecond.setText(contentSecond);
        }
    }

    /**
     * 请求应用图标
     */
    public void setIcon(Drawable icon) {
        // There are two overloads: this one shows a ready Drawable directly, while the String one
        // passes the string and the icon_default_logo resource to ImageLoadUtils.loadImage.
        if (null != mIvIcon) {
            mIvIcon.setImageDrawable(icon);
        }
    }

    /**
     * 请求应用图标
     */
    public void setIcon(String icon) {
        if (null != mIvIcon) {
            ImageLoadUtils.loadImage(mIvIcon, icon, R.drawable.icon_default_logo);
        }
    }

    /**
     * 应用名称
     */
    public void setAppName(String appName) {
        if (null != mTvAppName) {
            mTvAppName.setText(appName);
        }
    }

    /**
     * 设置确定按钮文字及点击事件
     */
    public void setConfirmBtn(String text, DialogInterface.OnClickListener listener) {
        if (null != btnOk) {
            btnOk.setText(text);
            // The listener is stored together with the text; passing null clears it, so an OK
            // click then only closes the dialog.
            mClickListener = listener;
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
     * 设置取消按钮是否显示
     */
    public void setCancelBtnVisibility(boolean isShow) {
        if (null != btnCancel) {
            // GONE removes the button from the layout instead of leaving blank space, and a hidden
            // button delivers no clicks to onClick.
            btnCancel.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置取消按钮是否可用
     */
    public void setCancelBtnEnable(boolean enable) {
        if (null != btnCancel) {
            btnCancel.setEnabled(enable);
            // The disabled text color and background switch between light and dark variants, while
            // the enabled text color is the same in both modes.
            btnCancel.setTextColor(enable ? mContext.getResources().getColor(R.color.unlogin_btn_color) :
                    mContext.getResources().getColor(SkinManagerUtils.isLightMode() ? R.color.text_color_CE : R.color.text_color_CE_game));
            btnCancel.setBackground(enable ? mContext.getResources().getDrawable(SkinManagerUtils.isLightMode() ? R.drawable.button_cancel_style : R.drawable.button_cancel_style_game) :
                    mContext.getResources().getDrawable(SkinManagerUtils.isLightMode() ? R.drawable.button_unenable_style : R.drawable.button_unenable_style_game));
        }
    }

    @Override
    public void onClick(View v) {
        // Each listener runs before cancel(), so it sees the dialog still open; the tracking call
        // runs for every click routed here.
        if (R.id.button_ok == v.getId()) {
            if (null != mClickListener) {
                mClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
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
     * 设置点击取消按钮监听
     */
    public void setCancelBtn(DialogInterface.OnClickListener listener) {
        // Stores the listener that onClick calls with BUTTON_NEGATIVE; this is separate from
        // setCancelBtn(String), which only changes the label.
        mCancelListener = listener;
    }
}
