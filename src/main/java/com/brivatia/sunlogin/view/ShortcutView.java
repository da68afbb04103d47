/*
 * Inflates a layout holding a key label, a description label and an icon into this LinearLayout,
 * then fills them from XML attributes. All three constructors run the same setup; the code-only
 * constructor passes null, so it binds nothing.
 */
package com.brivatia.sunlogin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;

public class ShortcutView extends LinearLayout {
    public ShortcutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        intView(attrs);
    }

    public ShortcutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        intView(attrs);
    }

    public ShortcutView(Context context) {
        super(context);
        intView(null);
    }

    private void intView(AttributeSet attrs) {
        // Passing this as root attaches the inflated children here, so the returned view is this
        // layout and the lookups below find those children.
        View view = inflate(getContext(), R.layout.layout_shortcutview, this);

        setGravity(LinearLayout.VERTICAL);
        TextView tv_shortcut_key = (TextView) view
                .findViewById(R.id.tv_shortcut_key);
        TextView tv_shortcut_describe = (TextView) view
                .findViewById(R.id.tv_shortcut_describe);
        ImageView iv_shortcutview = (ImageView) view
                .findViewById(R.id.iv_shortcutview);
        // With null attrs the children keep whatever the layout file gives them.
        if (attrs != null) {
            // Attribute indices: 0 = key text, 1 = description text, 2 = image resource
            TypedArray ta = getContext().obtainStyledAttributes(attrs,
                    R.styleable.shortcutView);
            String key = ta.getString(0);
            String describe = ta.getString(1);
            // 0 is the fallback when the image attribute is not set.
            int src = ta.getResourceId(2, 0);
            // Recycling here is fine because the values are already copied into locals.
            ta.recycle();

            tv_shortcut_key.setText(key);
            tv_shortcut_describe.setText(describe);
            iv_shortcutview.setImageResource(src);
        }
    }

}
