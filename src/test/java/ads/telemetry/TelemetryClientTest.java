/*
 * Checks that the telemetry client delivers a payload to a bound service and completes its result,
 * and that an unbindable service fails the result. Both tests idle the main looper, because the
 * client's binding and reporting finish only when work queued there runs.
 */
package ads.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import service.TelemetryOptions;
import service.TelemetryPayload;
import task.PendingResult;

@RunWith(RobolectricTestRunner.class)
public class TelemetryClientTest {

    private static final String ACTION = "com.google.android.gms.common.telemetry.service.START";

    @Test
    public void sendTelemetryDataDeliversPayloadToServiceAndCompletes() {
        Application app = RuntimeEnvironment.getApplication();
        final List<TelemetryPayload> delivered = new ArrayList<>();
        // Acts as the service side: enforceInterface throws unless the proxy wrote
        // TelemetryServiceProxy's descriptor first, and the payload is rebuilt from the rest of
        // the parcel, so delivered holds exactly what crossed the binder.
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(TelemetryServiceProxy.DESCRIPTOR);
                delivered.add(TelemetryPayload.CREATOR.createFromParcel(data));
                return true;
            }
        };
        // Makes a bindService call for this action and package connect to the binder above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "TelemetryService"), service);

        PendingResult<Void> result = new TelemetryClient(app, new TelemetryOptions("api"))
                .sendTelemetryData(new TelemetryPayload(3, Arrays.asList("start", "stop")));
        // Nothing has run yet: the result stays open until the main looper processes the
        // connection.
        assertFalse(result.isComplete());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(result.isComplete());
        assertNull(result.getException());
        assertEquals(1, delivered.size());
        // Version 3 and both entries, in order, must survive the trip through the parcel.
        assertEquals(3, delivered.get(0).version);
        assertEquals(Arrays.asList("start", "stop"), delivered.get(0).entries);
    }

    @Test
    public void unavailableServiceFailsTheResult() {
        Application app = RuntimeEnvironment.getApplication();
        // Binding for the action now fails, so the result must complete with an exception instead
        // of staying open.
        shadowOf(app).declareActionUnbindable(ACTION);
        PendingResult<Void> result = new TelemetryClient(app, new TelemetryOptions("api"))
                .sendTelemetryData(new TelemetryPayload(1, Arrays.asList("x")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isComplete());
        assertNotNull(result.getException());
    }
}
