package com.brivatia.sunlogin.util;

import java.util.HashMap;

public class AccountSecurityCacheUtils {


    private static HashMap<String,Boolean> mCacheData;

    public static void setRequestAccountSecurity(String sn,boolean flag){
        if (mCacheData == null){
            mCacheData = new HashMap<>();
        }
        mCacheData.put(sn,flag);
    }

    public static boolean isRequestAccountSecurity(String sn){
        if (mCacheData != null && mCacheData.get(sn) != null){
            return Boolean.TRUE.equals(mCacheData.get(sn));
        }
        return false;
    }

    public static void clearCacheData(){
        if (mCacheData != null){
            mCacheData.clear();
        }
        mCacheData = null;
    }

}
