/*
 * Covers EditSongActivity in add mode and edit mode through its views and menu, on EditTestBase's
 * fresh database. Each test opens the editor with or without an _id, types into the fields, saves
 * through the menu and then reads the songs row back with SQL. Files chosen from outside the songs
 * folder, directly or through the system picker, are expected to land as copies in
 * StoragePaths.songsDir.
 */
package com.galvato;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;

import app.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditSongActivityTest extends EditTestBase {

    /**
     * A zero id leaves the extra out, so the editor opens for a new song; any other id goes in as
     * an int.
     */
    EditSongActivity open(long songId) {
        Intent intent = new Intent(app, EditSongActivity.class);
        if (songId != 0) intent.putExtra("_id", (int) songId);
        return Robolectric.buildActivity(EditSongActivity.class, intent).setup().get();
    }

    /** Saves through the menu's Save and returns the _id the result carries. */
    long save(EditSongActivity editor) {
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The result carries the id as a long, unlike the int extra that opens the editor; the
        // value is 0 if the extra is absent.
        return shadowOf(editor).getResultIntent().getLongExtra("_id", 0);
    }

    @Test
    public void addSongRefusesBlankTitleThenSavesNewRow() {
        EditSongActivity editor = open(0);
        // A title of only spaces counts as blank: the save is refused with a toast and the editor
        // stays open.
        type(editor, R.id.edit_song_title, "  ");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals("Please enter a song title", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        type(editor, R.id.edit_song_title, "Yesterday");
        type(editor, R.id.edit_song_artist, "Beatles");
        type(editor, R.id.edit_song_lyrics, "Line one\nLine two");
        type(editor, R.id.edit_filename, "yesterday.mp3");
        long id = save(editor);
        // Line breaks are stored as the four characters backslash, r, backslash, n, which is why
        // the expected SQL text escapes its backslashes.
        assertEquals("Yesterday|Beatles|Line one\\r\\nLine two|yesterday.mp3",
                value("SELECT title || '|' || artist || '|' || lyrics || '|' || fileName FROM songs WHERE _id = ?", id));
    }

    @Test
    public void editLoadsLocksBundledFileAndCopiesOutsideFileOnSave() throws Exception {
        EditSongActivity editor = open(song("Bundled", "a\\r\\nb", "tune.galvato2"));
        assertEquals("Bundled", text(editor, R.id.edit_song_title));
        // Loading turns the stored escaped pair back into a real newline, so "a" and "b" appear on
        // two lines.
        assertEquals("a\nb", text(editor, R.id.edit_song_lyrics));
        assertEquals("tune.galvato2", text(editor, R.id.edit_filename));
        // A bare file name with no folder counts as bundled: the field is disabled and all three
        // file-choosing buttons are gone.
        assertFalse(editor.findViewById(R.id.edit_filename).isEnabled());
        for (int button : new int[]{R.id.browse_sd_button, R.id.browse_button, R.id.select_audio})
            assertEquals(View.GONE, editor.findViewById(button).getVisibility());

        // An audio file in shared Music storage, outside the songs folder, keeps select_audio
        // available.
        File outside = file(new File(Environment.getExternalStorageDirectory(), "Music"), "own.mp3", 10);
        long id = song("Own", "", outside.getPath());
        editor = open(id);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.select_audio).getVisibility());
        type(editor, R.id.edit_song_title, "Own Song");
        assertEquals(id, save(editor));
        File copy = new File(StoragePaths.songsDir, "own.mp3");
        assertTrue(copy.exists());
        // Saving copies the outside file into the songs folder and stores the absolute path of the
        // copy.
        assertEquals("Own Song|" + copy.getAbsolutePath(),
                value("SELECT title || '|' || fileName FROM songs WHERE _id = ?", id));
        // A single row with the new title shows that the save updated the existing song instead of
        // inserting another.
        assertEquals("1", value("SELECT count(*) FROM songs WHERE title = 'Own Song'"));
    }

    @Test
    public void systemPickerChoiceIsCopiedIntoSongsFolder() throws Exception {
        EditSongActivity editor = open(0);
        editor.findViewById(R.id.select_audio).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        // The select button starts a chooser for a result, which the test answers below with a
        // content Uri.
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());

        Uri uri = Uri.parse("content://picker.test/doc/7");
        // Registering Picker under the Uri's authority lets the name lookup succeed, while the
        // stream registered next supplies the bytes to copy.
        Robolectric.setupContentProvider(Picker.class, "picker.test");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("tune".getBytes()));
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        File copy = new File(StoragePaths.songsDir, "picked.mp3");
        // The copy is named after the provider's display name, and its path replaces the text of
        // the file field.
        assertEquals(copy.getAbsolutePath(), text(editor, R.id.edit_filename));
        assertEquals("tune", new String(Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void searchLyricsAsksForTitleThenOpensBrowser() {
        EditSongActivity editor = open(0);
        // The view argument is not needed here, so null is passed; an empty title only yields a
        // toast.
        editor.searchLyricsOnline(null);
        assertEquals("Please enter Song Title.", ShadowToast.getTextOfLatestToast());
        type(editor, R.id.edit_song_title, "Yesterday");
        type(editor, R.id.edit_song_artist, "Beatles");
        editor.searchLyricsOnline(null);
        Intent browser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Title and artist follow "Lyrics" in the query, with spaces encoded as %20.
        assertEquals("https://www.google.com.ph/search?q=Lyrics%20Yesterday%20Beatles", browser.getDataString());
    }

    /** The system picker's document: only its display name. */
    public static class Picker extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Any query, whatever its arguments, returns a single row holding only the display name;
         * the other operations do nothing.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"picked.mp3"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
