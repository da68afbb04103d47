/*
 * Fetches customization package info as RxJava Flowables, taking a lighter path when customized
 * data is already stored locally. Without stored data, the full path optionally logs in for a
 * token and then requests the info from the server. With it, only the package's existence is
 * checked and the bean is filled from local values.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.text.TextUtils;

import com.brivatia.nohttp.throwable.ApiException;
import com.brivatia.sunlogin.bean.PackageCreateBean;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

/**
 * 管家版工具类
 */
public class PackageManagerUtils {
    private static final String PACKAGE_LOGIN_ERROR = "PACKAGE_LOGIN_ERROR";
    public static final int PACKAGE_MANAGER_LOGIN = 1010;
    public static Flowable<PackageCreateBean> getInitPackageInfo(String inviteCode, String sunloginCode,
                                                                 String sunloginPwd, String account,
                                                                 String password, Context context,
                                                                 boolean isCustomized) {
        // If either isCustomized or the stored-info check is false, the call goes through
        // getPackageInfo. Only a customized call with stored info skips the server request for the
        // key and password.
        if (!isCustomized || !LoginUtils.hasCustomizeInfo(context)) {
            return getPackageInfo(inviteCode, sunloginCode, sunloginPwd, account, password);
        }
        // The code emitted by checkPackageExist is combined with the locally stored code and the
        // custom password.
        return checkPackageExist(inviteCode)
                .map((Function<Integer, PackageCreateBean>) packageCode -> {
                    PackageCreateBean packageBean = new PackageCreateBean();
                    packageBean.setCode(packageCode);
                    packageBean.setKey(LoginUtils.getSunloginCode());
                    packageBean.setPassword(AccessPasswordUtil.getCustomPassword(context));
                    return packageBean;
                });
    }

    public static Flowable<PackageCreateBean> getPackageInfo(String inviteCode, String sunloginCode,
                                                              String sunloginPwd, String account, String password) {
        String loginToken;
        // A missing account or password means no login takes place, and the info is requested with
        // an empty token.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            loginToken = "";
            return RequestServiceUtils.getCustomizeInfo(inviteCode, sunloginCode, sunloginPwd, loginToken);
        }
        return RequestServiceUtils.loginForToken(account, password)
                .flatMap((Function<String, Flowable<String>>) authToken -> RefreshTokenUtils.getInstance().parseToken(authToken))
                .flatMap((Function<String, Flowable<String>>) s -> {
                    // An empty parsed token ends the stream with ApiException code 1010 and
                    // message PACKAGE_LOGIN_ERROR, so the info is never requested with an empty
                    // token on this path.
                    if (!TextUtils.isEmpty(s)) {
                        return Flowable.just(s);
                    }
                    return Flowable.error(new ApiException(PACKAGE_MANAGER_LOGIN, PACKAGE_LOGIN_ERROR));
                })
                .flatMap((Function<String, Flowable<PackageCreateBean>>) s -> RequestServiceUtils.getCustomizeInfo(inviteCode, 
                    sunloginCode, sunloginPwd, s));
    }

    /**
     * Emits the integer "code" field parsed from the existence-check response.
     */
    public static Flowable<Integer> checkPackageExist(String inviteCode) {
        return RequestServiceUtils.checkCustomizeExist(inviteCode)
                .map(responseInfo -> JSONUtils.parseJsonInt(responseInfo, "code"));
    }
}
