/*
 * Sets up password fields: input is masked with PasswordTransformationMethod and the typeface is
 * reset to the default. setPasswordTextWatcher also attaches a TextWatcher that shows the paired
 * ImageButton only while the field holds text.
 */
package com.brivatia.sunlogin.util;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.brivatia.sunlogin.widget.TextWatcherAdapter;

/**
 * 密码输入框相关工具类
 */
public class TextWatcherPasswordUtils {

    /**
     * 设置EditText输入监听器
     *
     * @param view EditText
     * @param btn  监听效果影响按钮
     */
    public static void setPasswordTextWatcher(final ImageButton btn, final EditText view) {
        // If either view is null, nothing is configured, not even the masking.
        if (view == null || btn == null)
            return;
        view.setTypeface(Typeface.DEFAULT);
        view.setTransformationMethod(new PasswordTransformationMethod());
        //对密码框输入监听事件TextWatcher
        view.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Runs on every edit, so the button's visibility always follows the current text.
                handleTextChangeAdapter(btn, s);
            }
        });
    }

    /**
     * 设置EditText TypeFace属性
     *
     * @param view
     */
    public static void setEditTextStatus(EditText view) {
        if (view == null)
            return;
        view.setTypeface(Typeface.DEFAULT);
        view.setTransformationMethod(new PasswordTransformationMethod());
    }

    /**
     * 处理 EditText 输入框改变逻辑
     */
    public static void handleTextChangeAdapter(ImageButton btn, CharSequence s) {
        if (TextUtils.isEmpty(s) || !(s.length() > 0)) {
            // INVISIBLE hides the button but keeps its layout space, so neighbouring views do not
            // shift as the user types.
            btn.setVisibility(View.INVISIBLE);
        } else {
            btn.setVisibility(View.VISIBLE);
        }
    }
}
