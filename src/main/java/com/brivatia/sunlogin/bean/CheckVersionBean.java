package com.brivatia.sunlogin.bean;

/**
 * Result of the client version check (see VersionUpgradeManager.parseVersionUpdate). Unset
 * strings stay null and both flags stay false.
 */
public class CheckVersionBean {

    /**
     * 是否强制升级
     */
    private boolean force;
    /**
     * 是否有新版本
     */
    private boolean upgrade;
    /**
     * 新版本号
     */
    private String versionno;
    private String downloadUrl;
    /**
     * 更新日志
     */
    private String logs;

    public boolean isForce() {
        return force;
    }

    /**
     * Setter in the form the parser calls it.
     */
    public void isForce(boolean force) {
        this.force = force;
    }

    public boolean isUpgrade() {
        return upgrade;
    }

    public void isUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }

    public String getVersionno() {
        return versionno;
    }

    public void setVersionno(String versionno) {
        this.versionno = versionno;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getLogs() {
        return logs;
    }

    public void setLogs(String logs) {
        this.logs = logs;
    }

    @Override
    public String toString() {
        return "CheckVersionBean{" +
                "force=" + force +
                ", upgrade=" + upgrade +
                ", versionno='" + versionno + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}
