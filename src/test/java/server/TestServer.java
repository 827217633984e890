/*
 * JUnit rule that gives each test a new temporary catalogue folder with an AudioServer started on
 * it, and stops the server afterwards. Tests fill the folder with add. They then call await, which
 * keeps running the Robolectric main looper until their condition holds.
 */
package server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/** Runs the stand-in server on a fresh catalogue folder for each test. */
public class TestServer extends ExternalResource {
    public File folder;
    public AudioServer server;

    @Override
    protected void before() throws Throwable {
        folder = Files.createTempDirectory("catalogue").toFile();
        // Port 443 is shared by every test JVM on the machine: wait while another one holds it.
        for (int i = 0; server == null; i++) {
            try {
                server = AudioServer.start(folder);
            } catch (BindException e) {
                if (i == 120) throw e;
                Thread.sleep(500);
            }
        }
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Puts an audio file and its catalogue entry ("key=value" lines) in the folder. */
    public void add(String fileName, String content, String... entry) throws Exception {
        // An existing file of the same name is overwritten. The content is written as UTF-8.
        Files.write(new File(folder, fileName).toPath(), content.getBytes(StandardCharsets.UTF_8));
        // With no entry lines no .properties file is written, so the audio file gets no catalogue
        // entry.
        if (entry.length > 0) {
            Files.write(new File(folder, fileName + ".properties").toPath(), String.join("\n", entry).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper until done holds (background work and Volley answers included). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds with a 20 ms sleep each, about 10 seconds. If done never holds, the
        // method returns without failing, and the caller's own assertions report it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs the tasks posted after the final check of done.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
