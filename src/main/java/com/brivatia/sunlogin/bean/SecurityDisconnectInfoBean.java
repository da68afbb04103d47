/*
 * Holds one record whose fields pair a cc_ group with an rc_ group, plus sid, record_id and
 * cut_time, each set one at a time and read back unchanged. The class only stores and prints
 * values: each setter assigns its field and each getter returns it, with no validation, call order
 * or shared state. Accessor names keep the underscores of the fields, as in getCc_account, so any
 * code that maps these beans by accessor or field name depends on those exact spellings.
 */
package com.brivatia.sunlogin.bean;

public class SecurityDisconnectInfoBean {

    private String sid;
    /**
     * record_id, cut_time and cc_userid are long while remote_id is int, so only the first three
     * can hold values beyond the int range. Numeric fields left unset read as 0.
     */
    private long record_id;
    private String cc_type;
    private long cut_time;
    private String cc_client_id;
    private long cc_userid;
    private String cc_account;
    private String cc_pc_name;
    private String cc_version;
    private int remote_id;
    private String rc_client_id;
    private String rc_pc_name;
    private String rc_fastcode;

    /**
     * This no-argument constructor is the only one, so an instance starts with null strings and
     * zero numbers until its setters are called.
     */
    public SecurityDisconnectInfoBean() {
        super();
    }

    @Override
    public String toString() {
        return "SecurityDisconnectInfoBean{" +
                "sid='" + sid + '\'' +
                ", record_id=" + record_id +
                ", cc_type='" + cc_type + '\'' +
                ", cut_time=" + cut_time +
                ", cc_client_id='" + cc_client_id + '\'' +
                ", cc_userid=" + cc_userid +
                ", cc_account='" + cc_account + '\'' +
                ", cc_pc_name='" + cc_pc_name + '\'' +
                ", cc_version='" + cc_version + '\'' +
                ", remote_id=" + remote_id +
                ", rc_client_id='" + rc_client_id + '\'' +
                ", rc_pc_name='" + rc_pc_name + '\'' +
                ", rc_fastcode='" + rc_fastcode + '\'' +
                '}';
    }

    public String getCc_account() {
        return cc_account;
    }

    public String getCc_client_id() {
        return cc_client_id;
    }

    public String getCc_pc_name() {
        return cc_pc_name;
    }

    public String getCc_type() {
        return cc_type;
    }

    public long getCc_userid() {
        return cc_userid;
    }

    public String getCc_version() {
        return cc_version;
    }

    public long getCut_time() {
        return cut_time;
    }

    public String getRc_client_id() {
        return rc_client_id;
    }

    public String getRc_fastcode() {
        return rc_fastcode;
    }

    public String getRc_pc_name() {
        return rc_pc_name;
    }

    public long getRecord_id() {
        return record_id;
    }

    public int getRemote_id() {
        return remote_id;
    }

    public String getSid() {
        return sid;
    }

    public void setCc_account(String cc_account) {
        this.cc_account = cc_account;
    }

    public void setCc_client_id(String cc_client_id) {
        this.cc_client_id = cc_client_id;
    }

    public void setCc_pc_name(String cc_pc_name) {
        this.cc_pc_name = cc_pc_name;
    }

    public void setCc_type(String cc_type) {
        this.cc_type = cc_type;
    }

    public void setCc_userid(long cc_userid) {
        this.cc_userid = cc_userid;
    }

    public void setCc_version(String cc_version) {
        this.cc_version = cc_version;
    }

    public void setCut_time(long cut_time) {
        this.cut_time = cut_time;
    }

    public void setRc_client_id(String rc_client_id) {
        this.rc_client_id = rc_client_id;
    }

    public void setRc_fastcode(String rc_fastcode) {
        this.rc_fastcode = rc_fastcode;
    }

    public void setRc_pc_name(String rc_pc_name) {
        this.rc_pc_name = rc_pc_name;
    }

    public void setRecord_id(long record_id) {
        this.record_id = record_id;
    }

    public void setRemote_id(int remote_id) {
        this.remote_id = remote_id;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
