/*
 * Reads host and account settings from the SPUtils store, using the application context from
 * ContextHolder, and fills a HostInfo with them. ContextHolder.initContext must have run before
 * any of these reads. The sunlogincode value has a backup copy under SUNLOGIN_CODE, which restores
 * it when the main key is empty.
 */
package com.brivatia.sunlogin.util;

import android.text.TextUtils;

import com.brivatia.sunlogin.entity.HostInfo;

public class ConfigUtils {

    public static HostInfo getHostInfo() {
        HostInfo hostInfo = new HostInfo();
        String license = getConfig("license");
        String licensePwd = getConfig("licensepwd");
        String sunloginCode = getConfig("sunlogincode");
        String fastCode = getConfig("fastcode");
        String hostName = getConfig("hostname");
        String hostDesc = getConfig("hostdesc");
        String remoteId = getConfig("remoteid");
        String serviceLevel = getConfig("sysserviceid");
        String expireDate = getConfig("expires");
        String slapi = getConfig("slapiserver");
        String account = getConfig("account");
        String serviceName = getConfig("levelname");
        String serviceIcon = getConfig("new_service_icon");
        String nick = getConfig("nick");
        String renewUrl= getConfig("renewurl");
        String userId = getConfig("userid");
        String expiredDate_timestamp = getConfig("expiredate_timestamp");
        // A stored description of "default" is shown as an empty description.
        if (hostDesc.equals("default")) {
            hostDesc = "";
        }
        // A non-empty code refreshes the SUNLOGIN_CODE backup. An empty one is restored from the
        // backup and written back under sunlogincode, so the next direct read finds it too.
        if(!TextUtils.isEmpty(sunloginCode)){
            SPUtils.putString("SUNLOGIN_CODE",sunloginCode,ContextHolder.getContext());
        }else{
            sunloginCode = SPUtils.getString("SUNLOGIN_CODE","",ContextHolder.getContext());
            setConfig("sunlogincode",sunloginCode);
        }
        hostInfo.setUserid(userId);
        hostInfo.setExpiredate_timestamp(expiredDate_timestamp);
        hostInfo.setNick(nick);
        hostInfo.setRenewUrl(renewUrl);
        hostInfo.setServiceIcon(serviceIcon);
        hostInfo.setUserName(license);
        hostInfo.setPassword(licensePwd);
        hostInfo.setCode(sunloginCode);
        hostInfo.setFastcode(fastCode);
        hostInfo.setHostName(hostName);
        hostInfo.setHostDesc(hostDesc);
        hostInfo.setRemoteId(remoteId);
        hostInfo.setServiceLevel(serviceLevel);
        hostInfo.setServiceName(serviceName);
        hostInfo.setExpireDate(expireDate);
        hostInfo.setSlapi(slapi);
        hostInfo.setAccount(account);

        return hostInfo;
    }

    public  static String getAccount(){
        return getConfig("account");
    }
    public  static String getUserId(){
        return getConfig("userid");
    }

    public static String getHostName() {
        return getConfig("hostname");
    }

    public static String getReConnectTime() {
        return getConfig("retryinterval");
    }


    /**
     * Every getter in this class reads through here, passing "" to SPUtils as the default for a
     * missing key.
     */
    public static String getConfig(String key) {
        return SPUtils.getString(key,"",ContextHolder.getContext());
    }

    public static void setConfig(String key, String value) {
        SPUtils.putString(key,value,ContextHolder.getContext());
    }

}
