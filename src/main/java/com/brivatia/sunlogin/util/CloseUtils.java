package com.brivatia.sunlogin.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams without throwing.
 */
public class CloseUtils {

    /**
     * Null entries are skipped. A failure on one stream is logged and the rest are still closed.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtil.i("CloseUtils", "close fail: " + e.getMessage());
            }
        }
    }
}
