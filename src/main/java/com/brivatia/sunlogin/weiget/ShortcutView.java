/*
 * Compound view that inflates a fixed layout into itself and centres it horizontally. When XML
 * attributes are given, it fills its key text, description text and image from the shortcutView
 * styleable.
 */
package com.brivatia.sunlogin.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;

public class ShortcutView extends LinearLayout {
    public ShortcutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        intView(attrs);
    }


    public ShortcutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        intView(attrs);
    }

    public ShortcutView(Context context) {
        super(context);
        // Without attributes, the children keep whatever the layout sets.
        intView(null);
    }

    private void intView(AttributeSet attrs) {

        // Passing this as root attaches the inflated children to this LinearLayout, so the
        // returned view is this view and the lookups search its children.
        View view = View.inflate(getContext(), R.layout.layout_shortcutview, this);
        setGravity(Gravity.CENTER_HORIZONTAL);
        TextView tv_shortcut_key = view.findViewById(R.id.tv_shortcut_key);
        TextView tv_shortcut_describe = view.findViewById(R.id.tv_shortcut_describe);
        ImageView iv_shortcutview = view.findViewById(R.id.iv_shortcutview);
        if (attrs != null) {
            // styleable indices: 0 = description, 1 = key, 2 = image
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.shortcutView);
            String key = ta.getString(1);
            String describe = ta.getString(0);
            // A missing image attribute yields 0.
            int src = ta.getResourceId(2, 0);
            // Recycled only after all values are read, since the TypedArray must not be used
            // afterwards.
            ta.recycle();
            tv_shortcut_key.setText(key);
            tv_shortcut_describe.setText(describe);
            iv_shortcutview.setImageResource(src);
        }
    }

}
