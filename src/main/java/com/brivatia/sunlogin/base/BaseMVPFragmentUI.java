package com.brivatia.sunlogin.base;

import android.os.Bundle;

import com.brivatia.sunlogin.application.FragmentUI;

/**
 * A FragmentUI with a presenter. The presenter is made by createPresenter in onCreate and gets this
 * screen as its view; it is detached in onDestroy so late presenter callbacks no longer reach the
 * screen. A subclass must itself implement V.
 */
public abstract class BaseMVPFragmentUI<V extends IBaseView, T extends BasePresenter<V>> extends FragmentUI {

    public T presenter;

    public abstract T createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView((V) this);
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
