/*
 * Shows a full-width dialog with OK and Cancel buttons and a policy sentence whose trailing part
 * is a clickable link. The constructor inflates the layout, builds the linked text and wires the
 * buttons. onCreate only installs that view and sizes the window, so the setters work before show.
 * Button clicks go to the stored DialogInterface listeners and then cancel the dialog, while a
 * link tap goes to a separate policy listener. The setter overloads chain down to the CharSequence
 * versions, which set the label and replace the listener.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class AccessibilityTipDialog extends Dialog implements
        View.OnClickListener {

    private Button btnOk;
    private Button btnCancel;
    /**
     * Root view inflated in the constructor and installed later by onCreate.
     */
    private View mView;
    private DialogInterface.OnClickListener mOkListener;
    private DialogInterface.OnClickListener mCancelListener;
    /**
     * Called with BUTTON_NEUTRAL when the link span is tapped.
     */
    private DialogInterface.OnClickListener mPolicyListener;

    public AccessibilityTipDialog(@NonNull Context context) {
        this(context, R.style.CustomDialogTheme);
    }

    public AccessibilityTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The cast requires an Activity context; any other Context throws ClassCastException.
        final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        mView = inflater.inflate(R.layout.dialog_accessibility_tip, null);
        btnOk = mView.findViewById(R.id.button_ok);
        btnCancel = mView.findViewById(R.id.button_cancel);
        TextView confirm_policy = mView.findViewById(R.id.confirm_policy);
        String accessPolicy = getContext().getString(R.string.dialog_open_accessibility_access_policy);
        String policy = accessPolicy + " " + getContext().getString(R.string.dialog_open_accessibility_policy);
        // The link span starts right after the leading text, including the separating space
        int start = accessPolicy.length();
        // With the texts "Read" and "Policy" the combined string is "Read Policy", so start is 4
        // and end is 11, and the span covers " Policy".
        int end = policy.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(policy);
        // Colours the span; the ClickableSpan below forces the same colour again in
        // updateDrawState, since link drawing would otherwise apply its own colour.
        ssb.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_common_blue)),
                start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Forwards taps to mPolicyListener when one is set; unlike the buttons, the link leaves
        // the dialog open.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (mPolicyListener != null) {
                    mPolicyListener.onClick(AccessibilityTipDialog.this, BUTTON_NEUTRAL);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.color_common_blue));
                ds.setUnderlineText(false);
            }

        }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        confirm_policy.setText(ssb);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        confirm_policy.setMovementMethod(LinkMovementMethod.getInstance());

        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        // Back presses and outside touches do not cancel the dialog.
        setCancelable(false);
        final Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Changes only the label; the stored listener is untouched.
     */
    public void setOKText(String name) {
        btnOk.setText(name);
    }

    public void setCancelText(String name) {
        btnCancel.setText(name);
    }

    /**
     * Passes the currently stored listener along, so only the label changes.
     */
    public AccessibilityTipDialog setPositiveButton(int textId) {
        return setPositiveButton(textId, mOkListener);
    }

    public AccessibilityTipDialog setPositiveButton(String text) {
        return setPositiveButton(text, mOkListener);
    }

    public AccessibilityTipDialog setPositiveButton(int textId,
                                                    DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getString(textId), listener);
    }

    public AccessibilityTipDialog setPositiveButton(CharSequence text,
                                                    DialogInterface.OnClickListener listener) {
        btnOk.setText(text);
        mOkListener = listener;
        return this;
    }

    /**
     * Passes the currently stored listener along, so only the label changes.
     */
    public AccessibilityTipDialog setNegativeButton(int textId) {
        return setNegativeButton(textId, mCancelListener);
    }

    public AccessibilityTipDialog setNegativeButton(String text) {
        return setNegativeButton(text, mCancelListener);
    }

    public AccessibilityTipDialog setNegativeButton(int textId,
                                                    DialogInterface.OnClickListener listener) {
        setNegativeButton(getContext().getString(textId), listener);
        return this;
    }

    public AccessibilityTipDialog setNegativeButton(CharSequence text,
                                                    DialogInterface.OnClickListener listener) {
        btnCancel.setText(text);
        mCancelListener = listener;
        return this;
    }

    /**
     * Calls the matching listener first and then cancels, so a listener runs while the dialog is
     * still showing. Every click is also reported to the analytics tracker.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_ok) {
            if (mOkListener != null) {
                mOkListener.onClick(this, BUTTON_POSITIVE);
            }
            cancel();
        } else if (id == R.id.button_cancel) {
            if (mCancelListener != null) {
                mCancelListener.onClick(this, BUTTON_NEGATIVE);
            }
            cancel();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Replaces only the listener and leaves the label as it is.
     */
    public AccessibilityTipDialog setNegativeButton(OnClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    public AccessibilityTipDialog setPolicyListener(OnClickListener listener) {
        mPolicyListener = listener;
        return this;
    }

    public AccessibilityTipDialog setPositiveButton(OnClickListener listener) {
        mOkListener = listener;
        return this;
    }
}
