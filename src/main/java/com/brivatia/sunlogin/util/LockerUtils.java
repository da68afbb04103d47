package com.brivatia.sunlogin.util;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Wait and notify on a lock object with a timeout. A notify that comes before the wait is
 * remembered, so the waiter returns at once instead of sitting out the whole timeout.
 */
public class LockerUtils {

    private static final Map<Object, Boolean> signaled =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Blocks for at most timeoutMillis, or until notifyAll is called on the same lock. A pending
     * signal is consumed.
     */
    public static void waitFor(Object lock, long timeoutMillis) {
        if (lock == null) {
            return;
        }
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (lock) {
            while (signaled.remove(lock) == null) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return;
                }
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public static void notifyAll(Object lock) {
        if (lock == null) {
            return;
        }
        synchronized (lock) {
            signaled.put(lock, Boolean.TRUE);
            lock.notifyAll();
        }
    }
}
