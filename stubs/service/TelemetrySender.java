// Stand-in for Play services' TelemetryLoggingClient (not served here): sends telemetry data.
package service;

import task.PendingResult;

public interface TelemetrySender {
    PendingResult<Void> sendTelemetryData(TelemetryPayload telemetryData);
}
