package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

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

    /** The server's CA is trusted only for the configured host, though its certificate covers more. */
    @Test
    public void trustsTheBundledCaForTheServerHostOnly() throws Exception {
        server.add("Song A.mp3", "abc", "id=20240101001", "updatedAt=2024-01-01 10:00:00");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> results = new ArrayList<>();
        String[] hosts = {ServerConnection.getServerUrl(activity), "https://downloads.example"};
        for (int i = 0; i < hosts.length; i++) {
            ServerConnection.createHttpClient(activity).add(new StringRequest(0,
                    hosts[i] + "/audio/index.php?id=20240101001", results::add, results::add));
            int count = i + 1;
            TestServer.await(() -> results.size() == count);
        }
        assertEquals("https://server.example", ServerConnection.getServerUrl(activity));
        assertTrue(String.valueOf(results.get(0)), String.valueOf(results.get(0)).contains("\"hash\":\"900150983cd24fb0d6963f7d28e17f72\""));
        assertNotNull(((com.android.volley.VolleyError) results.get(1)).getCause());
        assertEquals(1, server.server.requests.size());
    }
}
