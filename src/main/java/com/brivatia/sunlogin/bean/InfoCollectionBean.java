/*
 * Record of one collected item of information, with public fields for its category, its type,
 * their descriptions, an account, the content, a saved time and the reason and situation of
 * collection. Each constructor fills only a subset of fields, leaving the rest at null or zero.
 */
package com.brivatia.sunlogin.bean;

public class InfoCollectionBean {
    public int category;
    public String categoryDes;
    public int infoType;
    public String infoTypeDes;
    public String account;
    public String content;
    public long timeSave;
    public String collectReason;
    public String collectSituation;

    public InfoCollectionBean() {

    }

    /**
     * Fills account, category and type, and leaves content null.
     */
    public InfoCollectionBean(String account, int category, int infoType) {
        this.account = account;
        this.category = category;
        this.infoType = infoType;
    }

    /**
     * Fills category, type and content, and leaves account null.
     */
    public InfoCollectionBean(int category, int infoType, String content) {
        this.category = category;
        this.infoType = infoType;
        this.content = content;
    }

    @Override
    public String toString() {
        return "InfoCollectionBean{" +
                "category=" + category +
                ", categoryDes='" + categoryDes + '\'' +
                ", infoType=" + infoType +
                ", infoTypeDes='" + infoTypeDes + '\'' +
                ", account='" + account + '\'' +
                ", content='" + content + '\'' +
                ", timeSave=" + timeSave +
                ", collectReason='" + collectReason + '\'' +
                ", collectSituation='" + collectSituation + '\'' +
                '}';
    }
}
