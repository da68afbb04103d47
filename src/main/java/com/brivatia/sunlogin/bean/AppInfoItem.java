/*
 * Describes one application for display: a name, a package identifier, an icon Drawable and a
 * selected flag that setSelect toggles. toString leaves out the icon and labels the output AppInfo
 * rather than the class name.
 */
package com.brivatia.sunlogin.bean;

import android.graphics.drawable.Drawable;

public class AppInfoItem {

    private String app_name;
    private String install_package;
    private Drawable iconDrawable;
    private boolean isSelect;

    @Override
    public String toString() {
        return "AppInfo{" +
                "app_name='" + app_name + '\'' +
                ", install_package='" + install_package + '\'' +
                ", isSelect=" + isSelect +
                '}';
    }

    public String getAppName() {
        return app_name;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public String getInstallPackage() {
        return install_package;
    }

    /**
     * Selection state is false until setSelect is called.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setAppName(String app_name) {
        this.app_name = app_name;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public void setInstallPackage(String install_package) {
        this.install_package = install_package;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
