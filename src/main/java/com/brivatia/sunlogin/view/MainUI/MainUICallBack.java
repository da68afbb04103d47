/*
 * Callback contracts the model uses to pass JNI control-list results and plugin-state events into
 * its Flowables.
 */
package com.brivatia.sunlogin.view.MainUI;

public interface MainUICallBack {
    interface GetControlCallBack {
        void onSuccess(String controlList);

        void onError();
    }

    interface getPluginEventCallBack {
        void onPluginEvent(int pluginState, int index, String pluginName);
    }
}
