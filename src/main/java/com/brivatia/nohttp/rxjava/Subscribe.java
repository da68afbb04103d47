package com.brivatia.nohttp.rxjava;

import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Small RxJava helpers shared by every screen.
 */
public class Subscribe {

    /**
     * Work (the request) runs on the io scheduler; results come back on the main thread.
     */
    public static <T> FlowableTransformer<T, T> switchSchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Disposes every given subscription that is still running; null entries are skipped.
     */
    public static void disposable(Disposable... disposables) {
        if (disposables == null) {
            return;
        }
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }
}
