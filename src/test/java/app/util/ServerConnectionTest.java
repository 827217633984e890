/*
 * Checks ServerConnection against a local TestServer. A request built from getServerUrl and sent
 * through createHttpClient's queue receives the record added for an id. The hostname check from
 * SecureConnectionFactory accepts the configured host alone.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ServerConnectionTest {
    @Rule
    public TestServer server = new TestServer();

    /** Requests reach the configured host through the bundled CA; the host check names that host only. */
    @Test
    public void trustsTheBundledCaForTheServerHostOnly() throws Exception {
        // Adds one file record with body "abc" under this id, and the response is expected to
        // carry the hash listed below.
        server.add("Song A.mp3", "abc", "id=20240101001", "updatedAt=2024-01-01 10:00:00");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> results = new ArrayList<>();
        // Method 0 is a GET in Volley; success and error both go into results, so the wait ends
        // either way and the failure message shows which one arrived.
        ServerConnection.createHttpClient(activity).add(new StringRequest(0,
                ServerConnection.getServerUrl(activity) + "/audio/index.php?id=20240101001", results::add, results::add));
        TestServer.await(() -> !results.isEmpty());
        assertEquals("https://server.example", ServerConnection.getServerUrl(activity));
        assertTrue(String.valueOf(results), String.valueOf(results.get(0)).contains("\"hash\":\"900150983cd24fb0d6963f7d28e17f72\""));

        HostnameVerifier check = new ServerConnection.SecureConnectionFactory(activity).createHostnameVerifier();
        assertTrue(check.verify("server.example", null));
        // A different host and a name that only begins with the configured one are both refused,
        // so the whole name must match.
        assertFalse(check.verify("downloads.example", null));
        assertFalse(check.verify("server.example.evil", null));
    }
}
