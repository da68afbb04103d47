/*
 * Holds the view through a WeakReference so the presenter does not keep it alive, plus one
 * CompositeDisposable for subscriptions. getView returns null after detachView, before attachView,
 * or once the view has been collected.
 */
package com.brivatia.sunlogin.base;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;

public class BasePresenter<T> {
    private WeakReference<T> mViewRefer;
    private CompositeDisposable mDisposableList = new CompositeDisposable();


    protected void attachView(T mView) {
        mViewRefer = new WeakReference<>(mView);
    }

    protected void detachView() {
        if (mViewRefer != null) {
            mViewRefer.clear();
            mViewRefer = null;
        }
    }

    protected T getView() {
        if (mViewRefer != null) {
            return mViewRefer.get();
        }
        return null;
    }

    public CompositeDisposable getDisposableList() {
        return mDisposableList;
    }
}
