package com.brivatia.sunlogin.util;

import com.brivatia.sunlogin.interfaces.IApplicationExitListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用退出相关的消息分发类，主要针对特性链接在应用退出之前需要调用指定API
 */
public class ApplicationExitStatusPusher {
    private List<IApplicationExitListener> applicationExitListeners = new ArrayList<>();

    private static class ApplicationExitStatusPusherHolder {
        private static final ApplicationExitStatusPusher instance =
                new ApplicationExitStatusPusher();
    }

    private ApplicationExitStatusPusher() {
    }

    public void onApplicationExit() {
        if (applicationExitListeners == null || applicationExitListeners.size() <= 0) {
            return;
        }
        for (int size = applicationExitListeners.size(); size >= 1; size--) {
            applicationExitListeners.get(size - 1).onApplicationExit();
        }
    }

    public void addApplicationExitListener(IApplicationExitListener listener) {
        if (applicationExitListeners == null) {
            applicationExitListeners = new ArrayList<>();
        }
        if (listener != null && !applicationExitListeners.contains(listener)) {
            applicationExitListeners.add(listener);
        }
    }

    public void removeApplicationExitListener(IApplicationExitListener listener) {
        if (applicationExitListeners == null) {
            applicationExitListeners = new ArrayList<>();
        }
        if (listener != null && applicationExitListeners.contains(listener)) {
            applicationExitListeners.remove(listener);
        }
    }

    public static ApplicationExitStatusPusher getInstance() {
        return ApplicationExitStatusPusher.ApplicationExitStatusPusherHolder.instance;
    }
}
