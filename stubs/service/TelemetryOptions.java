// Stand-in for Play services' TelemetryLoggingOptions (not served here): the API name the
// telemetry is logged for, handed to the service as a Bundle.
package service;

import android.os.Bundle;

public final class TelemetryOptions {
    public final String api;

    public TelemetryOptions(String api) {
        this.api = api;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (api != null) {
            bundle.putString("api", api);
        }
        return bundle;
    }
}
