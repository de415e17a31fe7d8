/*
 * Returns the same LocalBinder from every onBind; a client in the same process casts the IBinder
 * to LocalBinder and calls getService to reach this service object directly.
 */
package com.ralderel.cafedroid.binding;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * A local service that hands itself to a {@link ServiceBinder} through its binder.
 */
public class ServiceHolder extends Service {

    /**
     * The binder returned to clients in this process; it gives back the service.
     */
    public class LocalBinder extends Binder {
        public ServiceHolder getService() {
            return ServiceHolder.this;
        }
    }

    /**
     * One binder is created with each service instance and handed to every client.
     */
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
