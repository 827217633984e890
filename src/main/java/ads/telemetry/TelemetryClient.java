/*
 * Client-side entry point for sending telemetry. It registers an API definition built from a key
 * and a client factory. Each send wraps the payload in a ClientTelemetryCallback and runs it as a
 * task call, returning the pending result that the callback later completes.
 */
package ads.telemetry;

import android.content.Context;

import api.ApiClient;
import api.ApiDefinition;

import call.TaskCall;

import constants.TelemetryFeatures;

import service.TelemetryOptions;
import service.TelemetryPayload;
import service.TelemetrySender;

import task.PendingResult;

public final class TelemetryClient extends ApiClient<TelemetryOptions> implements TelemetrySender {
    public static final ApiDefinition.Key<TelemetryService> CLIENT_KEY;
    public static final ApiDefinition.ClientFactory<TelemetryService, TelemetryOptions> CLIENT_BUILDER;
    public static final ApiDefinition<TelemetryOptions> API;

    static {
        CLIENT_KEY = new ApiDefinition.Key<>();
        CLIENT_BUILDER = new TelemetryClientFactory();
        // This must run after the two lines above, because both fields are passed in here and
        // would still be null otherwise.
        API = new ApiDefinition<>("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);
    }

    public TelemetryClient(Context context, TelemetryOptions telemetryOptions) {
        super(context, API, telemetryOptions, ApiClient.Settings.DEFAULT);
    }

    @Override
    public final PendingResult<Void> sendTelemetryData(TelemetryPayload telemetryData) {
        TaskCall.Builder builder = TaskCall.builder();
        builder.setFeatures(TelemetryFeatures.LOGGING);
        // Each call is built fresh, so every payload gets its own callback and its own pending
        // result.
        builder.setAutoResolve(false);
        builder.setAction(new ClientTelemetryCallback(telemetryData));
        return execute(builder.build());
    }
}
