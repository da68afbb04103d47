/*
 * Retry policy in the shape RxJava's retryWhen expects. Each upstream error becomes either a
 * delayed timer signal, which makes the source resubscribe, or the same error passed on once the
 * allowed retries are used up.
 */
package com.brivatia.nohttp.rxjava;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

public class RetryConnect implements Function<Flowable<? extends Throwable>, Publisher<?>> {

    //重连延迟毫秒数
    private final long mDelayMilliSeconds;
    //当前重试次数
    private int mCurrentRetryCount = 0;
    //最大重试次数
    private final int mMaxRetryCount;

    /**
     * *
     * * @param maxRetryCount    最大重试次数
     * * @param delayMilliSeconds 重试间隔
     */
    public RetryConnect(int maxRetryCount, long delayMilliSeconds) {
        this.mMaxRetryCount = maxRetryCount;
        this.mDelayMilliSeconds = delayMilliSeconds;
    }


    @SuppressWarnings("unchecked")
    @Override
    public Publisher<?> apply(Flowable<? extends Throwable> attempts) {
        return attempts.flatMap(throwable -> {
            //先判断是否超过最大重试次数
            if (++mCurrentRetryCount <= mMaxRetryCount) {
                return Flowable.timer(mDelayMilliSeconds, TimeUnit.MILLISECONDS);
            }
            return Flowable.error(throwable);
        });

    }
}
