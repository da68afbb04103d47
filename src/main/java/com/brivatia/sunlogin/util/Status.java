package com.brivatia.sunlogin.util;

/**
 * 应用内和TCP链接返回状态申明
 */

public final class Status {

    // 应用内使用状态
    public static final int STATUS_OK           = 0;
    public static final int STATUS_1            = 1;
    public static final int STATUS_10           = 10;
    public static final int STATUS_11           = 11;
    public static final int STATUS_12           = 12;
    public static final int STATUS_13           = 13;
    public static final int STATUS_14           = 14;
    public static final int STATUS_15           = 15;
    public static final int STATUS_16           = 16;
    public static final int STATUS_1000         = 1000;
    public static final int STATUS_1001         = 1001;
    public static final int STATUS_1004         = 1004;
    public static final int STATUS_2001         = 2001;
    public static final int STATUS_2002         = 2002;
    public static final int STATUS_NEG_1        = -1;
    public static final int STATUS_NEG_2        = -2;
    public static final int STATUS_NEG_4        = -4;
    public static final int STATUS_NEG_5        = -5;
    public static final int STATUS_NEG_6        = -6;
    public static final int STATUS_NEG_7        = -7;
    public static final int STATUS_NEG_8        = -8;
    public static final int STATUS_NEG_9        = -9;
    public static final int STATUS_1100         = 1100;
    public static final int STATUS_1101         = 1101;
    public static final int STATUS_1102         = 1102;
    public static final int STATUS_1110         = 1110;
    public static final int STATUS_1200         = 1200;
    public static final int STATUS_1201         = 1201;
    public static final int STATUS_1202         = 1202;
    public static final int STATUS_1203         = 1203;
    public static final int STATUS_1204         = 1204;
    public static final int STATUS_1205         = 1205;
    public static final int STATUS_1206         = 1206;
    public static final int STATUS_1209         = 1209;
    public static final int STATUS_1210         = 1210;
    public static final int STATUS_1211         = 1211;
    public static final int STATUS_1212         = 1212;
    public static final int STATUS_1213         = 1213;
    public static final int STATUS_1220         = 1220;
    public static final int STATUS_1230         = 1230;
    public static final int STATUS_1300         = 1300;
    public static final int STATUS_1301         = 1301;
    public static final int STATUS_1302         = 1302;
    public static final int STATUS_1303         = 1303;
    public static final int STATUS_1611         = 1611; // 本地图形拦截环境无效
    public static final int STATUS_1612         = 1612; // 客户端环境无效
    public static final int STATUS_1613         = 1613; // 图形未开启
    public static final int STATUS_1614         = 1614; // 图形开启模式不支持
    public static final int STATUS_1641         = 1641; // 手机客户端协议版本过旧
    public static final int STATUS_1642         = 1642; // 客户端环境无效
    public static final int STATUS_1643         = 1643; // 客户端环境无效

}
