/*
 * Tests the language checkboxes in SettingsActivity. They store the chosen languages under the
 * "languages" key in the settings table and limit the HomeActivity library to songs in those
 * languages. titles reads the first column of every row a query returns, while db and value from
 * EditTestBase read the same database the activity writes to.
 */
package com.galvato;

import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends EditTestBase {

    List<String> titles(String sql) {
        List<String> titles = new ArrayList<>();
        // Try-with-resources closes the cursor even if reading fails.
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) titles.add(c.getString(0));
        }
        return titles;
    }

    @Test
    public void languageBoxesShowStoreAndFilterTheLibrary() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox english = settings.findViewById(R.id.settings_languages_english);
        CheckBox filipino = settings.findViewById(R.id.settings_languages_tagalog);
        // With the default stored settings, both boxes start checked.
        assertTrue(english.isChecked());
        assertTrue(filipino.isChecked());

        english.performClick();
        assertFalse(english.isChecked());
        // Unchecking English leaves only "Filipino" stored and flags SongSearchFragment to reload
        // on its next resume.
        assertEquals("Filipino", value("SELECT setting_value FROM settings WHERE setting_key = 'languages'"));
        assertTrue(SongSearchFragment.reloadOnResume);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling lets the library finish loading before its rows are read.
        idle();
        ListView library = home.libraryFragment.songList;
        List<String> listed = new ArrayList<>();
        // Column 1 of each library cursor row is the title, which is compared against the Filipino
        // MIDI titles.
        for (int i = 0; i < library.getAdapter().getCount(); i++)
            listed.add(((Cursor) library.getAdapter().getItem(i)).getString(1));
        List<String> filipinoMidis = titles("SELECT title FROM midis WHERE language = 'Filipino' ORDER BY title");
        // This is checked to be non-empty so the equality below cannot pass with two empty lists.
        assertFalse(filipinoMidis.isEmpty());
        assertEquals(filipinoMidis, listed);

        // Unchecking the last checked box is refused: the box is checked again, a toast explains
        // why, and the stored value stays "Filipino".
        filipino.performClick();
        assertTrue(filipino.isChecked());
        assertEquals("Cannot uncheck all languages.", ShadowToast.getTextOfLatestToast());
        assertEquals("Filipino", value("SELECT setting_value FROM settings WHERE setting_key = 'languages'"));
    }

    @Test
    public void screenOpensWhenNoLanguagesAreStored() {
        // With the row deleted, the screen still opens, with both boxes unchecked instead of
        // failing.
        db.delete("settings", "setting_key = ?", new String[]{"languages"});
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((CheckBox) settings.findViewById(R.id.settings_languages_english)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.settings_languages_tagalog)).isChecked());
    }
}
