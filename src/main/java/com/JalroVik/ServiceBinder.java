package com.JalroVik;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service itself.
 */
public final class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(final Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
