// Stand-in for Play services' proxy of IClientTelemetryService (not served here): logTelemetry
// writes the payload after the interface token and sends it one-way to the service's binder.
package ads.telemetry;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import service.TelemetryPayload;

public class TelemetryServiceProxy implements IInterface {
    public static final String DESCRIPTOR = "com.google.android.gms.common.internal.service.IClientTelemetryService";
    public static final int LOG_TELEMETRY = IBinder.FIRST_CALL_TRANSACTION;

    private final IBinder remote;

    public TelemetryServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public void logTelemetry(TelemetryPayload data) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(DESCRIPTOR);
            data.writeToParcel(parcel, 0);
            remote.transact(LOG_TELEMETRY, parcel, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            Log.e("TelemetryServiceProxy", "logTelemetry failed", e);
        } finally {
            parcel.recycle();
        }
    }
}
