/*
 * Observable that delivers notifications on the UI thread: both notifyObservers forms hand
 * delivery to AppUtils.runOnUiThread. Observers are called only if setChanged was called before
 * the posted runnable runs.
 */
package com.lornera.duilu.observer;

import com.lornera.duilu.utils.AppUtils;

import java.util.Observable;

public abstract class MainThreadObservable extends Observable {

    @Override
    public void notifyObservers () {
        notifyObservers(null);
    }

    @Override
    public void notifyObservers (final Object data) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainThreadObservable.super.notifyObservers(data);
            }
        });
    }
}
