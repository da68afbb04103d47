package com.brivatia.sunlogin.bean;

/**
 * A plugin state event for the main screen: the plugin's index, its name and its state
 * (1 connected).
 */
public class PluginStatus {

    private int index;
    private int status;
    private String pluginName;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    @Override
    public String toString() {
        return "PluginStatus{" +
                "index=" + index +
                ", status=" + status +
                ", pluginName='" + pluginName + '\'' +
                '}';
    }
}
