/*
 * Tests the playlist screen. It covers editing entries in a dialog of searchable rows with check
 * boxes, removing an entry from the context menu, and playing entries in order or shuffled.
 * Playback is driven by hand: each Intent the activity starts is built into a
 * PlaylistPlayerActivity and ended with onSongCompleted. The result is fed back through
 * receiveResult, which makes the activity start the next entry. The controller test checks
 * last-item rules and that a cancelled result leaves the index alone.
 */
package com.galvato;

import app.util.AppDatabaseTest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.data.PlayableType;
import app.data.Playlist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {
    SQLiteDatabase db;
    int playlist, midi, song;

    /**
     * Each test starts with an empty playlist named Mine, one midi and two songs. Only the midi
     * and the first song share the Zeta prefix used by the search.
     */
    @Before
    public void data() {
        db = AppDatabaseTest.fresh();
        playlist = (int) Playlist.createPlaylist("Mine", db);
        midi = insert("midis", "Zeta Midi");
        song = insert("songs", "Zeta Song");
        insert("songs", "Other Song");
    }

    int insert(String table, String title) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("artist", "Artist");
        v.put("duration", "3:00");
        return (int) db.insert(table, null, v);
    }

    PlaylistActivity open() {
        Intent i = new Intent().putExtra("PLAYLIST_ID", playlist).putExtra("PLAYLIST_NAME", "Mine");
        PlaylistActivity a = Robolectric.buildActivity(PlaylistActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static View rowView(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row, so each call reads the current
        // state.
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void editSongsThenRemoveOne() {
        Playlist.addPlayable(midi, PlayableType.MIDI, playlist, db);
        PlaylistActivity activity = open();
        activity.findViewById(R.id.playlist_edit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.search_song_box)).setText("Zeta");
        ListView songs = dialog.findViewById(android.R.id.list);
        assertEquals(2, songs.getAdapter().getCount());
        View midiRow = rowView(songs, 0), songRow = rowView(songs, 1);
        assertEquals("Zeta Midi", text(midiRow, R.id.item_song_name));
        assertTrue(((CheckBox) midiRow.findViewById(R.id.list_selected)).isChecked());
        assertEquals("Zeta Song", text(songRow, R.id.item_song_name));
        assertFalse(((CheckBox) songRow.findViewById(R.id.list_selected)).isChecked());

        songs.performItemClick(songRow, 1, 1);
        assertTrue(((CheckBox) songRow.findViewById(R.id.list_selected)).isChecked());
        // Saving closes the dialog and reloads the list with both entries, the midi first.
        dialog.findViewById(R.id.playlist_editor_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Zeta Midi", text(rowView(list, 0), R.id.item_song_name));
        assertEquals("Zeta Song", text(rowView(list, 1), R.id.item_song_name));

        // A long press on row 0 picks that entry for the context menu. removeMenuId then drops the
        // midi from the list and the database, leaving the song.
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, 0), 0, 0);
        activity.onContextItemSelected(new RoboMenuItem(activity.removeMenuId));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("SONG", text(rowView(list, 0), R.id.list_playlist_item_type));
        assertEquals(1, Playlist.loadPlayables(playlist, db).size());
    }

    /** Plays the given PlaylistActivity request's entry to its end. */
    Intent player(Intent request, String type, int id) {
        // The request must target PlaylistPlayerActivity with the given type. The built player
        // stays open until onSongCompleted, then finishes with RESULT_OK. The request is returned
        // so the caller can feed that result back.
        assertEquals(PlaylistPlayerActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(type, request.getStringExtra("PLAYABLE_TYPE"));
        PlaylistPlayerActivity step = Robolectric.buildActivity(PlaylistPlayerActivity.class, request).setup().get();
        assertEquals(id, step.playableId);
        assertEquals(type, step.songType.name());
        assertFalse(step.isFinishing());
        step.onSongCompleted();
        assertTrue(step.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
        return request;
    }

    @Test
    public void playRunsTheEntriesInOrder() {
        PlaylistActivity activity = open();
        activity.findViewById(R.id.playlist_play).performClick();
        // With no entries, Play shows a toast and starts nothing.
        assertEquals("Click Edit button to start adding songs to this playlist.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Playlist.addPlayable(midi, PlayableType.MIDI, playlist, db);
        Playlist.addPlayable(song, PlayableType.SONG, playlist, db);
        activity = open();
        activity.findViewById(R.id.playlist_play).performClick();
        Intent first = player(shadowOf(activity).getNextStartedActivity(), "MIDI", midi);
        // The first request carries CURRENT_INDEX 0 and SHUFFLE false. After its OK result the
        // activity starts index 1, and after that one nothing more.
        assertEquals(0, first.getIntExtra("CURRENT_INDEX", -1));
        assertFalse(first.getBooleanExtra("SHUFFLE", true));
        shadowOf(activity).receiveResult(first, Activity.RESULT_OK, null);
        Intent second = player(shadowOf(activity).getNextStartedActivity(), "SONG", song);
        assertEquals(1, second.getIntExtra("CURRENT_INDEX", -1));
        shadowOf(activity).receiveResult(second, Activity.RESULT_OK, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shufflePlaysEveryEntryOnceThenStops() {
        List<Integer> songs = new ArrayList<>(), played = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            songs.add(insert("songs", "Shuffled " + i));
            Playlist.addPlayable(songs.get(i), PlayableType.SONG, playlist, db);
        }
        PlaylistActivity activity = open();
        activity.findViewById(R.id.playlist_shuffle).performClick();
        // The loop runs until no further player is started, returning an OK result each time. Six
        // plays covering all six song ids mean each entry played once.
        for (Intent request; (request = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertTrue(request.getBooleanExtra("SHUFFLE", false));
            PlaylistPlayerActivity step = Robolectric.buildActivity(PlaylistPlayerActivity.class, request).setup().get();
            played.add(step.playableId);
            step.onSongCompleted();
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        }
        assertEquals(6, played.size());
        assertTrue(played.containsAll(songs));
    }

    @Test
    public void controllerIndexAndLastItemRules() {
        PlaylistActivity activity = open();
        // With no entries, index 0 already counts as the last item.
        assertTrue(activity.playbackController.setIndex(0).isLastItem()); // empty playlist

        Playlist.addPlayable(midi, PlayableType.MIDI, playlist, db);
        Playlist.addPlayable(song, PlayableType.SONG, playlist, db);
        activity.loadSongs();
        PlaylistActivity.PlaybackController c = activity.playbackController;
        assertFalse(c.setIndex(0).isLastItem());
        assertTrue(c.setIndex(1).isLastItem());
        // An index past the end, such as 5 in a two-entry list, still counts as last.
        assertTrue(c.setIndex(5).isLastItem());

        // From index 0, advance moves to 1 and takes that entry's type, SONG. At the last index,
        // advance leaves currentIndex at 1.
        c.setIndex(0).setType(PlayableType.MIDI).advance();
        assertEquals(1, c.currentIndex);
        assertEquals(PlayableType.SONG, c.playableType);
        c.advance();
        assertEquals(1, c.currentIndex);

        // A cancelled player does not move on.
        Intent started = shadowOf(activity).getNextStartedActivity();
        c.setIndex(0);
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(0, c.currentIndex);
    }

    @Test
    public void rowRedrawnAfterATapKeepsItsState() {
        PlaylistActivity activity = open();
        activity.findViewById(R.id.playlist_edit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView songs = dialog.findViewById(android.R.id.list);
        // Tapping row 2 checks it. Building the row again without a recycled view still shows it
        // checked, so the state is held outside the view.
        songs.performItemClick(rowView(songs, 2), 2, 2);
        // Scrolled off and back: the row is drawn anew, and a second tap unchecks it.
        View redrawn = rowView(songs, 2);
        assertTrue(((CheckBox) redrawn.findViewById(R.id.list_selected)).isChecked());
        songs.performItemClick(redrawn, 2, 2);
        dialog.findViewById(R.id.playlist_editor_save).performClick();
        // The second tap unchecked the row, so saving leaves the playlist empty.
        assertTrue(Playlist.loadPlayables(playlist, db).isEmpty());
    }
}
