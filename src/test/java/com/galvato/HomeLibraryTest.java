/*
 * Exercises the library list shared by HomeActivity and the TV list screen: search and language
 * filtering, taps, the row context menu, playlists and deletion. Each test adds one song to the
 * seeded MIDIs, opens a screen with a search term, and then reads or taps rows. Rows are laid out
 * by hand so that their views exist. Context menus appear as AlertDialog lists of MenuItems, and
 * choices are made by menu title rather than by position.
 */
package com.galvato;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import app.audiosearch.SongListFragment;
import app.data.PlayableType;
import app.data.Playlist;
import app.data.Settings;
import app.ui.ListHighlighter;
import app.util.AppDatabase;
import app.util.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeLibraryTest extends HomeTestBase {
    int songId;
    HomeActivity home;
    ListView list;

    @Before
    public void library() {
        // The seed holds midis 1-6 (Twinkle and Row with guides; Bahay Kubo in Filipino).
        songId = song("Zq Little Song", "Qq Band");
    }

    Settings settings() {
        return Settings.load(db, AppDatabase.getInstance(RuntimeEnvironment.getApplication()));
    }

    void open(Class<? extends HomeActivity> screen, String search) {
        home = start(screen);
        // The list is captured once per open; later changes to the search text filter this same
        // list.
        list = home.libraryFragment.songList;
        home.libraryFragment.searchBox.setText(search);
        // Draining the looper lets the filtering triggered by the search text finish before rows
        // are read.
        idle();
    }

    List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(row(list, i));
        return rows;
    }

    View rowView(int position) {
        // Measuring and laying out at 480 by 2000 makes the list create its child views;
        // getChildAt counts on-screen children, which match adapter positions only while the list
        // starts at its first row and every row fits.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position);
    }

    /** Long-presses a row and returns the titles of the context menu it opens. */
    List<String> longPress(int position) {
        list.showContextMenuForChild(rowView(position));
        // The context menu shows as the latest dialog, whose list adapter holds the menu items.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            titles.add(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString());
        return titles;
    }

    void choose(int position, String action) {
        // The action is looked up by title in the menu just opened, so the index follows whatever
        // items that row offers.
        int index = longPress(position).indexOf(action);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, 0);
        idle();
    }

    @Test
    public void listShowsSongsAndMidisAndSearchFilters() {
        open(HomeActivity.class, "Little");
        // The two seeded MIDIs containing "Little" and the added song all match, sorted by title;
        // Twinkle has guides, shown as KARAOKE after its artist.
        assertEquals(List.of("Mary Had a Little Lamb / Traditional",
                "Twinkle, Twinkle, Little Star / Traditional KARAOKE", "Zq Little Song / Qq Band"), rows());
        home.libraryFragment.searchBox.setText("Foster");
        // The search also matches on the artist.
        assertEquals(List.of("Oh! Susanna / Stephen Foster"), rows());
        View clear = home.findViewById(R.id.clear_search_button);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", home.libraryFragment.searchBox.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        // An empty search lists all seven rows: the six seeded MIDIs plus the added song.
        assertEquals(7, list.getAdapter().getCount());
    }

    @Test
    public void onlyEnabledLanguagesMidisAreListed() {
        open(HomeActivity.class, "Bahay");
        assertEquals(List.of("Bahay Kubo / Traditional"), rows());
        assertEquals(View.GONE, home.findViewById(R.id.request_wrapper).getVisibility());
        settings().disableLanguage("Filipino", db);
        // Setting the search again after Filipino is disabled leaves Bahay Kubo out.
        home.libraryFragment.searchBox.setText("Bahay");
        assertEquals(0, list.getAdapter().getCount());
        // With no rows left, the request area becomes visible.
        assertEquals(View.VISIBLE, home.findViewById(R.id.request_wrapper).getVisibility());
        home.libraryFragment.searchBox.setText("");
        // Six rows remain: five MIDIs plus the added song.
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void tapOpensPlayerOrDetailAndDropsQuickSecondTap() {
        open(HomeActivity.class, "Little");
        // Row 1 is Twinkle, MIDI id 1, which a tap sends to the player as MIDI.
        list.performItemClick(rowView(1), 1, 0);
        Intent player = started(home, KaraokePlayerActivity.class);
        assertEquals(1, player.getIntExtra("_id", 0));
        assertEquals("MIDI", player.getStringExtra("PLAYABLE_TYPE"));
        list.performItemClick(rowView(2), 2, 0);
        // A second tap straight after the first is dropped, so nothing starts.
        assertNull(shadowOf(home).getNextStartedActivity());
        SongListFragment.lastClickTime = 0; // as if 500 ms had passed
        list.performItemClick(rowView(2), 2, 0);
        Intent detail = started(home, SongDetailActivity.class);
        assertEquals(songId, detail.getIntExtra("_id", 0));
        assertEquals("SONG", detail.getStringExtra("PLAYABLE_TYPE"));
    }

    @Test
    public void rowMenuAndRecordButtonActOnTheRow() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(HomeActivity.class, "Little");
        // A MIDI row offers five actions; a song row adds Edit Song and Delete Song.
        assertEquals(List.of("Play", "Record", "Add to Playlist", "Search in YouTube", "Karaoke Editor"),
                longPress(0));
        choose(0, "Play");
        // Row 0 is Mary Had a Little Lamb, whose MIDI id is 5.
        assertEquals(5, started(home, KaraokePlayerActivity.class).getIntExtra("_id", 0));
        choose(0, "Record");
        started(home, KaraokeRecordActivity.class);
        choose(0, "Search in YouTube");
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().contains("Mary Had"));
        choose(0, "Karaoke Editor");
        assertEquals("MIDI", started(home, KaraokeEditorActivity.class).getStringExtra("PLAYABLE_TYPE"));

        assertEquals(List.of("Play", "Record", "Add to Playlist", "Search in YouTube", "Edit Song",
                "Karaoke Editor", "Delete Song"), longPress(2));
        choose(2, "Edit Song");
        assertEquals(songId, started(home, EditSongActivity.class).getIntExtra("_id", 0));
        // The row's record button picks the recorder by type: SongRecordActivity for a song,
        // KaraokeRecordActivity for a MIDI.
        rowView(2).findViewById(R.id.item_record).performClick();
        assertEquals(songId, started(home, SongRecordActivity.class).getIntExtra("_id", 0));
        rowView(0).findViewById(R.id.item_record).performClick();
        assertEquals("MIDI", started(home, KaraokeRecordActivity.class).getStringExtra("PLAYABLE_TYPE"));
    }

    @Test
    public void addToPlaylistPicksOneOrCreatesOne() {
        long party = Playlist.createPlaylist("Party", db);
        open(HomeActivity.class, "Zq");
        for (String toast : new String[]{"Song successfully added to playlist.", "Song exists on the playlist already."}) {
            choose(0, "Add to Playlist");
            AlertDialog selector = (AlertDialog) ShadowDialog.getLatestDialog();
            // The selector's playlist list is the first child of the dialog's custom view.
            ListView playlists = (ListView) ((ViewGroup) selector.findViewById(android.R.id.custom)).getChildAt(0);
            // The playlist's id goes in as the id of the clicked item.
            playlists.performItemClick(playlists.getAdapter().getView(0, null, playlists), 0, party);
            // The same choice is made twice: the first time adds the song, and the second finds it
            // already there.
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        choose(0, "Add to Playlist");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.playlist_name)).setText("Fresh");
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Exactly one entry must link the new playlist to this song as a SONG.
        assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM p_playables x JOIN p ON p._id = x.playlist"
                + " WHERE p.name = 'Fresh' AND x.playable = ? AND x.type = 'SONG'", new String[]{"" + songId}));
    }

    @Test
    public void deleteSongRemovesRowGuidePlaylistEntriesAndTickedFile() throws Exception {
        File audio = new File(StoragePaths.downloadsDir, "Zq Little Song.mp3");
        File kept = new File(StoragePaths.downloadsDir, "Zq Kept.mp3");
        audio.getParentFile().mkdirs();
        assertTrue(audio.createNewFile() && kept.createNewFile());
        song("Zq Kept", "Qq Band");
        // A guide row and a playlist entry are added so the delete can be seen removing both.
        ListHighlighter.insertRecord(songId, PlayableType.SONG, "0=1", db);
        Playlist.addPlayable(songId, PlayableType.SONG, (int) Playlist.createPlaylist("Party", db), db);
        open(HomeActivity.class, "Zq");
        // Rows sort by title, so position 1 is Zq Little Song and position 0 is Zq Kept; deleting
        // from the end keeps the lower position valid, and the count drops from 2 to 1 to 0.
        for (int position = 1; position >= 0; position--) {
            choose(position, "Delete Song");
            androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            ((CheckBox) confirm.findViewById(R.id.delete_audio)).setChecked(position == 1);
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(position, list.getAdapter().getCount());
        }
        // Only the ticked song's file is gone; the file of Zq Kept stays.
        assertFalse(audio.exists());
        assertTrue(kept.exists());
        // The song's guide row in ch and its playlist entries are removed along with it.
        assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM ch WHERE _id = " + songId + " AND type = 'SONG'", null));
        assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM p_playables WHERE type = 'SONG' AND playable = " + songId, null));
    }

    @Test
    public void tvStartShowsTheLibraryWithActionsHidden() {
        TvSplashActivity splash = start(TvSplashActivity.class);
        // The TV splash forwards to the TV list and finishes.
        started(splash, TvMidiListActivity.class);
        assertTrue(splash.isFinishing());
        open(TvMidiListActivity.class, "Little");
        // The TV list shows the same three matches as the phone list.
        assertEquals(3, list.getAdapter().getCount());
        // On TV the record and add-song buttons are hidden, and the row menu keeps only Play and
        // Search in YouTube.
        assertEquals(View.GONE, rowView(0).findViewById(R.id.item_record).getVisibility());
        assertEquals(View.GONE, home.libraryFragment.addSongButton.getVisibility());
        assertEquals(List.of("Play", "Search in YouTube"), longPress(2));
    }
}
