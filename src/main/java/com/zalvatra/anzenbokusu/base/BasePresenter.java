/*
 * Holds a view between attachView and detachView and collects the presenter's subscriptions so
 * that they end together.
 */
package com.zalvatra.anzenbokusu.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 界面的 Presenter 基类：持有界面，界面销毁时解除并取消未完成的任务
 */
public abstract class BasePresenter<V> {
    protected V view;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        // After detach the view is null and every added subscription is disposed, so presenter
        // code must not assume a view is present.
        view = null;
        disposables.clear();
    }

    protected void addSubscription(Disposable disposable) {
        disposables.add(disposable);
    }
}
