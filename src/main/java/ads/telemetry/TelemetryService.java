/*
 * Binds to a remote telemetry service. The base ServiceClient receives the config and the
 * connection listeners. The overrides supply the interface descriptor and start action used to
 * reach the service, and wrap the returned binder in a proxy. They also state the minimum version
 * and the required features, and pass the stored options on as a bundle of extra arguments.
 */
package ads.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import call.ConnectionFailureListener;
import call.ConnectionListener;

import constants.TelemetryFeatures;

import feature.FeatureDescriptor;

import service.ClientConfig;
import service.ServiceClient;
import service.TelemetryOptions;

public final class TelemetryService extends ServiceClient {
    public final TelemetryOptions telemetryOptions;


    public TelemetryService (Context context, Looper looper, ClientConfig clientConfig,
                             TelemetryOptions telemetryOptions, ConnectionListener connectionListener,
                             ConnectionFailureListener connectionFailureListener
                             ) {
        super(context, looper, 270, clientConfig,
                connectionListener, connectionFailureListener);
        // The options are kept so that getExtraArgs can turn them into a bundle whenever the base
        // class asks for it.
        this.telemetryOptions = telemetryOptions;
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        } else {
            // The descriptor here must match getServiceDescriptor. A binder in the same process
            // can return a local interface, and that object is reused as is; any other binder is
            // wrapped in a new TelemetryServiceProxy.
            IInterface iInterface =
                    iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            if (iInterface instanceof TelemetryServiceProxy) {
                return iInterface;
            } else {
                return new TelemetryServiceProxy(iBinder);
            }
        }
    }

    @Override
    public final boolean requiresGooglePlayServices() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 203390000;
    }

    @Override
    public final FeatureDescriptor[] getRequiredFeatures() {
        return TelemetryFeatures.ALL;
    }

    @Override
    public final Bundle getExtraArgs() {
        return telemetryOptions.toBundle();
    }
}
