/*
 * Process-wide map from string keys to LiveData channels that deliver each set value at most once.
 * getInstance lazily creates the single bus with double-checked locking on a volatile field. with
 * returns the channel for a key, creating it on first use under the instance lock.
 */
package com.torsavel.mobile.sdk;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TFFLiveDataBus {
    //保存
    private final Map<String, SingleEventLiveData<Object>> bus;
    private static volatile TFFLiveDataBus liveDataBus;

    private TFFLiveDataBus() {
        bus = new HashMap<>();
    }

    public static TFFLiveDataBus getInstance() {
        if (liveDataBus == null) {
            synchronized (TFFLiveDataBus.class) {
                if (liveDataBus == null) {
                    liveDataBus = new TFFLiveDataBus();
                }
            }
        }
        return liveDataBus;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String key, Class<T> type) {
        if (!bus.containsKey(key)) {
            bus.put(key, new SingleEventLiveData<>());
        }
        return (MutableLiveData<T>) bus.get(key);
    }

    /**
     * setValue raises pending, and the first observer wrapper to see it clears it and forwards the
     * value. So with several observers only one gets each value, and a value already consumed is
     * not replayed to a later observer. A value set before anyone observes stays pending until the
     * first observer becomes active.
     */
    private static class SingleEventLiveData<T> extends MutableLiveData<T> {
        private final AtomicBoolean pending = new AtomicBoolean(false);
        @MainThread
        @Override
        public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
            if (hasActiveObservers()) {
                Log.w("BusMutableLiveData",
                        "Multiple observers registered"
                                + " but only one will be notified of changes.");
            }
            // Observe the internal MutableLiveData
            super.observe(owner, new Observer<T>() {
                @Override
                public void onChanged(T t) {
                    if (pending.compareAndSet(true, false)) {
                        observer.onChanged(t);
                    }
                }
            });
        }
        @MainThread
        @Override
        public void setValue(T t) {

            pending.set(true);
            super.setValue(t);
        }
    }
}
