/*
 * Renders one card per InfoCollectionBean with a numbered type title, the purpose and method of
 * collection, whether anything has been collected, and the collected content. Content for certain
 * info types is masked before it is shown.
 */
package com.brivatia.sunlogin.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.brivatia.sunlogin.base.CommonRcyAdapter;
import com.brivatia.sunlogin.base.ViewHolder;
import com.brivatia.sunlogin.bean.InfoCollectionBean;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.UIUtils;

import java.util.List;

public class UserCollectionAdapter extends CommonRcyAdapter<InfoCollectionBean> {
    private Context context;
    private List<InfoCollectionBean> datas;

    public UserCollectionAdapter(Context context, int layoutResId, List<InfoCollectionBean> infoCollectionBeans) {
        super(context, layoutResId, infoCollectionBeans);
        this.context = context;
        this.datas = infoCollectionBeans;
    }

    @Override
    public void convert(int position, ViewHolder holder) {
        InfoCollectionBean bean = datas.get(position);
        // A null bean returns early and leaves the row's views as they were.
        if (bean == null) {
            return;
        }

        holder.setText(R.id.tv_info_type_title, getCollectTypeTitle(position, bean.infoTypeDes));
        holder.setText(R.id.tv_collect_reason, bean.collectReason);//收集目的
        holder.setText(R.id.tv_collect_situation, bean.collectSituation);//收集方式
        // Null or empty content counts as not collected; any other content counts as collected.
        holder.setText(R.id.tv_collect_status, context.getText(TextUtils.isEmpty(bean.content) ? R.string.user_collect_situation_no : R.string.user_collect_situation_done));//收集状态
        holder.setText(R.id.tv_collect_content, !TextUtils.isEmpty(bean.content) ? contentFormat(bean.content, bean.infoType) : context.getText(R.string.user_collect_content_nothing));//收集情况

    }

    /**
     * infoType 2 is masked with formatPhone4Stars and 3 with formatEmail; other types are shown
     * unchanged.
     */
    private String contentFormat(String content, int infoType) {
        if (2 == infoType) {
            content = UIUtils.formatPhone4Stars(content);
        } else if (3 == infoType) {
            content = UIUtils.formatEmail(content);
        }
        return content;
    }

    /**
     * The integer addition runs before the string concatenation, so the numbering is 1-based:
     * position 0 with "Phone" gives "1.Phone".
     */
    private String getCollectTypeTitle(int position, String infoTypeDes) {
        return position + 1 + "." + infoTypeDes;
    }
}
