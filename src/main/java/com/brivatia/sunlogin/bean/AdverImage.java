/*
 * Carries one advertisement entry: a numeric id, title, link and media strings, creation and
 * expiry time strings, a boolean flag and seven long timing values. The class only stores values.
 * It never validates or converts anything, so each getter returns what the matching setter or a
 * deserializer last stored. Unset fields keep the Java defaults null, 0 and false.
 */
package com.brivatia.sunlogin.bean;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances be written with Java object serialization; every field
 * is a primitive or a String, so no field blocks that.
 */
public class AdverImage implements Serializable {

    private int advertisementid;
    private String title;
    private String url;
    private String mediaUrl;
    private String mediaType;
    /**
     * Both time values stay raw strings with no parsing or format check here, so any caller
     * comparing them must convert them itself.
     */
    private String createtime;
    private String expiretime;
    /**
     * Only stored and returned; nothing in this class reads it or the time_ fields below.
     */
    private boolean parseTiming;
    /**
     * Seven long values whose unit this class does not fix; each stays 0 until its setter is
     * called.
     */
    private long time_one;
    private long time_two;
    private long time_three;
    private long time_four;
    private long time_five;
    private long time_six;
    private long time_sever;

    /**
     * Prints every field in declaration order, including all seven timing values.
     */
    @Override
    public String toString() {
        return "AdverImage{" +
                "advertisementid=" + advertisementid +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", mediaType='" + mediaType + '\'' +
                ", createtime='" + createtime + '\'' +
                ", expiretime='" + expiretime + '\'' +
                ", parseTiming=" + parseTiming +
                ", time_one=" + time_one +
                ", time_two=" + time_two +
                ", time_three=" + time_three +
                ", time_four=" + time_four +
                ", time_five=" + time_five +
                ", time_six=" + time_six +
                ", time_sever=" + time_sever +
                '}';
    }

    public int getAdvertisementid() {
        return advertisementid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getExpiretime() {
        return expiretime;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public long getTime_five() {
        return time_five;
    }

    public long getTime_four() {
        return time_four;
    }

    public long getTime_one() {
        return time_one;
    }

    public long getTime_sever() {
        return time_sever;
    }

    public long getTime_six() {
        return time_six;
    }

    public long getTime_three() {
        return time_three;
    }

    public long getTime_two() {
        return time_two;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The boolean getter uses the is prefix rather than get, so bean-style property access sees it
     * as parseTiming.
     */
    public boolean isParseTiming() {
        return parseTiming;
    }

    public void setAdvertisementid(int advertisementid) {
        this.advertisementid = advertisementid;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setExpiretime(String expiretime) {
        this.expiretime = expiretime;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setParseTiming(boolean parseTiming) {
        this.parseTiming = parseTiming;
    }

    public void setTime_five(long time_five) {
        this.time_five = time_five;
    }

    public void setTime_four(long time_four) {
        this.time_four = time_four;
    }

    public void setTime_one(long time_one) {
        this.time_one = time_one;
    }

    public void setTime_sever(long time_sever) {
        this.time_sever = time_sever;
    }

    public void setTime_six(long time_six) {
        this.time_six = time_six;
    }

    public void setTime_three(long time_three) {
        this.time_three = time_three;
    }

    public void setTime_two(long time_two) {
        this.time_two = time_two;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
