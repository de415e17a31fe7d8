package com.ralderel.cafedroid.binding;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Bind/Unbind service
 */
public class ServiceBinder implements ServiceConnection {

    private final Context       context;
    private final Class<?>      serviceClass;
    private volatile ServiceHolder service = null;
    private volatile boolean bound = false;
    private final boolean rebind;
 
    /**
     * Constructor
     * 
     * @param context
     *            Context
     * @param serviceClass
     *            Service class
     */
    protected ServiceBinder(Context context, Class<?> serviceClass) {
        this(context, serviceClass, false);
    }

    protected ServiceBinder(Context context, Class<?> serviceClass, boolean rebind) {
        this.context = context;
        this.serviceClass = serviceClass;
        this.bound = false;
        this.rebind = rebind;
    }

    /**
     * The binder must be a ServiceHolder.LocalBinder, or the cast throws ClassCastException before
     * onConnected runs. Subclasses hook onConnected and onDisconnected because both callbacks are
     * final.
     */
    @Override // ServiceConnection
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // get the service
        service = ((ServiceHolder.LocalBinder) binder).getService();
        onConnected(service);
    }
    
    /**
     * Service has been connected
     * 
     * @param service The connected service
     */
    public void onConnected(ServiceHolder service) {
        // do nothing by default
    }
   
    @Override // ServiceConnection
    public final void onServiceDisconnected(ComponentName className) {
        // clean
        service = null;
        onDisconnected();
    }
    
    public void onDisconnected() {
        // do nothing by default
    }

    /**
     * Bind service.
     * 
     * Don't forget to override onDestroy to call unbind()
     */
    public void bind() {
        if (!bound) {
            // bind activity to Service
            context.bindService(new Intent(context, serviceClass), this, Context.BIND_AUTO_CREATE);
            // The flag is set as soon as the bind is requested, before onServiceConnected arrives,
            // so service stays null until that callback. A second bind() never binds twice.
            bound = true;
        }
        else if (rebind) {
            // With rebind, a repeated bind replays onConnected with the current service, which is
            // still null if the connection has not arrived yet.
            onConnected(service);
        }
    }

    /**
     * Unbind service.
     * 
     * This method should be called on OnDestroy like the example shown below:<br>
     * <blockquote><code>
     *      &#64;Override
     *      protected void onDestroy() {
     *          unbind();
     *          super.onDestroy();
     *      }
     * </code></blockquote>
     */
    public void unbind() {
        if (bound) {
            context.unbindService(this);
            // unbindService does not call onServiceDisconnected, so service keeps its last value
            // after this.
            bound = false;
        }
        else if (rebind) {
            // With rebind, unbinding while not bound still notifies onDisconnected.
            onDisconnected();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the binding if the owner never called unbind().
        if (bound) {
            unbind();
        }
        super.finalize();
    }
    
}
