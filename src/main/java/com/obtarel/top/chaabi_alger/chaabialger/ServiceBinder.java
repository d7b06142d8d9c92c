/*
 * Binder that carries a direct reference to a service in the same process.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.app.Service;
import android.os.Binder;

/** Hands a bound client the service itself; the client casts it to the service it bound. */
final class ServiceBinder extends Binder {
    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    Service getService() {
        return service;
    }
}
