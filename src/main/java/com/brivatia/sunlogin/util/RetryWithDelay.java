package com.brivatia.sunlogin.util;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

import java.util.concurrent.TimeUnit;

/**
 * For retryWhen: resubscribes after a fixed delay, at most maxRetries times, then passes the
 * last error on.
 */
public class RetryWithDelay implements Function<Flowable<Throwable>, Publisher<?>> {

    private static final String TAG = "RetryWithDelay";
    //最大重试次数
    private final int maxRetries;
    //重试间隔毫秒数
    private final long retryDelayMillis;
    //当前重试次数
    private int retryCount = 0;

    public RetryWithDelay(int maxRetries, long retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public Publisher<?> apply(Flowable<Throwable> attempts) {
        return attempts.flatMap(throwable -> {
            if (++retryCount <= maxRetries) {
                LogUtil.i(TAG, "retry " + retryCount + " after " + retryDelayMillis + "ms: " + throwable.getMessage());
                return Flowable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
            }
            return Flowable.<Long>error(throwable);
        });
    }
}
