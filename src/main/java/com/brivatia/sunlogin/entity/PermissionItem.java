/*
 * Immutable pairing of a permission string with its description. Both are set only in the
 * constructor and read through two getters.
 */
package com.brivatia.sunlogin.entity;

public class PermissionItem {

    /**
     * No setters exist, so neither value can change after construction; either may be null.
     */
    private String permission;
    private String permissionDes;

    public PermissionItem(String permission, String permissionDes) {
        this.permission = permission;
        this.permissionDes = permissionDes;
    }

    public String getPermission() {
        return permission;
    }

    public String getPermissionDes() {
        return permissionDes;
    }


    @Override
    public String toString() {
        return "PermissionItem{" +
                ", permission='" + permission + '\'' +
                ", permissionDes='" + permissionDes + '\'' +
                '}';
    }
}
