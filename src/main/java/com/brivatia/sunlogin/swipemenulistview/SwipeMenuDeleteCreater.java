package com.brivatia.sunlogin.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.widget.swipemenulistview.SwipeMenu;
import com.brivatia.sunlogin.widget.swipemenulistview.SwipeMenuCreator;
import com.brivatia.sunlogin.widget.swipemenulistview.SwipeMenuItem;

public class SwipeMenuDeleteCreater implements SwipeMenuCreator {
    private Context mContext;

    public SwipeMenuDeleteCreater(Context context) {
        mContext = context;
    }

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
        deleteItem.setTitle(mContext.getString(R.string.disconnect));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitleSize(16);
        deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
        deleteItem.setWidth(UIUtils.dp2px(80, mContext));
        menu.addMenuItem(deleteItem);
    }
}
