/*
 * Carries one telemetry payload into a remote call. When the call runs, it casts the connected
 * client to TelemetryService, sends the payload through that client's service proxy, and completes
 * the caller's task with a null result.
 */
package ads.telemetry;

import call.RemoteAction;

import service.TelemetryPayload;

import task.ResultSource;

public final class ClientTelemetryCallback implements RemoteAction {
    public final TelemetryPayload telemetryData;

    public ClientTelemetryCallback(TelemetryPayload telemetryData) {
        this.telemetryData = telemetryData;
    }

    @Override
    public final void accept(Object service, Object completion) {
        TelemetryService telemetryService = (TelemetryService) service;
        ResultSource task = (ResultSource) completion;
        TelemetryServiceProxy serviceProxy = (TelemetryServiceProxy) telemetryService.getService();
        serviceProxy.logTelemetry(telemetryData);
        task.setResult(null);
    }
}
