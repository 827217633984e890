/*
 * Checks the catalogue database that SongDatabase provides: the first open copies a large
 * catalogue file into the app's databases folder, an Audio saved on it survives a close and
 * reopen, and no folder appears on shared storage. AppDatabaseTest.forget() is called before each
 * open that should act like a new app start.
 */
package app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.data.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SongDatabaseTest {

    @Test
    public void copiesTheCatalogueAndKeepsItWithTheAudiosSavedOnIt() {
        AppDatabaseTest.forget();
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase pro = SongDatabase.getDatabase(app);
        // The opened catalogue must report schema version 72 and must not yet hold id 1001.
        assertEquals(72, pro.getVersion());
        assertNull(Audio.findById("1001", pro));

        Audio audio = new Audio();
        audio.id = "1001";
        audio.name = "Amazing Grace";
        audio.artist = "Choir";
        audio.updatedAt = "2022-03-04 05:06:07";
        audio.hash = "abc";
        audio.createdBy = "Ann";
        // The type is left null; after reopening, the test expects it to read back as MIDI.
        audio.type = null;
        audio.save(pro);

        // The next start finds a complete copy and keeps it.
        pro.close();
        AppDatabaseTest.forget();
        // The file must exceed the size threshold, showing the copy on disk is complete before it
        // is opened again.
        assertTrue(app.getDatabasePath("midifunpro.sqlite").length() > 11600000L);
        Audio found = Audio.findById("1001", SongDatabase.getDatabase(app));
        assertEquals("Amazing Grace", found.getName());
        assertEquals("Choir", found.getArtist());
        assertEquals("Ann", found.getCreatedBy());
        assertEquals("MIDI", found.type);
    }

    /** The first start copies into the app's databases folder and makes no folder on shared storage. */
    @Test
    public void firstStartMakesOnlyTheDatabasesFolder() {
        Context app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("midifunpro.sqlite");
        // File.delete removes a folder only when it is empty; once it is gone, the constructor has
        // to recreate it before copying.
        file.getParentFile().delete();
        new SongDatabase(app);
        assertTrue(file.length() > 11600000L);
        // The shared-storage database folder named by StoragePaths must not have been created by
        // the copy.
        assertFalse(new File(StoragePaths.databaseDir).exists());
    }
}
