// Stand-in for Play services' feature constants of the client telemetry API (not served here).
package constants;

import feature.FeatureDescriptor;

public final class TelemetryFeatures {
    public static final FeatureDescriptor LOGGING = new FeatureDescriptor("CLIENT_TELEMETRY", 1L);

    public static final FeatureDescriptor[] ALL = new FeatureDescriptor[] { LOGGING };
}
