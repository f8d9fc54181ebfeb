/*
 * Base observer that keeps the subscription handle and disposes it on completion. It logs errors
 * and reports them to the crash reporting library. Subclasses must still supply onNext and may
 * override the defaults.
 */
package com.meldabex.insights.api;

import com.crittercism.app.Crittercism;
import com.meldabex.insights.util.Log;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * We set a BaseObserver to add default error messages and other behaviors if needed.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    private Disposable disposable;

    @Override
    public void onComplete() {

        // Guards the case where completion arrives without an earlier onSubscribe.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onError(@NonNull final Throwable e) {
        Log.error(BaseObserver.class.getName(), "Error: " + e.getLocalizedMessage());
        Crittercism.logHandledException(e);
    }


    @Override
    public void onSubscribe(@NonNull final Disposable d) {
        this.disposable = d;
    }
}
