/*
 * Lazily builds one MainThreadObservable per holder whose notifyObservers marks it changed before
 * each call and forwards data only when at least one observer is registered.
 */
package com.lornera.duilu.rongyun.activity;

import com.lornera.duilu.observer.MainThreadObservable;

public class ObservableHolder {

    private MainThreadObservable observable;

    public MainThreadObservable getObservable() {
        if (observable == null) {
            // Locking on the class serializes creation across holders; the inner check stops a
            // racing thread building a second observable.
            synchronized (ObservableHolder.class) {
                if (observable == null) {
                    observable = new MainThreadObservable() {
                        // Marks the state as changed so every call reaches the registered observers
                        @Override
                        public void notifyObservers(Object data) {
                            setChanged();
                            if (countObservers() > 0) {
                                super.notifyObservers(data);
                            }
                        }
                    };
                }
            }
        }
        return observable;
    }

}
