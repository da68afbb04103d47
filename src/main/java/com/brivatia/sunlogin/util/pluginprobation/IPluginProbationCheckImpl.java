/*
 * Handles the two probation failures that PluginProbationClient reports. Both schedule a
 * disconnect of the plugin five seconds later on a background thread, and only the exhausted-count
 * case shows a long toast first.
 */
package com.brivatia.sunlogin.util.pluginprobation;

import com.brivatia.sunlogin.bean.PluginStatusCheck;
import com.brivatia.sunlogin.interfaces.IPluginProbationCheckListener;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ThreadUtil;
import com.brivatia.sunlogin.util.ToastUtils;

/**
 * 插件自动断开连接监听回调
 */
public class IPluginProbationCheckImpl implements IPluginProbationCheckListener {

    public IPluginProbationCheckImpl() {

    }

    @Override
    public void onProbationCountNotEnough(PluginStatusCheck pluginStatusCheck) {
        pluginStop(pluginStatusCheck, R.string.tips_tryout_count_not_enough, true);
    }

    @Override
    public void onAccountNotSupportProbation(PluginStatusCheck pluginStatusCheck) {
        pluginStop(pluginStatusCheck, R.string.tips_tryout_account_not_support_probation, false);
    }

    private void pluginStop(final PluginStatusCheck pluginStatusCheck, int tip, boolean needToast) {
        if (needToast) {
            ToastUtils.showLongSingleToast(tip);
        }
        // 5 * 1000 is 5000 ms. The disconnect goes through the client singleton using the plugin's
        // name and index.
        ThreadUtil.runOnBackgroundThreadDelay(() -> PluginProbationClient.getInstance().stopPluginWithIndex(pluginStatusCheck), 5 * 1000);
    }
}
