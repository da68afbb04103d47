/*
 * Supplies rows for a list of account strings, each with a delete icon whose click reports the
 * row's position to an OnDeleteIconClickListener. The adapter keeps the caller's list, so
 * removeItem edits that same list and then refreshes the view. Rows are recycled: the text view
 * and one click listener are created once per inflated row, stored as keyed tags, and rebound to
 * the current position on every getView call.
 */
package com.brivatia.sunlogin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.sunlogin.interfaces.OnDeleteIconClickListener;
import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

/**
 * Description:登录账号列表适配器
 */
public class LoginAccountListAdapter extends BaseAdapter {
    private OnDeleteIconClickListener onDeleteIconClickListener;
    private ArrayList<String> accounts;
    private LayoutInflater inflater;

    public LoginAccountListAdapter(ArrayList<String> accounts, Context mContext, OnDeleteIconClickListener onDeleteIconClickListener) {
        this.accounts = accounts;
        inflater = LayoutInflater.from(mContext);
        this.onDeleteIconClickListener = onDeleteIconClickListener;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public String getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift for later rows after removeItem.
        return position;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0..size-1, before any notification.
     */
    public void removeItem(int position) {
        accounts.remove(position);
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.account_login_list_item, null);
            TextView tv_logined_account = convertView.findViewById(R.id.textview_account);
            ImageView iv_account_delete_icon = convertView.findViewById(R.id.imageview_deleteicon);
            Listener listener = new Listener();
            // The view ids serve as tag keys, so one row view holds both the TextView and the
            // listener without a holder class.
            convertView.setTag(R.id.textview_account, tv_logined_account);
            convertView.setTag(R.id.imageview_deleteicon, listener);
            iv_account_delete_icon.setOnClickListener(listener);
        }
        TextView tv_logined_account = (TextView) convertView.getTag(R.id.textview_account);
        Listener listener = (Listener) convertView.getTag(R.id.imageview_deleteicon);
        tv_logined_account.setText(accounts.get(position));
        // Updating the existing listener keeps a recycled row's delete click pointing at the row
        // it now shows, not the row it was first inflated for.
        listener.position = position;
        return convertView;
    }

    private class Listener implements View.OnClickListener {
        private int position;

        @Override
        public void onClick(View v) {
            // Reports the position last bound to this row; the caller decides whether to call
            // removeItem.
            onDeleteIconClickListener.doDelete(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
