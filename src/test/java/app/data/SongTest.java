package app.data;

import android.database.sqlite.SQLiteDatabase;

import app.util.AppDatabaseTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals("4:30", Song.findById((int) id, db).duration);

        song.setId(id);
        song.setSongName("Renamed");
        song.setDuration("9:99");
        assertEquals(id, song.save(db));
        Song stored = Song.findByFilename("mine.mp3", db);
        assertEquals(id, stored.getId());
        assertEquals("Renamed", stored.getSongName());
        assertEquals("4:30", stored.duration);
        assertEquals(1, AppDatabaseTest.count(db, "SELECT count(*) FROM songs"));
    }
}
