/*
 * Holds process-wide mutable settings for a privatized deployment: a flag, a scheme choice, an SSL
 * flag and a domain. replacedApi reads the flag, the scheme and the domain to decide whether a
 * caller's API base is kept or replaced. The setters must run before any replacedApi call whose
 * result should reflect them.
 */
package com.brivatia.sunlogin.util;

public class PrivatizationApiUtils {
    private static final String TEST_API = "api.vendor.example";
    private static final String HUA_ZHU_API = "client-api.customer.example";

    private static boolean isPrivatization = false;
    private static boolean IS_HTTP = true;
    private static boolean isSSL = false;
    private static String PRIVATIZATION_API_DOMAIN = HUA_ZHU_API;

    /**
     * 替换私有化的API，如果不支持https，直接用的http
     */
    public static String replacedApi(String api) {
        return isPrivatizationBuild() ? (IS_HTTP ? "http://" : "https://") + getPrivatizationDomain() : api;
    }

    public static String getPrivatizationDomain() {
        return PRIVATIZATION_API_DOMAIN;
    }

    public static boolean isHttp() {
        return IS_HTTP;
    }

    /**
     * 是否是私有化包
     *
     * @return true：是私有化包，false: 不是私有化包
     */
    public static boolean isPrivatizationBuild() {
        return isPrivatization;
    }

    public static boolean isSSL() {
        return isSSL;
    }

    public static void setHttp(boolean isHttp) {
        IS_HTTP = isHttp;
    }

    public static void setPrivatizationBuild(boolean privatizationBuild) {
        isPrivatization = privatizationBuild;
    }

    public static void setPrivatizationDomain(String domain) {
        PRIVATIZATION_API_DOMAIN = domain;
    }

    public static void setSSL(boolean ssl) {
        isSSL = ssl;
    }
}
