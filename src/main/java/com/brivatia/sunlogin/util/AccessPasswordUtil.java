package com.brivatia.sunlogin.util;

import android.content.Context;
import android.text.TextUtils;

import com.brivatia.sunlogin.jni.DESUtils;
import com.brivatia.sunlogin.jni.RemoteClientJNI;

/**
 * 在线状态自定义、修改验证码
 */
public class AccessPasswordUtil {
    public static final String ACCESS_PASSWORD = "access_password";//访问密码
    public static final String SAFE_VERIFY_CODE ="SAFE_ACCESS_PASSWORD";
    /**
     * 获取本地保存（显示）的密码
     *
     * @param context
     * @return
     */
    public static String getCustomPassword(Context context) {
        return SPUtils.getString(SAFE_VERIFY_CODE, "", context);
    }

    public static void removeCustomPassword(Context context){
        SPUtils.remove(SAFE_VERIFY_CODE,context);
    }
    /**
     * 密码持久化
     * @param pass
     * @param context
     */
    public static void putPassword(String pass, Context context){
        SPUtils.putString(SAFE_VERIFY_CODE, pass, context);
    }

    /**
     * 获取已委托远程服务器保存（使用）的密码
     *
     * @param context
     * @return
     */
    public static String getPassword(Context context) {
        return SPUtils.getString(ACCESS_PASSWORD, "", context);
    }

    public static void removePassword(Context context) {
        SPUtils.remove(ACCESS_PASSWORD, context);
    }

    /**
     * 自定义和修改密碼，应在该方法中
     */
    public static void setPassword(String password, Context context, RemoteClientJNI remoteClientJNI) {
        if (!TextUtils.isEmpty(password)) {
            remoteClientJNI.setAccessPassword(password);
            putPassword(password, context);
        }
    }

    /**
     * 重置密码
     */
    public static void resetPassword(Context context) {
        String accessCode = RemoteClientJNI.getIniAccessPassword();//获取ini中保存的密码
        RemoteClientJNI remoteClientJNI = RemoteClientJNI.getInstance();
        String customPassword = getPassword(context);
        if(!TextUtils.isEmpty(customPassword) ||!TextUtils.isEmpty(accessCode)){
            removePassword(context);//删除本地保存的密码
            remoteClientJNI.removeInitAccessPassword();//删除ini中保存的密码
            String savePassword ="";
            if(!TextUtils.isEmpty(customPassword)){
                savePassword = customPassword;
            }else{
                savePassword = accessCode;
            }
            remoteClientJNI.setFastCodePassword(savePassword);//设置验证码密码
            setPassword(DESUtils.getInstance().encryptDES(savePassword), context, remoteClientJNI);
        }
    }
}
