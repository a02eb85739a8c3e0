/*
 * Keeps the activity it was built for and gives each SelectEncryptFileActivity passed to inject a
 * new SelectEncryptFilePresenter built with that activity.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import android.app.Activity;

import unnamed.SelectEncryptFilePresenter;

/**
 * 给界面注入它的 Presenter
 */
public class ActivityComponent {
    private final Activity activity;

    public ActivityComponent(Activity activity) {
        this.activity = activity;
    }

    public void inject(SelectEncryptFileActivity target) {
        target.presenter = new SelectEncryptFilePresenter(activity);
    }
}
