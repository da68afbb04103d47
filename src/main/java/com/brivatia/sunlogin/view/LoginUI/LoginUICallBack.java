/*
 * Groups two single-method callbacks that each hand a ServiceStatus back to their caller, one for
 * a status query and one for a LoginUIModel result.
 */
package com.brivatia.sunlogin.view.LoginUI;

import com.brivatia.sunlogin.bean.ServiceStatus;

public interface LoginUICallBack {
    /**
     * 获取服务状态回调
     */
    interface onGetStatusCallBack {
        /**
         * 获取服务状态
         *
         * @param serviceStatus 服务状态数据
         */
        void onGetStatus(ServiceStatus serviceStatus);
    }

    /**
     * 获取服务状态结果回调 (LoginUIModel)
     */
    interface getStatusCallBack {
        void onSuccess(ServiceStatus status);
    }
}
