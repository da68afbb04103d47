/*
 * Reports two probation-check refusals, each passing the PluginStatusCheck it concerns.
 */
package com.brivatia.sunlogin.interfaces;

import com.brivatia.sunlogin.bean.PluginStatusCheck;

public interface IPluginProbationCheckListener {
    void onProbationCountNotEnough(PluginStatusCheck pluginStatusCheck);

    void onAccountNotSupportProbation(PluginStatusCheck pluginStatusCheck);
}
