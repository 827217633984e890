/*
 * Checks that Song.save works as both an insert and an update, and checks Song.fromRecord's field
 * mapping from an Audio. A first save with no id inserts a row and returns the new id. After
 * setId, the same object saves as an update that keeps the row count at one and changes the name
 * but leaves the stored duration as it was.
 */
package app.data;

import android.database.sqlite.SQLiteDatabase;

import app.util.AppDatabaseTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SongTest {

    @Test
    public void saveInsertsANewSongAndUpdatesAStoredOneWithoutItsDuration() {
        SQLiteDatabase db = AppDatabaseTest.fresh();
        Song song = new Song();
        song.setSongName("Mine");
        song.setFileName("mine.mp3");
        long id = song.save(db);
        assertTrue(id > 0);
        // No duration was set, yet the stored row reads "4:30", so the insert fills in that value.
        assertEquals("4:30", Song.findById((int) id, db).duration);

        song.setId(id);
        song.setSongName("Renamed");
        song.setDuration("9:99");
        // The update returns the existing id, and the "9:99" set just before is not written, as
        // the duration read back below shows.
        assertEquals(id, song.save(db));
        Song stored = Song.findByFilename("mine.mp3", db);
        assertEquals(id, stored.getId());
        assertEquals("Renamed", stored.getSongName());
        assertEquals("4:30", stored.duration);
        assertEquals(1, AppDatabaseTest.count(db, "SELECT count(*) FROM songs"));
    }

    @Test
    public void fromRecordCopiesEachFieldOfTheAudioToItsOwn() {
        Audio audio = new Audio();
        audio.name = "Title";
        audio.guide = "title.guide";
        audio.updatedAt = "2024-05-06 07:08:09";
        audio.id = "42";
        audio.hash = "abc";
        audio.createdBy = "Ann";
        audio.sourceUrl = "https://example.com/title";
        // updatedAt and hash stay null: the audio's updatedAt goes to updatedAt2, and its hash is
        // not copied.
        Song song = Song.fromRecord(audio, "title.galvato2");
        assertEquals(Arrays.asList("Title", "title.galvato2", "title.guide", "2024-05-06 07:08:09", "42", "Ann", "https://example.com/title", null, null),
                Arrays.asList(song.songName, song.fileName, song.guide, song.updatedAt2, song.audioId, song.createdBy, song.sourceUrl, song.updatedAt, song.hash));
    }
}
