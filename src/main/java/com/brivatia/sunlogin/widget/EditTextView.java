/*
 * An edit text that shows a delete icon on the right while it has focus and holds text, and clears
 * the text when a touch ends near that icon. The icon is loaded for the current skin mode and
 * loaded again on applySkin. Its drawable level records which state it shows, and setDrawable acts
 * only on DRAWABLE_LEVEL_DELETE. A TextWatcher re-evaluates the icon after each edit, and isFocus,
 * updated in onFocusChanged, gates both the icon and the clearing touch.
 */
package com.brivatia.sunlogin.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.UIUtils;
import com.yanzhenjie.nohttp.tools.ResCompat;

import skin.support.widget.SkinCompatEditText;

public class EditTextView extends SkinCompatEditText {
    private static final String TAG = "EditTextView";
    /**
     * Mirrors the last onFocusChanged. Both applySetDrawable and onTouchEvent depend on it.
     */
    private boolean isFocus = false;
    /**
     * These values are stored on the drawable through setLevel and read back in onTouchEvent and
     * onFocusChanged.
     */
    public final static int DRAWABLE_LEVEL_DELETE =0;
    public final static int DRAWABLE_LEVEL_RIGHT =1;
    public final static int DRAWABLE_LEVEL_ERROR =2;
    public final static int DRAWABLE_LEVEL_NULL =3;
    private Drawable img;
    private Context mContext;
    private Rect mTemp  = new Rect();

    public EditTextView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public EditTextView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        this.mContext = context;
        init();
    }

    @Override
    public void applySkin() {
        super.applySkin();
        // A newly loaded drawable starts at level 0, which equals DRAWABLE_LEVEL_DELETE, so
        // reapplying shows the delete icon again when the view is focused.
        initResImg();
        applySetDrawable();
    }

    private void init() {
        initResImg();
        // Starts with no icon; one appears only once the view is focused and holds text.
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so the icon appears with the first character and
                // disappears when the text is emptied. This happens only while focused.
                applySetDrawable();
            }
        });
    }

    private void initResImg(){
        // Light skin mode uses one delete image, and every other mode uses the alternative.
        int resId = UIUtils.isSkinLightMode() ? R.drawable.delete : R.drawable.delete_game;
        img = ResCompat.getDrawable(resId);
    }
    private void applySetDrawable(){
        if(isFocus){
            setDrawable(DRAWABLE_LEVEL_DELETE);
        }
    }

    /**
     * 0 删除按钮 1+ 正确 2+ 错误 3 设为null
     */
    public void setDrawable(int drawable){
        if(drawable==DRAWABLE_LEVEL_DELETE){
            img.setLevel(DRAWABLE_LEVEL_DELETE);
            // Empty text hides the icon even at the delete level.
            if (TextUtils.isEmpty(getText())) {
                this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                this.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(img.getLevel()==DRAWABLE_LEVEL_DELETE && event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Builds an enlarged hit area around the icon. With width 400, height 100 and a 40×40
            // icon: left = 400 − 80 = 320, top = −40, right = 440, bottom = 200. Left is computed
            // before right is widened.
            mTemp.set(0, 0, getWidth(), getHeight() * 2);
            mTemp.left = mTemp.right - img.getIntrinsicWidth() * 2;
            mTemp.top = -img.getIntrinsicHeight();
            mTemp.right = getWidth()  + img.getIntrinsicWidth();
            // Clears only while focused. The event is still passed to super in every case.
            if (mTemp.contains(x, y) && isFocus) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Updated before the icon logic below, which depends on the new value.
        isFocus = focused;
        if (focused) {
            // Gaining focus always returns the icon to the delete level before the text length
            // decides whether it is shown.
            if(img.getLevel()!= DRAWABLE_LEVEL_DELETE){
                img.setLevel(DRAWABLE_LEVEL_DELETE);
            }
            if(length()>0){
                this.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
            }
        } else {
            // Losing focus hides the icon only when it is at the delete level.
            if(img.getLevel()==DRAWABLE_LEVEL_DELETE){
                this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}
