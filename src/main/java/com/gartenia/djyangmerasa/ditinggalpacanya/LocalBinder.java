package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.os.Binder;

/**
 * Binder for a service bound from within the app: it hands the client the service itself.
 */
public class LocalBinder<T> extends Binder {
	private final T service;

	public LocalBinder(T service) {
		this.service = service;
	}

	public T getService() {
		return service;
	}
}
