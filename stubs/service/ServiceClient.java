// Stand-in for Play services' GmsClient (com.google.android.gms.common.internal.GmsClient), which
// is not served here. connect() binds to the service that getStartServiceAction names (in the
// Play services package when requiresGooglePlayServices, with getExtraArgs as extras) and turns
// its binder into the service interface with createServiceInterface; a refused bind or a binder
// that gives no interface is a connection failure.
package service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import call.ConnectionFailureListener;
import call.ConnectionListener;

import feature.FeatureDescriptor;

public abstract class ServiceClient {
    public static final String SERVICE_PACKAGE = "com.google.android.gms";

    private final Context context;
    private final ConnectionListener connectionListener;
    private final ConnectionFailureListener connectionFailureListener;
    private IInterface service;

    public ServiceClient(Context context, Looper looper, int apiCode, ClientConfig clientConfig,
                         ConnectionListener connectionListener,
                         ConnectionFailureListener connectionFailureListener) {
        this.context = context;
        this.connectionListener = connectionListener;
        this.connectionFailureListener = connectionFailureListener;
    }

    public abstract String getServiceDescriptor();

    public abstract String getStartServiceAction();

    public abstract IInterface createServiceInterface(IBinder iBinder);

    public abstract boolean requiresGooglePlayServices();

    public abstract int getMinApkVersion();

    public abstract FeatureDescriptor[] getRequiredFeatures();

    public abstract Bundle getExtraArgs();

    public void connect() {
        Intent intent = new Intent(getStartServiceAction());
        if (requiresGooglePlayServices()) {
            intent.setPackage(SERVICE_PACKAGE);
        }
        intent.putExtras(getExtraArgs());
        boolean bound = context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = createServiceInterface(binder);
                if (service != null) {
                    connectionListener.onConnected();
                } else {
                    connectionFailureListener.onConnectionFailed();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        }, Context.BIND_AUTO_CREATE);
        if (!bound) {
            connectionFailureListener.onConnectionFailed();
        }
    }

    public IInterface getService() {
        return service;
    }
}
