package com.brivatia.sunlogin.entity;

/**
 * The logged-in host as the app knows it (built by ConfigUtils.getHostInfo from the stored
 * config, or by RemoteClientManager from the engine). Every field is text and starts empty, never
 * null, unless a setter is given null.
 */
public class HostInfo {

    /**
     * 账号id
     */
    private String userid = "";
    /**
     * license 帐号
     */
    private String userName = "";
    /**
     * license 密码
     */
    private String password = "";
    /**
     * 识别码 (sunlogin code / key code)
     */
    private String code = "";
    /**
     * 快速连接码
     */
    private String fastcode = "";
    /**
     * 主机名
     */
    private String hostName = "";
    /**
     * 主机描述
     */
    private String hostDesc = "";
    /**
     * 远程id
     */
    private String remoteId = "";
    /**
     * 登录帐号
     */
    private String account = "";
    /**
     * 昵称
     */
    private String nick = "";
    /**
     * 服务等级
     */
    private String serviceLevel = "";
    /**
     * 服务名称
     */
    private String serviceName = "";
    /**
     * 服务图标地址
     */
    private String serviceIcon = "";
    /**
     * 服务到期日期
     */
    private String expireDate = "";
    /**
     * 服务到期时间戳
     */
    private String expiredate_timestamp = "";
    /**
     * 续费地址
     */
    private String renewUrl = "";
    /**
     * slapi 服务器地址
     */
    private String slapi = "";

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFastcode() {
        return fastcode;
    }

    public void setFastcode(String fastcode) {
        this.fastcode = fastcode;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostDesc() {
        return hostDesc;
    }

    public void setHostDesc(String hostDesc) {
        this.hostDesc = hostDesc;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getServiceLevel() {
        return serviceLevel;
    }

    public void setServiceLevel(String serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceIcon() {
        return serviceIcon;
    }

    public void setServiceIcon(String serviceIcon) {
        this.serviceIcon = serviceIcon;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getExpiredate_timestamp() {
        return expiredate_timestamp;
    }

    public void setExpiredate_timestamp(String expiredate_timestamp) {
        this.expiredate_timestamp = expiredate_timestamp;
    }

    public String getRenewUrl() {
        return renewUrl;
    }

    public void setRenewUrl(String renewUrl) {
        this.renewUrl = renewUrl;
    }

    public String getSlapi() {
        return slapi;
    }

    public void setSlapi(String slapi) {
        this.slapi = slapi;
    }

    /**
     * Password and code are left out, so logging this object does not log them.
     */
    @Override
    public String toString() {
        return "HostInfo{" +
                "remoteId='" + remoteId + '\'' +
                ", hostName='" + hostName + '\'' +
                ", account='" + account + '\'' +
                ", serviceLevel='" + serviceLevel + '\'' +
                '}';
    }
}
