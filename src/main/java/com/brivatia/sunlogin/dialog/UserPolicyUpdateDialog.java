/*
 * Shows a non-cancelable, full-width dialog telling the user which of two policy documents changed
 * and on what date. The constructor inflates the layout, sets margins by UI language and routes
 * every clickable view to onClick. Callers chain the button and link setters, then call
 * show(UserPolicy), which fills the title and date lines and shows the dialog only when at least
 * one update flag is set. The two policy links go to a registered listener or else to
 * UIUtils.redirectURL, while agree and reject notify their listener and then cancel the dialog.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.sunlogin.bean.UserPolicy;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.LanguageUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class UserPolicyUpdateDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private View mView;
    private TextView policyTitle;
    private TextView user_policy;
    private TextView private_policy;
    private Button agree;
    private Button reject;
    private DialogInterface.OnClickListener mNegativeListener;
    private DialogInterface.OnClickListener mPositiveListener;
    private OnPolicyClickListener mOnPolicyClickListener;
    private OnPrivateClickListener mOnPrivateClickListener;
    private TextView privacy_update;
    private TextView agreement_update;

    public UserPolicyUpdateDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        mContext = context;
        initView();
    }

    private void initView() {
        // Inflated with no parent, so the window size is set later in onCreate. The child views
        // still get LinearLayout params from their own parents, which setMargin depends on.
        mView = LayoutInflater.from(mContext).inflate(R.layout.user_update_policy_dialog, null);
        policyTitle = mView.findViewById(R.id.policy_title);
        privacy_update = mView.findViewById(R.id.privacy_update);
        agreement_update = mView.findViewById(R.id.agreement_update);
        user_policy = mView.findViewById(R.id.oray_user_policy);
        private_policy = mView.findViewById(R.id.oray_policy);
        agree = mView.findViewById(R.id.agree);
        reject = mView.findViewById(R.id.reject);
        // The language is read once here, so a language change after construction does not redo
        // the margins.
        updateTypeset(LanguageUtils.isChinese());
        private_policy.setOnClickListener(this);
        user_policy.setOnClickListener(this);
        agree.setOnClickListener(this);
        reject.setOnClickListener(this);
    }

    /**
     * Chinese text gets 24dp side margins and other languages get 30dp. Bottom margins are 0, 0, 8
     * and 15dp, so only the two policy links are spaced from what follows them.
     */
    private void updateTypeset(boolean isCh) {
        setMargin(agreement_update, isCh ? 24 : 30, 0);
        setMargin(privacy_update, isCh ? 24 : 30, 0);
        setMargin(user_policy, isCh ? 24 : 30, 8);
        setMargin(private_policy, isCh ? 24 : 30, 15);
    }

    /**
     * The cast requires the view's parent to be a LinearLayout. The top margin is always reset to
     * 0. The value horizontalDp is used for both the left and right margins.
     */
    private void setMargin(View view, int horizontalDp, int bottomDp) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Each dp value is converted to pixels through UIUtils.dp2px with the dialog's context
        // before it is applied.
        params.setMargins(UIUtils.dp2px(horizontalDp, getContext()), 0, UIUtils.dp2px(horizontalDp, getContext()), UIUtils.dp2px(bottomDp, getContext()));
        view.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        // With cancelable false, the back key and touches outside do not close the dialog, so
        // agree and reject are the only ways out.
        setCancelable(false);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // The width and height are set after setContentView so the dialog spans the screen width.
        // If there is no window, the method returns early and the default size is kept.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Nothing is shown when the policy is null or when neither flag is set. Each single-flag
     * branch hides the other document's link and date line with GONE.
     */
    private void updateUserPolicyInfo(UserPolicy onePointPolicy) {
        if (onePointPolicy == null) {
            return;
        }

        if (onePointPolicy.isUpdatePrivate() && onePointPolicy.isUpdateAgreement()) {
            policyTitle.setText(mContext.getString(R.string.user_policy_title));
            // The date line joins the document's name string with the update-time string, which
            // receives the formatted date as its format argument.
            agreement_update.setText(mContext.getString(R.string.oray_user_policy) + mContext.getString(R.string.oray_private_update_time
                    , formatData(onePointPolicy.getAgreeUpdateTime())));
            privacy_update.setText(mContext.getString(R.string.oray_privacy_policy) + mContext.getString(R.string.oray_private_update_time
                    , formatData(onePointPolicy.getPrivateUpdateTime())));
            show();
        } else if (onePointPolicy.isUpdateAgreement()) {
            policyTitle.setText(mContext.getString(R.string.oray_register_policy));
            agreement_update.setText(mContext.getString(R.string.oray_user_policy) + mContext.getString(R.string.oray_private_update_time
                    , formatData(onePointPolicy.getAgreeUpdateTime())));
            private_policy.setVisibility(View.GONE);
            privacy_update.setVisibility(View.GONE);
            show();
        } else if (onePointPolicy.isUpdatePrivate()) {
            policyTitle.setText(mContext.getString(R.string.oray_private_policy));
            privacy_update.setText(mContext.getString(R.string.oray_privacy_policy) + mContext.getString(R.string.oray_private_update_time
                    , formatData(onePointPolicy.getPrivateUpdateTime())));
            agreement_update.setVisibility(View.GONE);
            user_policy.setVisibility(View.GONE);
            show();
        }

    }

    /**
     * The timestamp is in seconds. A zero or negative value becomes the current time in seconds,
     * so a missing date shows as today. It is then multiplied by 1000 to get milliseconds, for
     * example 5 becomes 5000.
     */
    private String formatData(long time) {
        if (time <= 0) {
            time = System.currentTimeMillis() / 1000;
        }
        return getFormatData(time * 1000);
    }

    private static String getFormatData(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        // format receives a boxed Long, which SimpleDateFormat reads as epoch milliseconds. It is
        // rendered in the default locale and time zone.
        return simpleDateFormat.format(time);
    }

    /**
     * This is the public entry point. Showing happens inside updateUserPolicyInfo and only when
     * there is something to report.
     */
    public void show(UserPolicy onePointPolicy) {
        this.updateUserPolicyInfo(onePointPolicy);
    }

    /**
     * The text is applied to the button at once. The listener is only stored and is used later by
     * onClick. The overloads without text keep the layout's button label.
     */
    public UserPolicyUpdateDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if (agree != null) {
            agree.setText(text);
        }
        mPositiveListener = listener;
        return this;
    }

    public UserPolicyUpdateDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if (reject != null) {
            reject.setText(text);
        }
        mNegativeListener = listener;
        return this;
    }

    public UserPolicyUpdateDialog setNegativeButton(DialogInterface.OnClickListener listener) {
        mNegativeListener = listener;
        return this;
    }

    public UserPolicyUpdateDialog setPolicyClickListener(OnPolicyClickListener listener) {
        mOnPolicyClickListener = listener;
        return this;
    }

    public UserPolicyUpdateDialog setPositiveButton(DialogInterface.OnClickListener listener) {
        mPositiveListener = listener;
        return this;
    }

    public UserPolicyUpdateDialog setPrivateClickListener(OnPrivateClickListener listener) {
        mOnPrivateClickListener = listener;
        return this;
    }

    /**
     * Each branch is chosen by view id. On agree or reject, the listener runs while the dialog is
     * still showing and cancel follows, so the dialog closes whether or not a listener was set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.oray_policy) {
            if (mOnPrivateClickListener != null) {
                mOnPrivateClickListener.onPrivatePolicyClick();
            } else {
                UIUtils.redirectURL("http://url.example/ccIJZt", mContext);
            }
        } else if (v.getId() == R.id.oray_user_policy) {
            if (mOnPolicyClickListener != null) {
                mOnPolicyClickListener.onOrayPolicyClick();
            } else {
                UIUtils.redirectURL("http://url.example/bqaqsq", mContext);
            }
        } else if (v.getId() == R.id.agree) {
            if (mPositiveListener != null) {
                mPositiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            this.cancel();
        } else if (v.getId() == R.id.reject) {
            if (mNegativeListener != null) {
                mNegativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
            this.cancel();
        }
        // Runs for every click, after any cancel, so analytics sees each tap.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface OnPolicyClickListener {
        void onOrayPolicyClick();
    }

    public interface OnPrivateClickListener {
        void onPrivatePolicyClick();
    }
}
