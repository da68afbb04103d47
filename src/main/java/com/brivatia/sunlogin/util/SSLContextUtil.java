package com.brivatia.sunlogin.util;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * TLS settings of the HTTP layer: the platform's trusted certificates and strict host name checks.
 */
public class SSLContextUtil {
    private static volatile SSLContext sslContext;

    /**
     * A TLS context that trusts what the platform trusts; built once.
     */
    public static SSLContext getSSlContext() {
        if (sslContext == null) {
            synchronized (SSLContextUtil.class) {
                if (sslContext == null) {
                    try {
                        SSLContext context = SSLContext.getInstance("TLS");
                        context.init(null, null, null);
                        sslContext = context;
                    } catch (NoSuchAlgorithmException | KeyManagementException e) {
                        LogUtil.e("SunloginClient", "[SSLContextUtil] TLS unavailable: " + e.getMessage());
                        try {
                            sslContext = SSLContext.getDefault();
                        } catch (NoSuchAlgorithmException ex) {
                            throw new IllegalStateException("no TLS context", ex);
                        }
                    }
                }
            }
        }
        return sslContext;
    }

    /**
     * Checks that the certificate names the host (subject alternative names, RFC 2818).
     */
    public static HostnameVerifier getHostnameVerifier() {
        return OkHostnameVerifier.INSTANCE;
    }
}
