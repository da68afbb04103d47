/*
 * Enumerates plugin kinds, each tied to a string name. equals(String) compares that name against a
 * raw string, as ConnectItem.isShow does.
 */
package com.brivatia.sunlogin.entity;

public enum PluginName {
    PLUGIN_UNKNOWN("Unknown"),
    PLUGIN_DESKTOP("desktop"),
    PLUGIN_FILE("file"),
    PLUGIN_CAMERA("newcamera"),
    PLUGIN_SOUNDV1("soundv1"),
    PLUGIN_SOUND("sound"),
    PLUGIN_SCREENSHOT("screenshots"),
    PLUGIN_LOCAL_RPA("rpa");
    private final String name;

    PluginName(String name) {
        this.name = name;
    }


    /**
     * This overloads Object.equals and is picked when the argument's static type is String. It is
     * an exact, case-sensitive match, and null gives false.
     */
    public boolean equals(String pluginName) {

        return name.equals(pluginName);
    }

    public String getName() {
        return name;
    }
}
