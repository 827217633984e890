// Stand-in for Play services' client builder of the client telemetry API (not served here):
// builds the TelemetryService client.
package ads.telemetry;

import android.content.Context;
import android.os.Looper;

import api.ApiDefinition;

import call.ConnectionFailureListener;
import call.ConnectionListener;

import service.ClientConfig;
import service.TelemetryOptions;

final class TelemetryClientFactory extends ApiDefinition.ClientFactory<TelemetryService, TelemetryOptions> {
    @Override
    public TelemetryService buildClient(Context context, Looper looper, ClientConfig clientConfig,
                                        TelemetryOptions options, ConnectionListener connectionListener,
                                        ConnectionFailureListener connectionFailureListener) {
        return new TelemetryService(context, looper, clientConfig, options, connectionListener,
                connectionFailureListener);
    }
}
