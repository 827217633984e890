/*
 * Exercises DownloadsActivity against real files in the downloads folder. Each test writes files,
 * builds the screen and then reads rows straight from the list adapter. The database state comes
 * from EditTestBase. Each tap is checked through the SongDetailActivity intent it starts, and that
 * intent's _id is then looked up in the songs table.
 */
package com.galvato;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppDatabase;
import app.util.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsActivityTest extends EditTestBase {
    File downloads = new File(StoragePaths.downloadsDir);
    DownloadsActivity screen;
    ListView list;

    @Before
    public void emptyDownloads() {
        // Only the folder's direct entries are deleted, and a directory goes only when it is
        // empty, as the test-made "folder" is.
        File[] old = downloads.listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
    }

    /**
     * The list is read when the activity is set up, so files must be written before this is
     * called.
     */
    void open() {
        screen = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        list = screen.findViewById(R.id.listView);
    }

    /**
     * Each row joins the name view with the artist view, which for a download holds its size.
     */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.item_song_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.item_artist)).getText());
        }
        return rows;
    }

    /** Taps a row as a person would, after the half-second that separates two taps. */
    int tap(int position) {
        DownloadsActivity.lastItemClickTime = 0;
        list.performItemClick(null, position, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(SongDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("SONG", detail.getStringExtra("PLAYABLE_TYPE"));
        return detail.getIntExtra("_id", 0);
    }

    @Test
    public void listsFilesWithSizeAndFiltersBySearchBox() throws Exception {
        file(downloads, "Beta.mid", 1536);
        file(downloads, "alpha.mp3", 2048);
        new File(downloads, "folder").mkdirs();
        open();
        // Rows sort without regard to case, the empty folder is left out, and sizes round down:
        // 1536 bytes shows as 1 KB and 2048 bytes as 2 KB.
        assertEquals(List.of("alpha.mp3 2 KB", "Beta.mid 1 KB"), rows());
        View clear = screen.findViewById(R.id.clear_search_button);
        // The filter ignores case, and the clear button shows while the box holds text.
        type(screen, R.id.search_song_box, "bET");
        assertEquals(List.of("Beta.mid 1 KB"), rows());
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals(2, rows().size());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void tapOpensSongOrCatalogueEntryOrNewSong() throws Exception {
        file(downloads, "a-known.mp3", 10);
        file(downloads, "b-gamma.galvato2", 10);
        file(downloads, "c-fresh.ogg", 10);
        long known = song("Known", "", "a-known.mp3");
        // The catalogue table is created in the external database only if absent, so this works
        // whether or not that database already has it.
        AppDatabase.getExternalDatabase(app).execSQL("CREATE TABLE IF NOT EXISTS pro (_id, label, artist, size, "
                + "duration, guide, type, lyrics, hash, updated_at, created_by, source_url, fileName)");
        AppDatabase.getExternalDatabase(app).execSQL("INSERT INTO pro (_id, label, artist, type) VALUES (?, ?, ?, ?)",
                new Object[]{900, "b-gamma", "Gamma Band", "SONG"});
        open();

        assertEquals(known, tap(0));
        // b-gamma has no song row but matches a catalogue label once its suffix is dropped, so the
        // tap creates a song with the catalogue's title and artist and the download's file name.
        int catalogued = tap(1);
        assertEquals("b-gamma|Gamma Band|b-gamma.galvato2",
                value("SELECT title || '|' || artist || '|' || fileName FROM songs WHERE _id = ?", catalogued));
        // With neither a song nor a catalogue match, the new song takes the full file name as its
        // title.
        int fresh = tap(2);
        assertEquals("c-fresh.ogg|c-fresh.ogg",
                value("SELECT title || '|' || fileName FROM songs WHERE _id = ?", fresh));
    }
}
