/*
 * Holds one application entry as three strings: a name, an icon string and a package. The fields
 * are snake_case while the accessors are camelCase, so binding by field name uses app_name and
 * install_package. toString labels the output CloudAppInfoItem.
 */
package com.brivatia.sunlogin.bean;

public class CloudAppInfoBean {

    private String app_name;
    private String icon;
    private String install_package;

    @Override
    public String toString() {
        return "CloudAppInfoItem{" +
                "app_name='" + app_name + '\'' +
                ", install_package='" + install_package + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }

    public String getAppName() {
        return app_name;
    }

    public String getIcon() {
        return icon;
    }

    public String getInstallPackage() {
        return install_package;
    }

    public void setAppName(String app_name) {
        this.app_name = app_name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInstallPackage(String install_package) {
        this.install_package = install_package;
    }
}
