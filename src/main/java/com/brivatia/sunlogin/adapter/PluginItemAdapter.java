/*
 * Shows one tab per ConnectItem, labels it with a string resource chosen from the item's plugin
 * name, and enables or disables it by a per-position flag. updateViewSelected keeps those flags so
 * that the selected tab's flag is false and the others are true. Tapping a tab selects it and then
 * calls the optional OnItemClickListener. The constructor selects position 0 before any row is
 * bound.
 */
package com.brivatia.sunlogin.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;

import com.brivatia.sunlogin.base.CommonRcyAdapter;
import com.brivatia.sunlogin.base.ViewHolder;
import com.brivatia.sunlogin.entity.ConnectItem;
import com.brivatia.sunlogin.entity.PluginName;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.StringUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

public class PluginItemAdapter extends CommonRcyAdapter<ConnectItem> {
    /**
     * Only positions 0 to 3 receive initial flags; any later position falls back to enabled
     * through the default in get(position, true).
     */
    private static final int MAX_PLUGIN_SIZE = 4;
    private OnItemClickListener mListener;
    private SparseBooleanArray itemsSelectStatus;
    private int lastSelectItemPosition;
    private List<ConnectItem> datas;


    public PluginItemAdapter(Context context, int layoutId, List<ConnectItem> datas) {
        super(context, layoutId, datas);
        // Safe before datas is assigned because updateViewSelected touches only the flags.
        updateViewSelected(0);
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void convert(final int position, ViewHolder holder) {
        final ConnectItem connectItem = datas.get(position);
        LogUtil.i("SunloginClient", "ConnectItem>>>>>>>>>index: " + connectItem.getIndex());
        holder.setText(R.id.tv_tab, StringUtils.getString(new int[]{getPluginId(connectItem.getPlugin())}));
        // A false flag marks the selected tab, so the current tab is drawn disabled.
        holder.setEnable(R.id.tv_tab, itemsSelectStatus.get(position, true));
        holder.setOnClickListener(R.id.lin_item_tab_container, v -> {
            updateViewSelected(position);
            if (mListener != null) {
                mListener.onPluginItemClick(connectItem, position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }



    /**
     * Unmatched names fall back to the desktop label; a null plugin throws NullPointerException
     * from equals.
     */
    private int getPluginId(String plugin) {
        int pluginId = R.string.plugin_item_tab_desktop;
        if (plugin.equals(PluginName.PLUGIN_CAMERA.getName())) {
            pluginId = R.string.plugin_item_tab_camera;
        } else if (plugin.equals(PluginName.PLUGIN_DESKTOP.getName())) {
            pluginId = R.string.plugin_item_tab_desktop;
        } else if (plugin.equals(PluginName.PLUGIN_FILE.getName())) {
            pluginId = R.string.plugin_item_tab_file;
        } else if (plugin.equals(PluginName.PLUGIN_SCREENSHOT.getName())) {
            pluginId = R.string.plugin_item_tab_forth;
        } else if (plugin.equals(PluginName.PLUGIN_LOCAL_RPA.getName())) {
            pluginId = R.string.str_plugin_item_tab_rpa;
        }
        return pluginId;
    }

    /**
     * Example: the first call with 0 builds {0:false, 1:true, 2:true, 3:true} and stores 0 as
     * last. A later call with 2 sets 2 to false and 0 back to true, so only 2 stays false.
     * Selecting the same position twice keeps it false.
     */
    public void updateViewSelected(final int currSelectPos) {
        if (itemsSelectStatus == null) {
            itemsSelectStatus = new SparseBooleanArray(MAX_PLUGIN_SIZE);
            for (int i = 0; i < MAX_PLUGIN_SIZE; i++) {
                boolean selected = i != currSelectPos;
                itemsSelectStatus.put(i, selected);
            }
        }
        itemsSelectStatus.put(currSelectPos, false);
        itemsSelectStatus.put(lastSelectItemPosition, lastSelectItemPosition != currSelectPos);
        lastSelectItemPosition = currSelectPos;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        mListener = clickListener;
    }

    public interface OnItemClickListener {
        void onPluginItemClick(ConnectItem item, int position);
    }

}
