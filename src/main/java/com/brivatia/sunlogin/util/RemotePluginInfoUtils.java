/*
 * Keeps per-connection details of remote sessions in a lazily created singleton. Details are first
 * stored as pending entries, keyed by session key through addAccountInfo or by fast code through
 * putRemoteSessionInfoFastCode. putAccountWithPeerName later moves one of them under an integer
 * index, finding it through the native plugin session of that index. The getters read by index and
 * return a fixed default when nothing is stored for it.
 */
package com.brivatia.sunlogin.util;

import android.text.TextUtils;

import com.brivatia.sunlogin.bean.RemoteSessionInfo;
import com.brivatia.sunlogin.jni.RemoteClientJNI;

import java.util.HashMap;
import java.util.Map;

public class RemotePluginInfoUtils {
    /**
     * volatile lets the double-checked creation in getInstance hand other threads a fully built
     * object.
     */
    private static volatile RemotePluginInfoUtils instance = null;
    private RemotePluginInfoUtils() {
    }
    /**
     * Entries bound to an index; the two maps below hold entries not yet bound, and an entry
     * leaves them once it is bound.
     */
    private final Map<Integer,RemoteSessionInfo> indexInfo = new HashMap<>();
    private final Map<String,RemoteSessionInfo> sessionInfo = new HashMap<>();
    private final Map<String,RemoteSessionInfo> sessionInfoFastCode = new HashMap<>();
    public static RemotePluginInfoUtils getInstance() {
        if (instance == null) {
            synchronized (RemotePluginInfoUtils.class) {
                if (instance == null) {
                    instance = new RemotePluginInfoUtils();
                }
            }
        }
        return instance;
    }

    public void putRemoteSessionInfoFastCode(String fastCode, RemoteSessionInfo remoteSessionInfo){
        if(sessionInfoFastCode != null){
            sessionInfoFastCode.put(fastCode,remoteSessionInfo);
        }
    }
    /**
     * Tries the native session for the index first and falls back to the fast code only when that
     * session is empty or not pending. The matched entry is removed from its pending map, so each
     * pending entry can be bound once. With no match nothing changes and any earlier entry for the
     * index stays.
     */
    public void putAccountWithPeerName(int index,String fastCode){
        String session = getPluginSession(index);
        if(!TextUtils.isEmpty(session) && sessionInfo.containsKey(session)){
            indexInfo.put(index,sessionInfo.remove(session));
        }else if(!TextUtils.isEmpty(fastCode) && sessionInfoFastCode.containsKey(fastCode)){
            indexInfo.put(index,sessionInfoFastCode.remove(fastCode));
        }
    }

    public void removeAccountPeerInfo(int index) {
        indexInfo.remove(index);
    }

    /**
     * A second call with the same session key replaces the earlier pending entry; the constructor
     * receives the values as key, usedId, sid, peerName, platform, logintype.
     */
    public void addAccountInfo(String sessionKey, String peerName, String sid, String usedId, String platform, int logintype) {
        sessionInfo.put(sessionKey,new RemoteSessionInfo(sessionKey,usedId,sid,peerName,platform,logintype));
    }

    /**
     * Writes the flag into the stored entry only; an index with no entry is ignored.
     */
    public void saveControlInfo(int index, boolean controlInfo){
        RemoteSessionInfo remoteSessionInfo = indexInfo.get(index);
        if(remoteSessionInfo != null){
            remoteSessionInfo.isControl(controlInfo);
            indexInfo.put(index, remoteSessionInfo);
        }
    }

    /**
     * Prefers the stored peer name and returns the caller's peerName when there is no entry or the
     * stored name is empty.
     */
    public String getControlPeerName(int index,String peerName) {
        if(indexInfo != null){
            RemoteSessionInfo remoteSessionInfo = indexInfo.get(index);
            if(remoteSessionInfo != null && !TextUtils.isEmpty(remoteSessionInfo.peerName)){
               return remoteSessionInfo.peerName;
            }
        }
        return peerName;
    }

    public String getControlSid(int index) {
        if(indexInfo != null){
            RemoteSessionInfo remoteSessionInfo = indexInfo.get(index);
            if(remoteSessionInfo != null && !TextUtils.isEmpty(remoteSessionInfo.sid)){
                return remoteSessionInfo.sid;
            }
        }
        return "";
    }

    /**
     * Unlike the sid and platform getters, this returns the stored userId as it is, even when
     * empty; "" comes back only when no entry exists.
     */
    public String getControlUserId(int index) {
        if(indexInfo != null){
            RemoteSessionInfo remoteSessionInfo = indexInfo.get(index);
            if(remoteSessionInfo != null){
                return remoteSessionInfo.userId;
            }
        }
        return "";
    }

    public String getControlPlatformInfo(int index) {
        if(indexInfo != null){
            RemoteSessionInfo remoteSessionInfo = indexInfo.get(index);
            if(remoteSessionInfo != null && !TextUtils.isEmpty(remoteSessionInfo.platform)){
                return remoteSessionInfo.platform;
            }
        }
        return "";
    }

    public RemoteSessionInfo getSessionInfo(int index) {
        return indexInfo != null ? indexInfo.get(index) : null;
    }

    /**
     * With no entry for the index this reports true.
     */
    public boolean isDesktopControl(int index) {
        if(indexInfo != null){
            RemoteSessionInfo remoteSessionInfo = indexInfo.get(index);
            if(remoteSessionInfo != null){
                return remoteSessionInfo.isControl;
            }
        }
        return true;
    }

    /**
     * Reads the session key for the index from the native layer; putAccountWithPeerName matches it
     * against keys given to addAccountInfo.
     */
    public String getPluginSession(int index) {
        return RemoteClientJNI.getInstance().getPluginSession(index);
    }

    /**
     * Returns 1 when no entry exists for the index.
     */
    public int getControlLoginType(int index) {
        if(indexInfo != null){
            RemoteSessionInfo remoteSessionInfo = indexInfo.get(index);
            if(remoteSessionInfo != null){
                return remoteSessionInfo.logintype;
            }
        }
        return 1;
    }
}
