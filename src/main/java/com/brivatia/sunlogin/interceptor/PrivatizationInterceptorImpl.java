/*
 * Rewrites request URLs so that calls to fixed default hosts go to configured replacement hosts
 * instead. One lazily created shared instance holds six replacement hosts, each filled in through
 * its own setter. privatizationInterceptor, the PrivatizationInterceptor hook, hands each URL to
 * changeUrl. changeUrl tests the hosts in a fixed order and makes at most one substitution. A
 * setter therefore affects only URLs rewritten after it has run.
 */
package com.brivatia.sunlogin.interceptor;

import android.text.TextUtils;

import com.brivatia.nohttp.interceptor.PrivatizationInterceptor;
import com.brivatia.sunlogin.util.LogUtil;

public class PrivatizationInterceptorImpl implements PrivatizationInterceptor {
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread can
     * never see a reference to a partly constructed object.
     */
    private volatile static PrivatizationInterceptorImpl instance;
    /**
     * Each field stays null until its setter runs; while null or empty, its default host is left
     * untouched by changeUrl.
     */
    private String privatizationUrl, privatizationCcUrl, privatizationPassport, privatizationClient, privatizationSlTk, privatizationStdUrl;

    private PrivatizationInterceptorImpl() {
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static PrivatizationInterceptorImpl getInstance() {
        if (instance == null) {
            synchronized (PrivatizationInterceptorImpl.class) {
                if (instance == null) {
                    instance = new PrivatizationInterceptorImpl();
                }
            }
        }
        return instance;
    }

    public void setPrivatizationUrl(String url) {
        LogUtil.i("SunloginClient", "[Application] set slapi: " + url);
        privatizationUrl = url;
    }

    @Override
    public String privatizationInterceptor(String url) {
        return changeUrl(url);
    }

    public String changeUrl(String url) {
        if (!TextUtils.isEmpty(privatizationUrl)
                && !privatizationUrl.equals("api.remote-vendor.example")
                && url.contains("api.remote-vendor.example")
        ) {
            return url.replace("api.remote-vendor.example", privatizationUrl);
        } else if (!TextUtils.isEmpty(privatizationStdUrl)
                && !privatizationStdUrl.equals("std.remote-vendor.example")
                && url.contains("std.remote-vendor.example")
        ) {
            return url.replace("std.remote-vendor.example", privatizationStdUrl);
        } else if (!TextUtils.isEmpty(privatizationPassport)
                && !privatizationPassport.equals("account.remote-vendor.example")
                && url.contains("account.remote-vendor.example")
        ) {
            return url.replace("account.remote-vendor.example", privatizationPassport);
        } else if (!TextUtils.isEmpty(privatizationClient)
                && !privatizationClient.equals("client.remote-vendor.example")
                && url.contains("client.remote-vendor.example")
        ) {
            return url.replace("client.remote-vendor.example", privatizationClient);
        } else if (!TextUtils.isEmpty(privatizationSlTk)
                && !privatizationSlTk.equals("tk.remote-vendor.example")
                && url.contains("tk.remote-vendor.example")
        ) {
            return url.replace("tk.remote-vendor.example", privatizationSlTk);
        } else if (!TextUtils.isEmpty(privatizationCcUrl)
                && !privatizationCcUrl.equals("cc.remote-vendor.example")
                && url.contains("cc.remote-vendor.example")
        ) {
            return url.replace("cc.remote-vendor.example", privatizationCcUrl);
        } else {
            // No configured replacement matched, so the URL is returned exactly as given.
            return url;
        }
    }

    public void setPrivatizationCcUrl(String url) {
        privatizationCcUrl = url;
    }

    public void setPrivatizationClient(String url) {
        privatizationClient = url;
    }

    public void setPrivatizationPassport(String url) {
        privatizationPassport = url;
    }

    public void setPrivatizationSlTk(String url) {
        privatizationSlTk = url;
    }

    public void setPrivatizationStdUrl(String privatizationStdUrl) {
        this.privatizationStdUrl = privatizationStdUrl;
    }
}
