/*
 * Builds and upgrades the app's SQLite database, and also serves as the helper other tests use to
 * get a database. forget() nulls the static handles and instances held by AppDatabase and
 * SongDatabase, so the next getDatabase call opens the file and creates or upgrades it as needed.
 * fresh() does that and returns the handle, and count() runs a query that yields a single number.
 * The tests cover a first open with its seed data, upgrades from a version 40 file with and
 * without a sortable playlist table, and a rerun of the upgrade from version 71 that must keep
 * user rows.
 */
package app.util;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galvato.HomeActivity;
import com.galvato.MidiGameActivity;
import com.galvato.R;

import app.data.PlayableType;
import app.data.Playlist;
import app.data.Settings;
import app.data.Song;
import app.model.PlayableKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    /** Drops the handles an earlier test left open, so the next open builds the database anew. */
    public static void forget() {
        // Clears the handles and the instances alike, so no cached object from an earlier test is
        // reused.
        AppDatabase.database = AppDatabase.externalDatabase = SongDatabase.sharedDatabase = null;
        AppDatabase.instance = AppDatabase.externalInstance = null;
    }

    /**
     * Only handles are dropped, not the file, so calling this again within one test reopens the
     * same data, as the version 71 test relies on.
     */
    public static SQLiteDatabase fresh() {
        forget();
        return AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
    }

    /**
     * The query must yield one row holding one number, such as a count(*).
     */
    public static long count(SQLiteDatabase db, String sql, String... args) {
        return DatabaseUtils.longForQuery(db, sql, args);
    }

    @Test
    public void firstOpenCreatesEveryTableWithTheSeedAndTheLibraryListsIt() {
        SQLiteDatabase db = fresh();
        // The table's name is the assertion message, so a failure names the missing table.
        for (String table : new String[]{"songs", "midis", "p", "p_playables", "p_midis", "settings", "s", "h", "ch"})
            assertEquals(table, 1, count(db, "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?", table));
        // The seed holds five English MIDIs with lyrics, preview, distinct lyrics and duration all
        // filled, plus one Filipino MIDI with lyrics: six in all, as the upgrade tests also
        // expect.
        assertEquals(5, count(db, "SELECT count(*) FROM midis WHERE language = 'English' AND length(lyrics) > 0"
                + " AND length(lyrics_preview) > 0 AND length(distinct_lyrics) > 0 AND length(duration) > 0"));
        assertEquals(1, count(db, "SELECT count(*) FROM midis WHERE language = 'Filipino' AND length(lyrics) > 0"));
        // A new database has no stored high score, and reading it gives 0.
        assertEquals(0, MidiGameActivity.readHighScore(db));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling the main looper lets the home screen finish filling its list before the adapter
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = home.libraryFragment.songList;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_song_name)).getText().toString());
        // The library lists the seeded titles sorted by name.
        assertEquals(Arrays.asList("Amazing Grace", "Bahay Kubo", "Mary Had a Little Lamb", "Oh! Susanna",
                "Row, Row, Row Your Boat", "Twinkle, Twinkle, Little Star"), titles);
    }

    @Test
    public void upgradeMovesOldPlaylistsIntoPlayablesAndKeepsTheHighScore() {
        forget();
        Context app = RuntimeEnvironment.getApplication();
        // Writes an old layout straight into the file named "data", the one getDatabase then
        // opens, and marks it version 40 so that opening it runs the upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("data"), null);
        old.execSQL("CREATE TABLE songs (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT, fileName TEXT, lyrics TEXT, duration TEXT)");
        old.execSQL("INSERT INTO songs (title, fileName) VALUES ('Mine', 'mine.mp3')");
        old.execSQL("CREATE TABLE p (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, sort INTEGER)");
        old.execSQL("INSERT INTO p VALUES (7, 'Road trip', 1)");
        old.execSQL("CREATE TABLE p_midis (_id INTEGER PRIMARY KEY AUTOINCREMENT, midi INTEGER, playlist INTEGER, sort INTEGER)");
        // Playlist 7 holds MIDIs 2 and 6 with sort 1 and 2, and they must come back in that order
        // as MIDI playables.
        old.execSQL("INSERT INTO p_midis VALUES (3, 2, 7, 1), (4, 6, 7, 2)");
        old.execSQL("CREATE TABLE s (code TEXT PRIMARY KEY, value TEXT)");
        // The old high score sits in table s under this code, and readHighScore must still return
        // 42 after the upgrade.
        old.execSQL("INSERT INTO s VALUES ('highscore', '42')");
        old.setVersion(40);
        old.close();

        SQLiteDatabase db = AppDatabase.getDatabase(app);
        assertEquals(42, MidiGameActivity.readHighScore(db));
        // p_midis ends empty, so its rows were moved rather than copied.
        assertEquals(0, count(db, "SELECT count(*) FROM p_midis"));
        Playlist playlist = Playlist.loadPlaylist(7, db);
        assertEquals("Road trip", playlist.getName());
        assertEquals(Arrays.asList(new PlayableKey(2, "MIDI"), new PlayableKey(6, "MIDI")), playlist.getEntries());
        // The old songs table has no guide column, so saving a guide and reading it back shows
        // that the upgrade added one.
        Song mine = Song.findByName("Mine", db);
        mine.setGuide("guide.galvato");
        mine.save(db);
        assertEquals("guide.galvato", Song.findById(mine.getIntId(), db).guide);
        // The old file had no MIDIs, and six afterwards matches the seed of a first open.
        assertEquals(6, count(db, "SELECT count(*) FROM midis"));
    }

    /** An old playlist table without the sort column cannot be loaded; its rows stay. */
    @Test
    public void upgradeKeepsOldPlaylistsItCannotLoad() {
        forget();
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("data"), null);
        old.execSQL("CREATE TABLE p (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        old.execSQL("INSERT INTO p VALUES (7, 'Road trip')");
        old.execSQL("CREATE TABLE p_midis (_id INTEGER PRIMARY KEY AUTOINCREMENT, midi INTEGER, playlist INTEGER, sort INTEGER)");
        old.execSQL("INSERT INTO p_midis VALUES (3, 2, 7, 1)");
        old.setVersion(40);
        old.close();

        SQLiteDatabase db = AppDatabase.getDatabase(app);
        // The upgrade still finishes, and the playlist keeps its id and name.
        assertEquals(1, count(db, "SELECT count(*) FROM p WHERE _id = 7 AND name = 'Road trip'"));
    }

    @Test
    public void upgradeWithoutOldPlaylistsRunsTheFilesAgainAndKeepsUserData() {
        SQLiteDatabase db = fresh();
        Song song = new Song();
        song.setSongName("Mine");
        song.setFileName("mine.mp3");
        int songId = (int) song.save(db);
        int playlistId = (int) Playlist.createPlaylist("Mix", db);
        Playlist.addPlayable(songId, PlayableType.SONG, playlistId, db);
        Settings settings = Settings.load(db, AppDatabase.getInstance(RuntimeEnvironment.getApplication()));
        settings.disableLanguage("Filipino", db);
        MidiGameActivity.writeHighScore(9, db);
        // Setting version 71 and reopening makes the upgrade to 72 run over a database that
        // already has every table and some user rows.
        db.setVersion(71);
        db.close();

        db = fresh();
        assertEquals(72, db.getVersion());
        assertEquals("Mine", Song.findById(songId, db).getSongName());
        assertEquals(Collections.singletonList(new PlayableKey(songId, "SONG")), Playlist.loadPlaylist(playlistId, db).getEntries());
        assertEquals(Collections.singleton("English"), Settings.load(db, AppDatabase.getInstance(RuntimeEnvironment.getApplication())).getLanguages());
        assertEquals(9, MidiGameActivity.readHighScore(db));
        // The MIDI count stays at six rather than growing, even though the upgrade ran over seeded
        // data again.
        assertEquals(6, count(db, "SELECT count(*) FROM midis"));
        assertTrue(count(db, "SELECT count(*) FROM h") > 0);
    }
}
