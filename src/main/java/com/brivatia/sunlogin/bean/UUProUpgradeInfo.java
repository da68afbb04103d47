/*
 * Carries an upgrade-check result (a code, three flags, a download URL, a description and a
 * version) and can pass it between Android components as a Parcel. writeToParcel flattens the
 * fields, and CREATOR rebuilds an object by handing the Parcel to the protected constructor. That
 * constructor must read the fields back in the same order they were written.
 */
package com.brivatia.sunlogin.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UUProUpgradeInfo implements Parcelable {

    private int code;
    private boolean isSuccess;
    private boolean isUpgrade;
    private boolean isForce;
    private String downloadUrl;
    private String description;
    private String version;

    public UUProUpgradeInfo() {
    }

    /**
     * Reads an int, three bytes and three strings in exactly the order writeToParcel writes them.
     * Reordering either side shifts every later read and yields wrong values. A byte of 1 becomes
     * true and 0 becomes false.
     */
    protected UUProUpgradeInfo(Parcel in) {
        code = in.readInt();
        isSuccess = in.readByte() != 0;
        isUpgrade = in.readByte() != 0;
        isForce = in.readByte() != 0;
        downloadUrl = in.readString();
        description = in.readString();
        version = in.readString();
    }

    /**
     * Android looks up this static field to rebuild instances and arrays when unparcelling.
     * newArray returns an array whose slots are all null.
     */
    public static final Creator<UUProUpgradeInfo> CREATOR = new Creator<UUProUpgradeInfo>() {
        @Override
        public UUProUpgradeInfo createFromParcel(Parcel in) {
            return new UUProUpgradeInfo(in);
        }

        @Override
        public UUProUpgradeInfo[] newArray(int size) {
            return new UUProUpgradeInfo[size];
        }
    };

    @Override
    public String toString() {
        return "UUProUpgradeInfo{" +
                "code=" + code +
                ", isSuccess=" + isSuccess +
                ", isUpgrade=" + isUpgrade +
                ", isForce=" + isForce +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", description='" + description + '\'' +
                ", version='" + version + '\'' +
                '}';
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getVersion() {
        return version;
    }

    public boolean isForce() {
        return isForce;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public boolean isUpgrade() {
        return isUpgrade;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setUpgrade(boolean upgrade) {
        isUpgrade = upgrade;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeByte((byte) (isSuccess ? 1 : 0));
        dest.writeByte((byte) (isUpgrade ? 1 : 0));
        dest.writeByte((byte) (isForce ? 1 : 0));
        dest.writeString(downloadUrl);
        dest.writeString(description);
        dest.writeString(version);
    }
}
