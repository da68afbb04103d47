package com.brivatia.sunlogin.util;

import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Local input checks done before anything is sent to the server.
 */
public class LogicUtil {

    /**
     * Account names: 6 to 16 characters of letters, digits and '-'.
     */
    private static final Pattern ACCOUNT_NAME = Pattern.compile("^[A-Za-z0-9-]{6,16}$");
    /**
     * Something@something.something, as in the registration form.
     */
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    /**
     * Fast-code password: 6 to 16 letters or digits.
     */
    private static final Pattern FAST_CODE_PSW = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    /**
     * Access password: 6 to 16 visible ASCII characters (letters, digits and symbols, no spaces).
     */
    private static final Pattern ACCESS_PSW = Pattern.compile("^[\\x21-\\x7E]{6,16}$");

    public static boolean accountNameLocalValidate(EditText editText) {
        return editText != null && ACCOUNT_NAME.matcher(editText.getText().toString().trim()).matches();
    }

    public static boolean emailValidate(EditText editText) {
        return editText != null && EMAIL.matcher(editText.getText().toString().trim()).matches();
    }

    public static boolean checkFastCodePsw(String password) {
        return !TextUtils.isEmpty(password) && FAST_CODE_PSW.matcher(password).matches();
    }

    public static boolean checkAccessPsw(String password) {
        return !TextUtils.isEmpty(password) && ACCESS_PSW.matcher(password).matches();
    }
}
