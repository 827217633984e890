/*
 * Checks how Audio rows are stored and read back. save replaces a stored row with the same id only
 * when the incoming audio has a later timestamp or a different hash. saveAsSong copies the audio's
 * metadata into a Song row, and findByLabel finds a saved audio from its name with the .galvato2
 * suffix added. Each test first clears the static database handles, so it starts from a newly
 * opened database.
 */
package app.data;

import android.database.sqlite.SQLiteDatabase;

import app.util.AppDatabaseTest;
import app.util.SongDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    /**
     * Every audio built here has id 77, so successive saves in one test all target the same stored
     * row.
     */
    static Audio audio(String label, String updatedAt, String hash) {
        Audio audio = new Audio();
        audio.id = "77";
        audio.name = label;
        audio.updatedAt = updatedAt;
        audio.hash = hash;
        return audio;
    }

    @Test
    public void saveSkipsAnAudioThatIsNeitherNewerNorChanged() {
        AppDatabaseTest.forget();
        // forget() drops the cached handles, and the test relies on there being no row with id 77
        // before the first save below.
        SQLiteDatabase pro = SongDatabase.getDatabase(RuntimeEnvironment.getApplication());
        audio("First", "2022-01-01 00:00:00", "h1").save(pro);

        // Neither save replaces the row: the first has the same timestamp and hash, the second an
        // earlier timestamp and the same hash.
        audio("Same", "2022-01-01 00:00:00", "h1").save(pro);
        audio("Older", "2021-06-01 00:00:00", "h1").save(pro);
        assertEquals("First", Audio.findById("77", pro).getName());

        // A different hash with an unchanged timestamp is enough to replace the row, and a later
        // timestamp replaces it even when the hash is unchanged.
        audio("Rehashed", "2022-01-01 00:00:00", "h2").save(pro);
        assertEquals("Rehashed", Audio.findById("77", pro).getName());
        audio("Newer", "2022-02-01 00:00:00", "h2").save(pro);
        assertEquals("Newer", Audio.findById("77", pro).getName());
    }

    @Test
    public void aSongSavedFromAnAudioKeepsItsGuideCreatorSourceAndDate() {
        SQLiteDatabase db = AppDatabaseTest.fresh();
        Audio audio = audio("Bahay Kubo", "2022-05-06 07:08:09", "h");
        audio.guide = "5=1,25=2";
        audio.createdBy = "Ann";
        audio.sourceUrl = "https://example.org/bahay";
        audio.duration = "1:20";

        // The file's path becomes the song's file name, and the audio's updatedAt is stored in
        // updatedAt2.
        Song saved = Audio.saveAsSong(0, audio, new File("/tmp/bahay.galvato2"), db);

        Song song = Song.findById(saved.getIntId(), db);
        assertEquals("Bahay Kubo", song.getSongName());
        assertEquals("/tmp/bahay.galvato2", song.getFileName());
        assertEquals("5=1,25=2", song.guide);
        assertEquals("Ann", song.createdBy);
        assertEquals("https://example.org/bahay", song.sourceUrl);
        assertEquals("2022-05-06 07:08:09", song.updatedAt2);
        assertEquals("77", song.getAudioId());
    }

    @Test
    public void findByLabelReadsTheCreatorAndSource() {
        AppDatabaseTest.forget();
        SQLiteDatabase pro = SongDatabase.getDatabase(RuntimeEnvironment.getApplication());
        Audio audio = audio("Bahay", "2022-01-01 00:00:00", "h");
        audio.createdBy = "Ann";
        audio.sourceUrl = "https://example.org/bahay";
        audio.save(pro);
        // The label carries the .galvato2 suffix while the stored name does not, so the lookup
        // matches the name with that suffix added.
        Audio found = Audio.findByLabel("Bahay.galvato2", pro);
        assertEquals("Ann", found.getCreatedBy());
        assertEquals("https://example.org/bahay", found.getSourceUrl());
    }
}
