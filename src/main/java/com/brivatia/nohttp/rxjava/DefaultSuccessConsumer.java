/*
 * Fallback RxJava success consumer that only writes a fixed info-level log line and ignores the
 * emitted value.
 */
package com.brivatia.nohttp.rxjava;

import android.util.Log;

import io.reactivex.functions.Consumer;

public class DefaultSuccessConsumer<T> implements Consumer<T> {
    private static String TAG = "DefaultSuccessConsumer";
    @Override public void accept(T t) {
        Log.i(TAG,"accept");
    }
}
