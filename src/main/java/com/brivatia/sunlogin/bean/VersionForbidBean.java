package com.brivatia.sunlogin.bean;

import java.io.Serializable;

/**
 * One version-forbid notice from the server (see VersionForbidManager.parseVersionForbid): its
 * type (-1 when missing), the dialog texts and link, its time window both as text and as epoch
 * timestamps, the reminder interval in days, and whether an upgrade is offered. Serializable so
 * screens can pass it in a Bundle under "key_forbid_info".
 */
public class VersionForbidBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type = -1;
    private String title;
    private String content;
    private String link;
    private String linkname;
    private String starttime;
    private String endtime;
    private String intervalday;
    private boolean upgrade;
    private String startTimeStamp;
    private String endTimeStamp;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkname() {
        return linkname;
    }

    public void setLinkname(String linkname) {
        this.linkname = linkname;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getIntervalday() {
        return intervalday;
    }

    public void setIntervalday(String intervalday) {
        this.intervalday = intervalday;
    }

    public boolean isupgrade() {
        return upgrade;
    }

    /**
     * Setter in the form the parser calls it.
     */
    public void isupgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }

    public String getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(String startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public String getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(String endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    @Override
    public String toString() {
        return "VersionForbidBean{" +
                "type=" + type +
                ", title='" + title + '\'' +
                ", starttime='" + starttime + '\'' +
                ", endtime='" + endtime + '\'' +
                ", intervalday='" + intervalday + '\'' +
                ", upgrade=" + upgrade +
                ", startTimeStamp='" + startTimeStamp + '\'' +
                ", endTimeStamp='" + endTimeStamp + '\'' +
                '}';
    }
}
