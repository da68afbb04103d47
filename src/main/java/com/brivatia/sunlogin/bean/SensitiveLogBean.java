/*
 * Stores one log entry built from a cc_ group, an rc_ group, app_name, install_package, two type
 * ids, create_time and sid, each written through its setter and read back unchanged. Nothing is
 * computed or checked here, and no method needs another to run first. Fields may therefore be set
 * in any order or left at their defaults.
 */
package com.brivatia.sunlogin.bean;

public class SensitiveLogBean {

    /**
     * The id fields are int, so each value must lie within the int range, and only create_time is
     * long. Unset numbers read as 0 and unset strings read as null.
     */
    private int cc_user_id;
    private String cc_client_id;
    private int rc_user_id;
    private int rc_remote_id;
    private String rc_fastcode;
    private String app_name;
    private String install_package;
    /**
     * type_id and cc_type_id are independent ints, so setting one leaves the other untouched.
     */
    private int type_id;
    private long create_time;
    private int cc_type_id;
    private String sid;

    /**
     * The only constructor takes no arguments, so callers fill the object afterwards through the
     * setters.
     */
    public SensitiveLogBean() {
        super();
    }

    @Override
    public String toString() {
        return "SensitiveLogBean{" +
                "cc_user_id=" + cc_user_id +
                ", cc_client_id='" + cc_client_id + '\'' +
                ", rc_user_id=" + rc_user_id +
                ", rc_remote_id=" + rc_remote_id +
                ", rc_fastcode='" + rc_fastcode + '\'' +
                ", app_name='" + app_name + '\'' +
                ", install_package='" + install_package + '\'' +
                ", type_id=" + type_id +
                ", create_time=" + create_time +
                ", cc_type_id=" + cc_type_id +
                ", sid='" + sid + '\'' +
                '}';
    }

    public String getApp_name() {
        return app_name;
    }

    public String getCc_client_id() {
        return cc_client_id;
    }

    public int getCc_type_id() {
        return cc_type_id;
    }

    public int getCc_user_id() {
        return cc_user_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getInstall_package() {
        return install_package;
    }

    public String getRc_fastcode() {
        return rc_fastcode;
    }

    public int getRc_remote_id() {
        return rc_remote_id;
    }

    public int getRc_user_id() {
        return rc_user_id;
    }

    public String getSid() {
        return sid;
    }

    public int getType_id() {
        return type_id;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setCc_client_id(String cc_client_id) {
        this.cc_client_id = cc_client_id;
    }

    public void setCc_type_id(int cc_type_id) {
        this.cc_type_id = cc_type_id;
    }

    public void setCc_user_id(int cc_user_id) {
        this.cc_user_id = cc_user_id;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setInstall_package(String install_package) {
        this.install_package = install_package;
    }

    public void setRc_fastcode(String rc_fastcode) {
        this.rc_fastcode = rc_fastcode;
    }

    public void setRc_remote_id(int rc_remote_id) {
        this.rc_remote_id = rc_remote_id;
    }

    public void setRc_user_id(int rc_user_id) {
        this.rc_user_id = rc_user_id;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }
}
