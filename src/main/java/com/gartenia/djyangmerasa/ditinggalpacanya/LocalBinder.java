package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.os.Binder;

/**
 * Binder handed to clients in the same process, giving them the service itself.
 */
public class LocalBinder<T> extends Binder {
    /**
     * The object itself is handed over, not a proxy, so this only serves clients in the same
     * process.
     */
    private final T service;

    public LocalBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
