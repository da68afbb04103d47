package com.brivatia.sunlogin.bean;

/**
 * A connected plugin whose probation (trial) allowance is being checked: its index, the event
 * that started it, its name, and whether the check has started.
 */
public class PluginStatusCheck {

    private final int index;
    private final int event;
    private final String pluginName;
    private boolean checkPlugin;

    public PluginStatusCheck(int index, int event, String pluginName, boolean checkPlugin) {
        this.index = index;
        this.event = event;
        this.pluginName = pluginName;
        this.checkPlugin = checkPlugin;
    }

    public int getIndex() {
        return index;
    }

    public int getEvent() {
        return event;
    }

    public String getPluginName() {
        return pluginName;
    }

    public boolean isCheckPlugin() {
        return checkPlugin;
    }

    public void setCheckPlugin(boolean checkPlugin) {
        this.checkPlugin = checkPlugin;
    }

    @Override
    public String toString() {
        return "PluginStatusCheck{" +
                "index=" + index +
                ", event=" + event +
                ", pluginName='" + pluginName + '\'' +
                ", checkPlugin=" + checkPlugin +
                '}';
    }
}
