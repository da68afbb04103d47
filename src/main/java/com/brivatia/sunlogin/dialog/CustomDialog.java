/*
 * Builds a full-width confirmation dialog from an inflated layout with a title, a message,
 * optional warning and close icons, and OK/Cancel buttons. The setters update the views directly
 * and store up to three DialogInterface listeners plus one IBack callback. onClick sends each tap
 * to the matching listener, then to the callback, and usually cancels the dialog. Configuration
 * calls can be made before show(), because the view tree is built in the constructor and only
 * attached in onCreate. Every handled tap is also reported to the analytics tracker.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class CustomDialog extends Dialog implements View.OnClickListener {

    private DialogInterface.OnClickListener mOkListener;
    private DialogInterface.OnClickListener mCancelListener;
    private View mView;
    private TextView mTitle;
    private TextView mMessage;
    private Button btnOk;
    private Button btnCancel;
    private ImageView iv_exit;
    private ImageView img_warning;
    private IBack mBack;//回调借口
    private DialogInterface.OnClickListener mExitListener;
    private int mId;//标识
    /**
     * When true, the OK button runs its listeners but leaves the dialog open; Cancel and the close
     * icon always close it.
     */
    private boolean enableOkBtnCancelDialog = false;

    public CustomDialog(Context context) {
        this(context, R.style.CustomDialogTheme);
    }

    /**
     * The context is cast to Activity to reach its inflater, so passing any other Context throws
     * ClassCastException. All view lookups happen here, so every setter works before the dialog is
     * shown.
     */
    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        mView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_custom, null);
        mMessage = mView.findViewById(R.id.text_message);
        mTitle = mView.findViewById(R.id.text_title);
        btnOk = mView.findViewById(R.id.button_ok);
        btnCancel = mView.findViewById(R.id.button_cancel);
        img_warning = mView.findViewById(R.id.img_warning);
        iv_exit = mView.findViewById(R.id.iv_exit);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        iv_exit.setOnClickListener(this);
    }

    /**
     * Attaches the pre-built view and disables back-key cancelling, so only the dialog's own
     * controls close it. It then stretches the window to full width with content height; if there
     * is no window, the default size stays.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        setCancelable(false);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Replaces the message with a string resource and relabels both buttons with fixed resources,
     * leaving the listeners unchanged.
     */
    public void showCosySet(int msRes) {
        mMessage.setText(msRes);
        btnCancel.setText(R.string.next_tip);
        btnOk.setText(R.string.dont_excuse_me);
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public void setTitleStyle(int style) {
        mTitle.setGravity(style);
    }

    public void setTitleShow(boolean isShow) {
        mTitle.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setMessageText(String text) {
        mMessage.setText(text);
    }

    public void setMessageStyle(int style) {
        mMessage.setGravity(style);
    }

    public void setOKText(String okText) {
        btnOk.setText(okText);
    }

    public void setCancelText(String cancelText) {
        btnCancel.setText(cancelText);
    }

    public void showWarningImage(boolean isShowWarning) {
        if (isShowWarning) {
            img_warning.setVisibility(View.VISIBLE);
        } else {
            img_warning.setVisibility(View.GONE);
        }
    }

    public void showExitImage(boolean isShowExit) {
        if (isShowExit) {
            iv_exit.setVisibility(View.VISIBLE);
        } else {
            iv_exit.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only the label; passing the current mOkListener keeps whatever listener was set
     * before, including null.
     */
    public CustomDialog setPositiveButton(int textId) {
        return setPositiveButton(textId, mOkListener);
    }

    public CustomDialog setPositiveButton(String text) {
        return setPositiveButton(text, mOkListener);
    }

    /**
     * Resolves the resource id through the context, then defers to the CharSequence overload,
     * which is where the text and the listener are both stored.
     */
    public CustomDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getString(textId), listener);
    }

    public CustomDialog setPositiveButton(CharSequence textId, DialogInterface.OnClickListener listener) {
        btnOk.setText(textId);
        this.mOkListener = listener;
        return this;
    }

    /**
     * Like setPositiveButton(int), this changes the label and keeps the current cancel listener.
     */
    public CustomDialog setNegativeButton(int textId) {
        return setNegativeButton(textId, mCancelListener);
    }

    public CustomDialog setNegativeButton(String text) {
        return setNegativeButton(text, mCancelListener);
    }

    public CustomDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getString(textId), listener);
    }

    public CustomDialog setNegativeButton(CharSequence textId, DialogInterface.OnClickListener listener) {
        btnCancel.setText(textId);
        this.mCancelListener = listener;
        return this;
    }

    /**
     * For OK, the listener gets BUTTON_POSITIVE before IBack.onBackOK, and the dialog is cancelled
     * unless enableOkBtnCancelDialog is set. Cancel runs its listener with BUTTON_NEGATIVE, then
     * onBackCancel, and always cancels. The close icon reports BUTTON_NEGATIVE to the exit
     * listener only, without the IBack callback. Tracking runs last, so an exception from a
     * listener skips it.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.button_ok) {
            if (mOkListener != null) {
                mOkListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            if (mBack != null) {
                mBack.onBackOK();
            }
            if (!enableOkBtnCancelDialog) {
                cancel();
            }
        } else if (viewId == R.id.button_cancel) {
            if (mCancelListener != null) {
                mCancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
            if (mBack != null) {
                mBack.onBackCancel();
            }
            cancel();
        } else if (viewId == R.id.iv_exit) {
            if (mExitListener != null) {
                mExitListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
            cancel();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Holds a single callback; a second call replaces the first rather than adding to it.
     */
    public void addListener(IBack listener) {
        this.mBack = listener;
    }

    public CustomDialog enableOkBtnCancelDialog(boolean enableOkBtnCancelDialog) {
        this.enableOkBtnCancelDialog = enableOkBtnCancelDialog;
        return this;
    }

    /**
     * mId is a tag set by the caller with no effect on behaviour; it defaults to 0.
     */
    public int getId() {
        return mId;
    }

    public void removeListener() {
        this.mBack = null;
    }

    public CustomDialog setExitListener(DialogInterface.OnClickListener mExitListener) {
        this.mExitListener = mExitListener;
        return this;
    }

    public void setId(int iD) {
        this.mId = iD;
    }

    /**
     * Replaces only the cancel listener and leaves the button text as it is.
     */
    public CustomDialog setNegativeButton(DialogInterface.OnClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    public CustomDialog setPositiveButton(DialogInterface.OnClickListener listener) {
        mOkListener = listener;
        return this;
    }

    /**
     * Callback fired after the matching DialogInterface listener on OK or Cancel, but not for the
     * close icon.
     */
    @Deprecated
    public interface IBack {
        @Deprecated
        void onBackOK();

        @Deprecated
        void onBackCancel();
    }
}
