/*
 * Tests SdFileChooserActivity, the file browser that EditSongActivity starts for a result to pick
 * an audio file. files() fills a Music folder with visible and hidden files and folders. rows
 * reads each list row as "name / second text / icon", and tap clicks a position. The chooser
 * starts at /sdcard/, and showDirectory moves it elsewhere. The expected lists show the rules:
 * ".." comes first, folders come before files, names sort without regard to case, hidden entries
 * are left out, and the song form's filter keeps only some lowercase audio extensions.
 */
package com.galvato;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdFileChooserActivityTest extends EditTestBase {
    File music = new File(Environment.getExternalStorageDirectory(), "Music");

    void files() throws Exception {
        // Every file gets 3 bytes, so each file row reads "File size: 3"; the dot-named entries
        // check that hidden files and folders are left out.
        for (String name : new String[]{"b.mp3", "A.mid", "c.MP3", "notes.txt", "README", ".hidden.mp3"})
            file(music, name, 3);
        file(new File(music, "Rock"), "inner.ogg", 3);
        new File(music, ".cache").mkdirs();
    }

    /** Each row as "name / second text / icon". */
    static List<String> rows(SdFileChooserActivity chooser) {
        ListView list = chooser.findViewById(R.id.list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The icon is compared by the name of the resource it was created from, such as
            // "folder" or "app_logo".
            int icon = shadowOf(((ImageView) row.findViewById(R.id.img1)).getDrawable()).getCreatedFromResId();
            rows.add(((TextView) row.findViewById(R.id.TextView01)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.TextView02)).getText() + " / "
                    + chooser.getResources().getResourceEntryName(icon));
        }
        return rows;
    }

    static void tap(SdFileChooserActivity chooser, int position) {
        ((ListView) chooser.findViewById(R.id.list_view)).performItemClick(null, position, 0);
    }

    @Test
    public void choosesFileFromDeviceStorageIntoTheSongForm() throws Exception {
        files();
        Intent edit = new Intent(app, EditSongActivity.class);
        EditSongActivity editor = Robolectric.buildActivity(EditSongActivity.class, edit).setup().get();
        editor.findViewById(R.id.browse_sd_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SdFileChooserActivity.class.getName(), request.intent.getComponent().getClassName());

        SdFileChooserActivity chooser = Robolectric.buildActivity(SdFileChooserActivity.class, request.intent).setup().get();
        // The chooser opens at /sdcard/, not at the Music folder.
        assertEquals(new File("/sdcard/"), SdFileChooserActivity.getCurrentDirectory(chooser));
        SdFileChooserActivity.showDirectory(chooser, music);
        // Under the editor's filter, only A.mid and b.mp3 remain; c.MP3, notes.txt, README and the
        // hidden entries are dropped, and the Rock folder sits before the files.
        assertEquals(List.of(".. / Parent Directory / icon_back", "Rock / Folder / folder",
                "A.mid / File size: 3 / app_logo", "b.mp3 / File size: 3 / app_logo"), rows(chooser));
        // Row 1 is the Rock folder, so tapping it opens that folder; tapping row 0, "..", then
        // returns to Music's four rows.
        tap(chooser, 1);
        assertEquals(List.of(".. / Parent Directory / icon_back", "inner.ogg / File size: 3 / app_logo"), rows(chooser));
        tap(chooser, 0);
        assertEquals(4, rows(chooser).size());
        // Row 3 is b.mp3, and choosing a file sets RESULT_OK on the chooser.
        tap(chooser, 3);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        // The result is handed back to the editor by hand, and the editor puts the file's absolute
        // path in the filename field.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals(new File(music, "b.mp3").getAbsolutePath(), text(editor, R.id.edit_filename));
    }

    @Test
    public void withoutFilterListsEveryVisibleFileWithItsIcon() throws Exception {
        files();
        // Built without the editor's intent, so no extension filter applies.
        SdFileChooserActivity chooser = Robolectric.buildActivity(SdFileChooserActivity.class).setup().get();
        SdFileChooserActivity.showDirectory(chooser, new File(music, "Rock"));
        // Starting in Rock and tapping ".." lands in Music; audio files get app_logo, other files
        // get whitepage32, and hidden entries are still left out.
        tap(chooser, 0);
        assertEquals(List.of(".. / Parent Directory / icon_back", "Rock / Folder / folder",
                "A.mid / File size: 3 / app_logo", "b.mp3 / File size: 3 / app_logo",
                "c.MP3 / File size: 3 / app_logo", "notes.txt / File size: 3 / whitepage32",
                "README / File size: 3 / whitepage32"), rows(chooser));
    }
}
