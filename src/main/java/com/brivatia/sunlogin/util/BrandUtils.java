package com.brivatia.sunlogin.util;

import android.os.Build;
import android.text.TextUtils;

import com.brivatia.sunlogin.util.db.CollectionsSqlClient;

public class BrandUtils {
    private static String brand;

    public static String BRAND(){
        if(brand==null){
            brand = Build.BRAND != null ? Build.BRAND :"";
            CollectionsSqlClient.getInstance().collectUserBrand(brand);
        }
        return brand;
    }

    public static boolean isHuaWei(){

        if(TextUtils.isEmpty(BRAND())) {
            return false;
        } else {
            return BRAND().toLowerCase().equals("huawei")||BRAND().toLowerCase().equals("honor");
        }
    }

    private static boolean isXiaomi(){
        return !TextUtils.isEmpty(BRAND()) && BRAND().toLowerCase().equals("xiaomi");
    }

    private static boolean isRedmi(){
        return !TextUtils.isEmpty(BRAND()) && BRAND().toLowerCase().equals("redmi");
    }
    public static boolean isOPPO() {
        return !TextUtils.isEmpty(BRAND()) && BRAND().toLowerCase().equals("oppo");
    }

    public static boolean isVIVO() {
        return !TextUtils.isEmpty(BRAND()) && BRAND().toLowerCase().equals("vivo");
    }

    public static boolean isMeizu() {
        return !TextUtils.isEmpty(BRAND()) && BRAND().toLowerCase().equals("meizu");
    }

    public static boolean isSamsung() {
        return !TextUtils.isEmpty(BRAND()) && BRAND().toLowerCase().equals("samsung");
    }

    public static boolean isLeTV() {
        return !TextUtils.isEmpty(BRAND()) && BRAND().toLowerCase().equals("letv");
    }

    public static boolean isSmartisan() {
        return !TextUtils.isEmpty(BRAND()) && BRAND().toLowerCase().equals("smartisan");
    }

    public static boolean isXiaomiBrand(){
        return isXiaomi() || isRedmi();
    }

    private static final String REDMI_K50 = "rubens";
    public static boolean isRedMiK50(){
        return isRedmi() && isK50();
    }

    private static boolean isK50(){
        return  TextUtils.equals(Build.DEVICE,REDMI_K50);
    }
}
