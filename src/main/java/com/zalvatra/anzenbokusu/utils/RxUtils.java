/*
 * A transformer for compose: upstream work subscribes on the io scheduler, and downstream
 * callbacks run on the Android main thread.
 */
package com.zalvatra.anzenbokusu.utils;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {
    /** 在 io 线程执行，回到主线程处理结果 */
    public static <T> ObservableTransformer<T, T> ioToMain() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
