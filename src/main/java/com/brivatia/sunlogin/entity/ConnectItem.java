/*
 * Mutable record of one connection entry: a plugin string, the releasing IP and time as strings,
 * and an index. Whether the entry is shown is decided by matching the plugin string through
 * PluginName.
 */
package com.brivatia.sunlogin.entity;

public class ConnectItem {
    private String plugin;
    private String releaseIP;
    private String releaseTime;
    private int index;


    /**
     * Uses the PluginName.equals(String) overload, so only a plugin of exactly "screenshots" hides
     * the item; any other value, including null, shows it.
     */
    public boolean isShow() {
        return !PluginName.PLUGIN_SCREENSHOT.equals(plugin);
    }

    @Override
    public String toString() {
        // Only plugin and index are printed; the IP and time are left out.
        return "ConnectItem{" +
                "plugin='" + plugin + '\'' +
                ", index=" + index +
                '}';
    }

    /**
     * Returns the same field as getReleaseIP.
     */
    public String getConnectIP() {
        return releaseIP;
    }

    public int getIndex() {
        return index;
    }

    public String getPlugin() {
        return plugin;
    }

    public String getReleaseIP() {
        return releaseIP;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    public void setReleaseIP(String releaseIP) {
        this.releaseIP = releaseIP;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }
}
