package com.brivatia.sunlogin.util;

import com.brivatia.sunlogin.nohttp.DefaultErrorConsumer;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * rxJava 订阅辅助类
 */

public class SubscribeUtils {

    /**
     * 默认错误回调 Consumer
     *
     * @param flowAble         被订阅的对象
     * @param onNextConsumer   订阅回调
     */
    public static <T> Disposable subscribe(Flowable<T> flowAble, Consumer<? super T> onNextConsumer) {

        return flowAble
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNextConsumer, new DefaultErrorConsumer());

    }

    /**
     * 自定义错误回调 Consumer
     * @param flowAble           被订阅的对象
     * @param onNextConsumer     订阅回调
     * @param onErrorConsumer    错误回调
     */
    public static <T> Disposable subscribe(Flowable<T> flowAble, Consumer<? super T> onNextConsumer, Consumer<? super Throwable> onErrorConsumer) {

        return flowAble
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNextConsumer, onErrorConsumer);

    }

}
