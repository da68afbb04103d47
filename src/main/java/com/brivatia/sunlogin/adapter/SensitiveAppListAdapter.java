/*
 * Shows rows of app name and icon for a list of AppInfoItem, reusing inflated rows through a
 * ViewHolder tag. Once the adapter has a list, removeAppInfoItem and setData change that list in
 * place instead of replacing it, so a caller holding the same reference sees the new contents.
 * setDataAndRefresh pairs the replacement with a redraw, while setData alone leaves notifying to
 * the caller.
 */
package com.brivatia.sunlogin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.sunlogin.bean.AppInfoItem;
import com.brivatia.sunlogin.service.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:敏感应用列表适配器
 */
public class SensitiveAppListAdapter extends BaseAdapter {
    private List<AppInfoItem> mAppInfoItemList;
    private final LayoutInflater mInflater;

    public SensitiveAppListAdapter(List<AppInfoItem> sensitiveAppList, Context mContext) {
        mAppInfoItemList = sensitiveAppList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mAppInfoItemList.size();
    }

    @Override
    public AppInfoItem getItem(int position) {
        return mAppInfoItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row layout params from the list
            // without attaching it.
            convertView = mInflater.inflate(R.layout.item_sensitive_app, parent, false);
            holder = new ViewHolder();
            holder.tvAppName = convertView.findViewById(R.id.tv_app_name);
            holder.ivAppIcon = convertView.findViewById(R.id.iv_app_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AppInfoItem item = mAppInfoItemList.get(position);
        holder.tvAppName.setText(item.getAppName());
        holder.ivAppIcon.setImageDrawable(item.getIconDrawable());
        return convertView;
    }

    /**
     * Removes every entry whose install package matches case-insensitively; a null or empty name
     * does nothing. Decrementing i after a removal rechecks the element that shifted into that
     * slot. Example: removing "a" from [a, A, b] removes index 0, then index 0 again, leaving [b].
     */
    public void removeAppInfoItem(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            if (mAppInfoItemList != null && mAppInfoItemList.size() > 0) {
                AppInfoItem item;
                for (int i = 0; i < mAppInfoItemList.size(); i++) {
                    item = mAppInfoItemList.get(i);
                    if (item != null && !TextUtils.isEmpty(item.getInstallPackage()) && packageName.equalsIgnoreCase(item.getInstallPackage())) {
                        mAppInfoItemList.remove(i--);
                        // Notifies once for each removed match.
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public void setDataAndRefresh(List<AppInfoItem> infoItemList) {
        setData(infoItemList);
        notifyDataSetChanged();
    }

    /**
     * The incoming list is copied first, so passing the adapter's own list is not emptied by clear
     * before addAll. A null argument clears the list. When the adapter has no list yet, it keeps
     * the given reference itself.
     */
    public void setData(List<AppInfoItem> infoItemList) {
        if (this.mAppInfoItemList != null) {
            if (infoItemList != null) {
                List<AppInfoItem> itemList = new ArrayList<>(infoItemList);
                this.mAppInfoItemList.clear();
                this.mAppInfoItemList.addAll(itemList);
            } else {
                this.mAppInfoItemList.clear();
            }

        } else {
            this.mAppInfoItemList = infoItemList;
        }
    }

    private static class ViewHolder {
        private TextView tvAppName;
        private ImageView ivAppIcon;
    }
}
