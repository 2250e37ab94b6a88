/*
 * Supplies RxJava schedulers and reusable transformers. The transformers move an Observable's
 * subscription to a background thread. The Main variants also move downstream delivery to the
 * Android main thread. Apply them with compose, so each chain sets its threading in one call.
 */
package com.bribemex.kisslive.net.okhttp;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulersHelper {
    public static Scheduler schedulersIO() {
        return Schedulers.io();
    }

    public static Scheduler schedulersAndroidMain() {
        return AndroidSchedulers.mainThread();
    }

    public static Scheduler schedulersNewThread() {
        // newThread starts a fresh thread for each worker, unlike the pooled io scheduler.
        return Schedulers.newThread();
    }

    public static <T> ObservableTransformer<T, T> threadOnIO() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                // subscribeOn picks the thread the source subscribes on; only the first
                // subscribeOn in a chain has effect.
                return observable.subscribeOn(schedulersIO());
            }
        };
    }
    public static <T> ObservableTransformer<T, T> threadOnNew() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                return observable.subscribeOn(schedulersNewThread());
            }
        };
    }

    public static <T> ObservableTransformer<T, T> threadOnMain() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                // observeOn changes only the operators after it, so place this after any work that
                // must stay off the main thread.
                return observable.observeOn(schedulersAndroidMain());
            }
        };
    }

    public static <T> ObservableTransformer<T, T> threadOnIOMain() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                // E.g. a network Observable with compose(threadOnIOMain()) runs on io and delivers
                // onNext and onError on the main thread.
                return observable.subscribeOn(schedulersIO()).observeOn(schedulersAndroidMain());
            }
        };
    }

    public static <T> ObservableTransformer<T, T> threadOnNewMain() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                return observable.subscribeOn(schedulersNewThread()).observeOn(schedulersAndroidMain());
            }
        };
    }

}
