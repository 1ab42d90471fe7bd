/*
 * Binder that hands bound clients the Service instance it was built with.
 */
package com.normelor.dev.pro;

import android.app.Service;
import android.os.Binder;

public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
