/*
 * Lists apps with a check icon and toggles selection on tap, keeping the selected items in the
 * adapter's own list, capped at LIMIT_COUNT. The item's select flag and its membership in
 * mSelectAppList change together, and only the tapped row is redrawn.
 */
package com.brivatia.sunlogin.adapter;

import android.content.Context;

import com.brivatia.sunlogin.base.CommonRcyAdapter;
import com.brivatia.sunlogin.base.ViewHolder;
import com.brivatia.sunlogin.bean.AppInfoItem;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ToastUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectAppAdapter extends CommonRcyAdapter<AppInfoItem> {
    private static final int LIMIT_COUNT = 50;
    private final List<AppInfoItem> mAppInfoItemList;
    /**
     * Holds the same AppInfoItem objects as the displayed list; contains and remove rely on
     * AppInfoItem.equals.
     */
    private final List<AppInfoItem> mSelectAppList = new ArrayList<>();

    public SelectAppAdapter(Context context, int layoutResId, List<AppInfoItem> infoItemList) {
        super(context, layoutResId, infoItemList);
        mAppInfoItemList = infoItemList;
    }

    @Override
    public void convert(final int position, ViewHolder holder) {
        final AppInfoItem item = mAppInfoItemList.get(position);
        if (item != null) {
            holder.setText(R.id.tv_app_name, item.getAppName());
            holder.setImageResource(R.id.iv_check, item.isSelect() ? R.drawable.icon_checked_app : R.drawable.icon_uncheck_app);
            holder.setImageDrawable(R.id.iv_app_icon, item.getIconDrawable());
            holder.setOnClickListener(R.id.content_view, v -> {
                selectAppItem(position, item);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

    /**
     * Deselecting is always allowed. A new selection beyond the cap shows a toast and leaves the
     * item unchanged: with 50 already selected, tapping a 51st app only shows the toast.
     */
    private void selectAppItem(int position, AppInfoItem item) {
        if (mSelectAppList.contains(item)) {
            item.setSelect(false);
            mSelectAppList.remove(item);
            notifyItemChanged(position);
        } else {
            if (mSelectAppList.size() < LIMIT_COUNT) {
                item.setSelect(true);
                mSelectAppList.add(item);
                notifyItemChanged(position);
            } else {
                ToastUtils.showSingleToast(R.string.str_add_sensitive_app_limit);
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so later taps change what a caller holds.
     */
    public List<AppInfoItem> getSelectAppList() {
        return mSelectAppList;
    }
}
