package ads.telemetry;

import api.ApiDefinition;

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
        TelemetryPayload data = telemetryData;
        TelemetryService telemetryService = (TelemetryService) service;
        ResultSource task = (ResultSource) completion;
        ApiDefinition.Key<TelemetryService> clientKey = TelemetryClient.CLIENT_KEY;
        TelemetryServiceProxy serviceProxy = (TelemetryServiceProxy) telemetryService.getService();
        serviceProxy.logTelemetry(data);
        task.setResult(null);
    }
}
