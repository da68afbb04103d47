/*
 * Fallback RxJava error consumer that only writes a fixed info-level log line and ignores the
 * throwable it receives.
 */
package com.brivatia.nohttp.rxjava;

import android.util.Log;

import io.reactivex.functions.Consumer;

public class DefaultErrorConsumer implements Consumer<Throwable> {
    private static String TAG = "DefaultErrorConsumer";
    @Override public void accept(Throwable throwable) {
        Log.i(TAG,"accept");
    }
}
