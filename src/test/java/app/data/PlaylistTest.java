/*
 * Exercises Playlist's static storage methods on a fresh database. The tests create, list, rename
 * and delete playlists, and add, replace and remove their entries, each entry keyed by an id plus
 * a PlayableType. The summaries helper renders getAllPlaylists as name:count strings, so one
 * assertion covers both the order and each playlist's entry count.
 */
package app.data;

import android.database.sqlite.SQLiteDatabase;

import app.model.PlayableKey;
import app.model.PlaylistSummary;
import app.util.AppDatabaseTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Joins name and count with a colon, so the playlist created with a blank name reads back as
     * ":0" and its name comes back empty.
     */
    static List<String> summaries(SQLiteDatabase db) {
        List<String> rows = new ArrayList<>();
        for (PlaylistSummary s : Playlist.getAllPlaylists(db)) rows.add(s.getName() + ":" + s.getSongCount());
        return rows;
    }

    @Test
    public void playlistsListTheirEntriesByTypeAndCount() {
        SQLiteDatabase db = AppDatabaseTest.fresh();
        int road = (int) Playlist.createPlaylist("road", db);
        int empty = (int) Playlist.createPlaylist("  ", db);
        int best = (int) Playlist.createPlaylist("Best", db);
        // Entries are keyed by id and type together, so MIDI 3 and SONG 3 are two entries, while
        // adding MIDI 3 again returns -1 and adds nothing.
        Playlist.addPlayableIfAbsent(3, PlayableType.MIDI, road, db);
        Playlist.addPlayableIfAbsent(3, PlayableType.SONG, road, db);
        assertEquals(-1, Playlist.addPlayableIfAbsent(3, PlayableType.MIDI, road, db));
        Playlist.addPlayable(3, PlayableType.SONG, best, db);

        // The empty name sorts first and "Best" comes before "road"; road counts 2 because the
        // repeated add was skipped.
        assertEquals(Arrays.asList(":0", "Best:1", "road:2"), summaries(db));
        assertEquals(new HashSet<>(Arrays.asList(new PlayableKey(3, "MIDI"), new PlayableKey(3, "SONG"))),
                Playlist.loadPlayables(road, db));
        assertEquals(Collections.emptyList(), Playlist.loadPlaylist(empty, db).getEntries());

        // Removes song 3 from both road and Best, two rows, and leaves MIDI 3 in road because the
        // type is part of the match.
        assertEquals(2, Playlist.deleteSongFromAll(3, PlayableType.SONG, db));
        assertEquals(Collections.singletonList(new PlayableKey(3, "MIDI")), Playlist.loadPlaylist(road, db).getEntries());

        // replacePlayables swaps the whole entry set, leaving Best with exactly the keys given.
        Playlist.replacePlayables(best, Arrays.asList(new PlayableKey(1, "MIDI"), new PlayableKey(8, "SONG")), db);
        assertEquals(new HashSet<>(Arrays.asList(new PlayableKey(1, "MIDI"), new PlayableKey(8, "SONG"))),
                Playlist.loadPlayables(best, db));

        Playlist.renamePlaylist(road, "Zoo", db);
        // Deleting a playlist also drops its entries, so loadPlayables on the removed id yields an
        // empty set rather than leftover keys.
        assertEquals(1, Playlist.deletePlaylist(best, db));
        assertNull(Playlist.findPlaylistById(best, db));
        assertEquals(Collections.emptySet(), Playlist.loadPlayables(best, db));
        assertEquals(Arrays.asList(":0", "Zoo:1"), summaries(db));
    }

    @Test
    public void deleteAllRemovesEveryPlaylistWithItsEntries() {
        SQLiteDatabase db = AppDatabaseTest.fresh();
        Playlist.addPlayable(3, PlayableType.SONG, (int) Playlist.createPlaylist("road", db), db);
        Playlist.addPlayable(4, PlayableType.MIDI, (int) Playlist.createPlaylist("Best", db), db);
        // Returns the number of playlists removed, here two, and p_playables ends empty, so their
        // entries go with them.
        assertEquals(2, Playlist.deleteAll(db));
        assertEquals(0, AppDatabaseTest.count(db, "SELECT count(*) FROM p_playables"));
    }
}
