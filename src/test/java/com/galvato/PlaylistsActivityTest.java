/*
 * Drives PlaylistsActivity under Robolectric through its list, its dialogs and its context menu,
 * and checks the rows it shows against the playlists stored in AppDatabase. The helpers read a row
 * as "name|count", answer the latest alert dialog, and open a row's context menu. Each test builds
 * a fresh activity after the database is forgotten. Dialog answers idle the main looper so that
 * work posted by the dialog has run before the rows are read.
 */
package com.galvato;

import app.util.AppDatabaseTest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.data.PlayableType;
import app.data.Playlist;
import app.util.AppDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsActivityTest {
    /**
     * Each test sets this field, and the helpers read from it, so a helper must only be called
     * after the activity is built.
     */
    PlaylistsActivity activity;

    @Before
    public void freshDatabase() {
        // Runs before each test so that playlists from one test never appear in the next; the
        // tests count rows exactly, so leftovers would break them.
        AppDatabaseTest.forget();
    }

    /** Texts of row i as "name|count". */
    String row(int i) {
        ListView list = activity.findViewById(R.id.list_view);
        // Builds a new row view with no recycled view passed in, so the texts come straight from
        // the adapter's current data.
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.playlist_name)).getText() + "|"
                + ((TextView) v.findViewById(R.id.playlist_songs_count)).getText();
    }

    int rows() {
        return ((ListView) activity.findViewById(R.id.list_view)).getAdapter().getCount();
    }

    void answer(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.playlist_name)).setText(name);
        // The positive button saves the typed name, and idling the main looper afterwards lets
        // posted work finish before the rows are checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void menu(int row, int itemId) {
        ListView list = activity.findViewById(R.id.list_view);
        // The long-click comes first so that the activity knows which row the following menu item
        // acts on; the row index serves as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        activity.onContextItemSelected(new RoboMenuItem(itemId));
    }

    @Test
    public void createRenameDeleteAndOpen() {
        activity = Robolectric.buildActivity(PlaylistsActivity.class).setup().get();
        activity.findViewById(R.id.new_playlist).performClick();
        answer("Rock");
        activity.findViewById(R.id.new_playlist).performClick();
        answer("Jazz");
        assertEquals(2, rows());
        // Jazz is listed before Rock even though Rock was created first, so rows are ordered by
        // name rather than by creation.
        assertEquals("Jazz|0 songs", row(0));
        assertEquals("Rock|0 songs", row(1));

        menu(1, activity.renameMenuId);
        // The rename dialog opens prefilled with the row's current name.
        assertEquals("Rock", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.playlist_name)).getText().toString());
        answer("Blues");
        // Rock renamed to Blues moves to the top, which shows the list is sorted again after a
        // rename.
        assertEquals("Blues|0 songs", row(0));
        assertEquals("Jazz|0 songs", row(1));

        menu(0, activity.deleteMenuId);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows());
        assertEquals("Jazz|0 songs", row(0));

        ListView list = activity.findViewById(R.id.list_view);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Jazz", open.getStringExtra("PLAYLIST_NAME"));
        // The extra must equal the id of the only stored playlist; -1 is the default that would
        // come back if the extra were missing.
        assertEquals(Playlist.getAllPlaylists(AppDatabase.getDatabase(activity)).get(0).getId(), open.getIntExtra("PLAYLIST_ID", -1));
    }

    @Test
    public void songCountsAndBlankNames() {
        activity = Robolectric.buildActivity(PlaylistsActivity.class).setup().get();
        SQLiteDatabase db = AppDatabase.getDatabase(activity);
        // These playlists are written straight to the database, so loadPlaylists is called by hand
        // to refresh the list.
        int one = (int) Playlist.createPlaylist("One", db);
        int two = (int) Playlist.createPlaylist("Two", db);
        Playlist.createPlaylist("Zero", db);
        Playlist.addPlayable(1, PlayableType.MIDI, one, db);
        Playlist.addPlayable(1, PlayableType.MIDI, two, db);
        // Two holds one MIDI and one song entry and reads "2 songs", so the count covers both
        // kinds; One holds a single entry and gets the singular "1 song".
        Playlist.addPlayable(2, PlayableType.SONG, two, db);
        activity.loadPlaylists();
        assertEquals("One|1 song", row(0));
        assertEquals("Two|2 songs", row(1));
        assertEquals("Zero|0 songs", row(2));

        // A blank name neither creates nor renames.
        activity.findViewById(R.id.new_playlist).performClick();
        answer("  ");
        menu(0, activity.renameMenuId);
        answer("");
        // There are still three rows and row 0 is still One, so neither the whitespace-only name
        // nor the empty rename changed anything.
        assertEquals(3, rows());
        assertEquals("One|1 song", row(0));
    }
}
