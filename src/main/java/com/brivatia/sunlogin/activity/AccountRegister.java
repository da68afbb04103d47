/*
 * Runs the account sign-up screen as a fragment with four fields: account, password, confirmation
 * and email. Each field is checked locally as the user types and when its focus changes. The
 * account name is also checked against the server after a pause in typing, and the register button
 * submits the form through HostRegisterManager. EditWatcher handles text edits, EventListener
 * handles focus changes and prompt taps, and the fragment's own onClick handles taps on the field
 * icons; all three share the icon levels and one floating prompt box. Server replies arrive in
 * onUserCheck and onRegister, which map status codes to messages.
 */
package com.brivatia.sunlogin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.hostregister.HostRegisterManager;
import com.brivatia.sunlogin.hostregister.HostUser;
import com.brivatia.sunlogin.hostregister.IStatus;
import com.brivatia.sunlogin.service.R;

@SuppressWarnings("deprecation")
public class AccountRegister extends FragmentUI implements HostRegisterManager.OnRegisterListener,
        HostRegisterManager.OnUserCheckListener, View.OnClickListener {
    /**
     * Key under which a successful registration stores the new user name in the shared object map,
     * for the screen shown after backFragment.
     */
    public static final String KEY_USERNAME = "KEY_USERNAME";
    /**
     * Opened in a browser by the clickable link text built in initView.
     */
    private static final String URL = "http://link.example/tWdYZr";
    private Activity mActivity;

    private View mView;
    private View mContentView;
    private View mLoadingView;
    private EditText accountEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private EditText emailEditText;
    private ImageView accountCheck;
    private ImageView passwordCheck;
    private ImageView confirmPasswordCheck;
    private ImageView emailCheck;
    private Button registerButton;
    private TextView backToLoginTextView;
    private CheckBox promptTextView;
    private HostRegisterManager registerManager;
    /**
     * A single instance serves as the focus listener for all four fields and as the click listener
     * for the prompt box.
     */
    private EventListener mEventListener = new EventListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached because the click handlers, toasts and the register manager all need a Context.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view tree is built once and reused, so a second onCreateView call does not inflate
        // again or register listeners twice.
        if (null == mView) {
            mView = inflater
                    .inflate(R.layout.account_register, container, false);
            initView();
            initRegisterManager();
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both callbacks and cancels any delayed user check still queued, so no server
        // reply or check request reaches this fragment after it is destroyed.
        registerManager.removeOnRegisterListener(this);
        registerManager.removeOnUserCheckListener(this);
        getBackgroundHandler().removeCallbacks(mUserWatcher);
    }

    private void initView() {
        mContentView = mView.findViewById(R.id.register_content_view);
        mLoadingView = mView.findViewById(R.id.register_loading_view);
        View leftBackView = mView
                .findViewById(R.id.g_headtitle_leftback_button);
        // The shared header layout's back and right buttons are hidden; leaving the screen goes
        // through the back-to-login text instead.
        leftBackView.setVisibility(View.INVISIBLE);
        View rightView = mView
                .findViewById(R.id.g_headtitle_right_button);
        rightView.setVisibility(View.INVISIBLE);
        TextView titleView = (TextView) mView
                .findViewById(R.id.g_headtitle_title_textview);
        titleView.setText(getString(R.string.ACCOUNT_REGISTER_CREATE_ACCOUNT));

        accountEditText = (EditText) mView
                .findViewById(R.id.account_register_account_editText);
        accountCheck = (ImageView) mView.findViewById(R.id.account_check_icon);
        passwordCheck = (ImageView) mView
                .findViewById(R.id.password_check_icon);
        confirmPasswordCheck = (ImageView) mView
                .findViewById(R.id.confirm_password_check_icon);
        emailCheck = (ImageView) mView.findViewById(R.id.email_check_icon);
        passwordEditText = (EditText) mView
                .findViewById(R.id.account_register_password_editText);
        confirmPasswordEditText = (EditText) mView
                .findViewById(R.id.account_register_confirm_password_editText);
        emailEditText = (EditText) mView
                .findViewById(R.id.account_register_email_editText);
        // The icons stay hidden until their field holds text; afterTextChanged shows them.
        accountCheck.setVisibility(View.INVISIBLE);
        passwordCheck.setVisibility(View.INVISIBLE);
        confirmPasswordCheck.setVisibility(View.INVISIBLE);
        emailCheck.setVisibility(View.INVISIBLE);
        registerButton = (Button) mView
                .findViewById(R.id.account_register_register_button);
        backToLoginTextView = (TextView) mView
                .findViewById(R.id.account_register_back_to_login);
        promptTextView = (CheckBox) mView.findViewById(R.id.account_register_prompt_textView);
        // The agreement box starts checked, so the register button starts enabled.
        promptTextView.setChecked(true);

        accountCheck.setOnClickListener(this);
        passwordCheck.setOnClickListener(this);
        confirmPasswordCheck.setOnClickListener(this);
        emailCheck.setOnClickListener(this);

        promptTextView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The register button is enabled only while the agreement box is checked.
                if (!isChecked) {
                    registerButton.setEnabled(false);
                } else {
                    registerButton.setEnabled(true);
                }

            }

        });

        TextView link = (TextView) mView.findViewById(R.id.account_register_link);
        @SuppressWarnings("deprecation")
        Spannable textWithLinkText = (Spannable) Html.fromHtml(getString(R.string.ACCOUNT_REGISTER_LINK));

        // Without LinkMovementMethod, the TextView does not pass taps on to the ClickableSpan.
        link.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableStringBuilder builder = new SpannableStringBuilder(textWithLinkText);
        // One span covers the whole text from 0 to its length, so a tap anywhere on it opens URL
        // with ACTION_VIEW.
        builder.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(URL));
                mActivity.startActivity(intent);
            }

        }, 0, textWithLinkText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        link.setText(builder);

        accountEditText.setOnFocusChangeListener(mEventListener);
        // The account watcher is kept in a field because it also holds the remote check state that
        // onUserCheck and EventListener read.
        mUserWatcher = new EditWatcher(0);
        accountEditText.addTextChangedListener(mUserWatcher);

        passwordEditText.setOnFocusChangeListener(mEventListener);
        passwordEditText.addTextChangedListener(new EditWatcher(1));

        confirmPasswordEditText.setOnFocusChangeListener(mEventListener);
        confirmPasswordEditText.addTextChangedListener(new EditWatcher(2));

        emailEditText.setOnFocusChangeListener(mEventListener);
        emailEditText.addTextChangedListener(new EditWatcher(3));

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before validating, so the toast or the loading view is
                // not covered.
                imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
                // The checks short-circuit in order; the first failing check skips the rest and
                // shows one generic reminder toast.
                if (accountNameLocalValidate() && passwordValidate() &&
                        confirmPasswordValidate() && emailValidate()) {
                    // The two trailing arguments, 0 and "", are passed as they are; the result
                    // comes back later through onRegister.
                    registerManager
                            .register(
                                    accountEditText.getText().toString(),
                                    passwordEditText.getText().toString(),
                                    emailEditText.getText().toString(), 0, "");
                    showRegisterProcess();
                    changeRegisterProcessText(getString(R.string.ACCOUNT_REGISTER_REGISTERING));
                } else {
                    Toast.makeText(mActivity, R.string.ACCOUNT_REGISTER_REMIND_USER,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        backToLoginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        promptTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // The prompt box is positioned relative to its parent, which getRelativeParentTop uses as
        // the point where it stops summing offsets.
        mPromptBox = (TextView) mView.findViewById(R.id.prompt_box);
        mPromptBox.setOnClickListener(mEventListener);
        mPromptParent = (View) mPromptBox.getParent();
    }

    private void initRegisterManager() {
        // The manager is created once; listeners are added only from onCreateView's one-time
        // block, so each is registered once.
        if (null == registerManager) {
            registerManager = new HostRegisterManager(mActivity);
        }
        registerManager.addOnRegisterListener(this);
        registerManager.addOnUserCheckListener(this);
    }

    /**
     * The account must be 6 to 16 characters long and contain only ASCII letters, digits and '-'.
     * For example, "ab-12X" passes and "ab_123" fails.
     */
    private boolean accountNameLocalValidate() {
        return accountEditText.getText().length() >= 6
                && accountEditText.getText().length() <= 16
                && checkAccountName(accountEditText.getText().toString());
    }

    /**
     * The password must be 6 to 16 characters and differ from the account name; "abcdef" for
     * account "abcdef" fails.
     */
    private boolean passwordValidate() {
        return (passwordEditText.getText().length() >= 6
                && passwordEditText.getText().length() <= 16 &&
                !passwordEditText.getText().toString().equals(accountEditText.getText().toString()));
    }

    /**
     * The confirmation must equal the password and be non-empty, so two empty fields do not count
     * as matching.
     */
    private boolean confirmPasswordValidate() {
        return passwordEditText.getText().toString()
                .equals(confirmPasswordEditText.getText().toString()) && !"".equals(confirmPasswordEditText.getText().toString());
    }

    private boolean emailValidate() {
        return checkEmail(emailEditText.getText().toString());
    }

    @Override
    public void onUserCheck(HostUser user, IStatus status) {
        // When the HTTP status is not 200, the message stays "connect server failed". A status of
        // 0 means the name is free and gives message id 0. Any status code not listed falls to the
        // 1214 message.
        int checkMessageID = R.string.connect_server_failed;
        if (200 == status.getHttpStatus()) {
            switch (status.getStatus()) {
                case -1:
                    checkMessageID = R.string.connect_server_failed;
                    break;
                case 0:
                    checkMessageID = 0;
                    break;
                case 1003:
                    checkMessageID = R.string.ACCOUNT_REGISTER_FAILED_1003;
                    break;
                case 1006:
                    checkMessageID = R.string.ACCOUNT_REGISTER_FAILED_1006;
                    break;
                case 1007:
                    checkMessageID = R.string.ACCOUNT_REGISTER_FAILED_1007;
                    break;
                case 1008:
                    checkMessageID = R.string.ACCOUNT_REGISTER_FAILED_1008;
                    break;
                default:
                    checkMessageID = R.string.ACCOUNT_REGISTER_FAILED_1214;
                    break;
            }
        }

        // Whether the name can be registered depends only on the status code, whatever the HTTP
        // status.
        final boolean canReg = (status.getStatus() == 0) ? true : false;
        // The reply goes to the account watcher, which drops it if the user has typed a different
        // name since the check was sent.
        mUserWatcher.receiveCheckUser(user.getUserName(), canReg, checkMessageID);
    }

    @Override
    public void onRegister(HostUser user, IStatus status) {
        // The loading view is dismissed first, so the form comes back for both success and
        // failure.
        dismissRegisterProcess();
        // Non-200 responses and status codes not listed keep the generic failure message.
        int checkMessageID = R.string.ACCOUNT_REGISTER_FAILED;
        if (200 == status.getHttpStatus()) {
            switch (status.getStatus()) {
                case -1:
                    checkMessageID = R.string.ACCOUNT_REGISTER_FAILED;
                    break;
                case 0:
                    checkMessageID = R.string.ACCOUNT_REGISTER_SUCCESSFUL;
                    break;
                case 1003:
                    checkMessageID = R.string.ACCOUNT_REGISTER_FAILED_1003;
                    break;
                case 1004:
                    checkMessageID = R.string.ACCOUNT_REGISTER_FAILED_1004;
                    break;
                case 1005:
                    checkMessageID = R.string.ACCOUNT_REGISTER_FAILED_1005;
                    break;
                case 1006:
                    checkMessageID = R.string.ACCOUNT_REGISTER_FAILED_1006;
                    break;
                case 1007:
                    checkMessageID = R.string.ACCOUNT_REGISTER_FAILED_1007;
                    break;
                case 1008:
                    checkMessageID = R.string.ACCOUNT_REGISTER_FAILED_1008;
                    break;
                case 1009:
                    checkMessageID = R.string.ACCOUNT_REGISTER_FAILED_1009;
                    break;
                case 1010:
                    checkMessageID = R.string.ACCOUNT_REGISTER_FAILED_1010;
                    break;
                case 1011:
                    checkMessageID = R.string.ACCOUNT_REGISTER_FAILED_1011;
                    break;
                case 1214:
                    checkMessageID = R.string.ACCOUNT_REGISTER_FAILED_1214;
                    break;
                default:
                    break;
            }
        }
        if (status.getStatus() == 0) {
            getAnalyticsManager().sendClickEvent("注册", "点击注册", "注册成功");
            Toast.makeText(mActivity, R.string.ACCOUNT_REGISTER_SUCCESSFUL,
                    Toast.LENGTH_SHORT).show();
            // Passes the registered name on through the shared object map under KEY_USERNAME
            // before leaving this screen.
            getObjectMap().put(KEY_USERNAME, user.getUserName());
            backFragment(3);
        } else {
            Toast.makeText(mActivity, checkMessageID, Toast.LENGTH_SHORT).show();
        }
    }

    private void showRegisterProcess() {
        mLoadingView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.INVISIBLE);
        backToLoginTextView.setVisibility(View.INVISIBLE);
    }

    private void dismissRegisterProcess() {
        mLoadingView.setVisibility(View.INVISIBLE);
        mContentView.setVisibility(View.VISIBLE);
        backToLoginTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the loading text, then shows the loading view, so callers get both in one call.
     */
    private void changeRegisterProcessText(String messageString) {
        TextView tv = (TextView) mLoadingView.findViewById(R.id.g_loading_text_textview);
        tv.setText(messageString);
        showRegisterProcess();
    }

    private boolean checkAccountName(String accountName) {
        // An empty name leaves isValid false. Otherwise the loop stops at the first character not
        // allowed, so "abc!de" returns false at '!'.
        boolean isValid = false;
        for (int i = 0; i < accountName.length(); i++) {
            char ch = accountName.charAt(i);
            if (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z'
                    || ch == '-' || ch >= '0' && ch <= '9') {
                isValid = true;
                continue;
            } else {
                isValid = false;
                break;
            }
        }
        return isValid;
    }

    private boolean checkEmail(String email) {
        String format = ".{1,}[@].{1,}[.].{1,}";
        return email.matches(format);
    }

    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        // While a registration is in progress, back is consumed and the screen stays put.
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            backFragment(3);
            return super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * One watcher per field, chosen by id: 0 is the account, 1 the password, 2 the confirmation
     * and 3 the email. Only the account watcher (id 0) also runs the delayed server check, as a
     * Runnable posted on the background handler.
     */
    private class EditWatcher implements TextWatcher, Runnable {
        int id;

        public EditWatcher(int id) {
            this.id = id;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit redraws the field's icon: the delete level while text is present, hidden
            // when the field is empty. The prompt hides once the field is valid.
            final EditText et;
            final ImageView iv;
            boolean isValid = false;

            switch (id) {
                case 0:
                    et = accountEditText;
                    iv = accountCheck;
                    isValid = accountNameLocalValidate();
                    // Clearing the cached name and the result first means any reply for an earlier
                    // name is dropped. It also means the check below is always scheduled for a
                    // name that passes local validation.
                    mUserWatcher.reset();
                    if (isValid) {
                        toCheckUserRemote(et.getText().toString());
                    }
                    break;
                case 1:
                    et = passwordEditText;
                    iv = passwordCheck;
                    isValid = passwordValidate();
                    break;
                case 2:
                    et = confirmPasswordEditText;
                    iv = confirmPasswordCheck;
                    isValid = confirmPasswordValidate();
                    break;
                case 3:
                    et = emailEditText;
                    iv = emailCheck;
                    isValid = emailValidate();
                    break;
                default:
                    et = null;
                    iv = null;
                    break;
            }

            final int length = (et != null) ? (et.getText() != null ? et
                    .getText().length() : 0) : 0;
            if (iv != null) {
                if (length > 0) {
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageLevel(LEVEL_DELETE);
                } else {
                    iv.setVisibility(View.INVISIBLE);
                }
            }

            if (isValid) {
                hidePrompt();
            }
        }

        /**
         * The name last scheduled for a server check, the server's verdict on it, and the message
         * id EventListener shows when the name is rejected.
         */
        private String username;
        private boolean canReg;
        private int errorRes;

        /**
         * Debounces the server check: each new name cancels the pending post and waits 3 * 1000 ms
         * again. Typing "abcdef" then "abcdefg" within 3 seconds sends only one check, for
         * "abcdefg". While waiting, errorRes holds the "validating" message.
         */
        private void toCheckUserRemote(String user) {
            if (!user.equals(username)) {
                username = user;
                errorRes = R.string.ACCOUNT_REGISTER_NAME_REMOTE_VALIDATING;
                getBackgroundHandler().removeCallbacks(this);
                getBackgroundHandler().postDelayed(this, 3 * 1000);
            }
        }

        private void receiveCheckUser(String user, boolean canReg,
                                      int errorResId) {
            // Only a reply whose name matches the latest scheduled name is applied; stale replies
            // leave the state alone.
            final boolean same = user.equals(username);
            if (same) {
                this.canReg = canReg;
                this.errorRes = errorResId;
                if (canReg) {
                    accountCheck.setImageLevel(LEVEL_CORRECT);
                } else {
                    accountCheck.setImageLevel(LEVEL_ERROR);
                }
                // With focus on the account field, a rejected name moves the prompt under the icon
                // and changes its text, but does not change whether it is visible.
                if (canReg && accountEditText.hasFocus()) {
                    hidePrompt();
                } else if (canReg && !accountEditText.hasFocus()) {
                    accountCheck.setImageLevel(LEVEL_CORRECT);
                } else if (!canReg && accountEditText.hasFocus()) {
                    updatePrompt(accountCheck, errorResId);
                }
            }
        }

        @Override
        public void run() {
            // Runs on the background handler after the delay; the result arrives through
            // onUserCheck.
            registerManager.checkUser(username);
        }

        private void reset() {
            username = "";
            canReg = false;
            errorRes = 0;
        }
    }

    /**
     * Handles focus changes for all four fields. It also handles taps on the prompt box, which
     * hide the prompt.
     */
    private class EventListener implements View.OnFocusChangeListener, View.OnClickListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final EditText et;
            final ImageView iv;
            et = (EditText) v;
            boolean isValid = false;
            int errorRes = 0;
            int id = v.getId();

            // Empty fields are skipped entirely, so an untouched field shows no icon or prompt
            // when focus passes through it.
            if (et.getText() != null && et.getText().length() > 0) {
                View anchorView = null;
                switch (id) {
                    case R.id.account_register_account_editText:
                        anchorView = accountCheck;
                        isValid = accountNameLocalValidate();
                        // A name that passes local checks counts as valid only once the server has
                        // accepted it. Until then, the prompt shows the watcher's errorRes: the
                        // validating message, the server's reason, or 0 right after a reset.
                        if (isValid && mUserWatcher.canReg) {
                            isValid = true;
                            errorRes = 0;
                        } else if (isValid && !mUserWatcher.canReg) {
                            isValid = false;
                            errorRes = mUserWatcher.errorRes;
                        } else {
                            errorRes = R.string.ACCOUNT_REGISTER_NAME_LOCAL_VALIDATE_FAILED;
                        }
                        iv = accountCheck;
                        break;
                    case R.id.account_register_password_editText:
                        anchorView = passwordCheck;
                        errorRes = R.string.ACCOUNT_REGISTER_PASSWORD_LOCAL_VALIDATE_FAILED;
                        isValid = passwordValidate();
                        iv = passwordCheck;
                        break;
                    case R.id.account_register_confirm_password_editText:
                        anchorView = confirmPasswordCheck;
                        errorRes = R.string.ACCOUNT_REGISTER_PASSWORD_CONFIREM_LOCAL_VALIDATE_FAILED;
                        isValid = confirmPasswordValidate();
                        iv = confirmPasswordCheck;
                        break;
                    case R.id.account_register_email_editText:
                        anchorView = emailCheck;
                        errorRes = R.string.ACCOUNT_REGISTER_EMAIL_LOCAL_VALIDATE_FAILED;
                        isValid = emailValidate();
                        iv = emailCheck;
                        break;
                    default:
                        iv = null;
                        break;
                }

                // A focused field shows the delete icon so it can be cleared. When focus leaves,
                // the icon shows the correct or error level.
                if (hasFocus) {
                    iv.setImageLevel(LEVEL_DELETE);
                } else if (isValid) {
                    iv.setImageLevel(LEVEL_CORRECT);
                    hidePrompt();
                } else {
                    iv.setImageLevel(LEVEL_ERROR);
                }

                // Leaving a field always hides the prompt; entering an invalid field shows it
                // under that field's icon.
                if (!hasFocus) {
                    hidePrompt();
                } else if (hasFocus && !isValid) {
                    showPrompt(anchorView, errorRes);
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.prompt_box:
                    hidePrompt();
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * The account field's watcher, created in initView; onUserCheck and EventListener read its
     * remote check state.
     */
    private EditWatcher mUserWatcher;

    /**
     * Image levels for the field icons: 0 means a tap clears the field, 1 marks a valid value, and
     * 2 marks an error that a tap explains.
     */
    private static final int LEVEL_DELETE = 0;
    private static final int LEVEL_CORRECT = 1;
    private static final int LEVEL_ERROR = 2;
    private TextView mPromptBox;
    private View mPromptParent;

    private void showPrompt(View anchorView, int errorRes) {
        updatePrompt(anchorView, errorRes);
        mPromptBox.setVisibility(View.VISIBLE);
    }

    /**
     * Places the prompt just below the anchor. For example, an icon 30 px tall whose offset inside
     * the prompt's parent is 50 gets a top margin of 80. The prompt box's layout params must be
     * RelativeLayout params.
     */
    private void updatePrompt(View anchorView, int errorRes) {
        final int top = getRelativeParentTop(anchorView);
        final RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) mPromptBox.getLayoutParams();
        lp.topMargin = anchorView.getHeight() + top;
        mPromptBox.setLayoutParams(lp);
        mPromptBox.setText(errorRes);
    }

    private void hidePrompt() {
        mPromptBox.setVisibility(View.INVISIBLE);
    }

    /**
     * Sums the top offsets of the view and its ancestors until it reaches mPromptParent. For
     * example, a view at top 10 inside a row at top 40 gives 50. The view must lie inside
     * mPromptParent.
     */
    int getRelativeParentTop(View view) {
        View parent = (View) view.getParent();
        int top = view.getTop();
        while (mPromptParent != parent) {
            top += parent.getTop();
            parent = (View) parent.getParent();
        }
        return top;
    }

    /**
     * Handles taps on the four field icons: at the delete level the tap empties the field, at the
     * error level it shows that field's local failure message.
     */
    @Override
    public void onClick(View v) {
        final EditText et;
        final ImageView iv;
        iv = (ImageView) v;
        final int errorRes;
        switch (v.getId()) {
            case R.id.account_check_icon:
                et = accountEditText;
                errorRes = R.string.ACCOUNT_REGISTER_NAME_LOCAL_VALIDATE_FAILED;
                break;
            case R.id.password_check_icon:
                et = passwordEditText;
                errorRes = R.string.ACCOUNT_REGISTER_PASSWORD_LOCAL_VALIDATE_FAILED;
                break;
            case R.id.confirm_password_check_icon:
                et = confirmPasswordEditText;
                errorRes = R.string.ACCOUNT_REGISTER_PASSWORD_CONFIREM_LOCAL_VALIDATE_FAILED;
                break;
            case R.id.email_check_icon:
                et = emailEditText;
                errorRes = R.string.ACCOUNT_REGISTER_EMAIL_LOCAL_VALIDATE_FAILED;
                break;
            default:
                et = null;
                errorRes = 0;
                break;
        }

        // A tap at the correct level does nothing.
        final int level = iv.getDrawable().getLevel();
        if (LEVEL_DELETE == level) {
            et.setText("");
        } else if (LEVEL_ERROR == level) {
            showPrompt(iv, errorRes);
        }
    }
}
