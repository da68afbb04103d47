/*
 * Describes one remote session: its session value, the user and sid identifiers, the peer name,
 * the platform and the login type. isControl starts true and can only be changed through
 * isControl(boolean); toString leaves it out.
 */
package com.brivatia.sunlogin.bean;

public class RemoteSessionInfo {
    public String session;
    public String userId;
    public String sid;
    public String peerName;
    public String platform;
    public int logintype;
    public boolean isControl = true;

    public RemoteSessionInfo(String session, String userId, String sid, String peerName,
                             String platform, int logintype) {
        this.sid = sid;
        this.userId = userId;
        this.session = session;
        this.peerName = peerName;
        this.platform = platform;
        this.logintype = logintype;
    }
    @Override
    public String toString() {
        return "RemoteSessionInfo{" +
                "session='" + session + '\'' +
                ", userId='" + userId + '\'' +
                ", sid='" + sid + '\'' +
                ", peerName='" + peerName + '\'' +
                ", platform='" + platform + '\'' +
                ", logintype=" + logintype +
                '}';
    }
    /**
     * Setter despite its name; no getter exists, so readers use the public field.
     */
    public void isControl(boolean isControl) {
        this.isControl = isControl;
    }
}
