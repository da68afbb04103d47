/*
 * Holds three private error key strings for the name, serial number and power lookups.
 */
package com.brivatia.sunlogin.util.ble;

/**
 * UUPro信息获取工具类
 */

public class UUProInfoUtil {

    private static final String UUPRO_NAME_GET_ERRO = "name_get_erro";
    private static final String UUPRO_SN_GET_ERRO = "sn_get_erro";
    private static final String UUPRO_POWER_GET_ERRO = "power_get_erro";
}
