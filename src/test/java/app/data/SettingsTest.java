/*
 * Checks the language choices kept in the settings table, both through the settings screen's check
 * boxes and through Settings directly. Unchecking a box writes the reduced set at once. Unchecking
 * the last remaining language is refused with a toast and the box stays checked. Enabling and
 * disabling still work after the languages row has been deleted.
 */
package app.data;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;

import com.galvato.R;
import com.galvato.SettingsActivity;

import app.util.AppDatabase;
import app.util.AppDatabaseTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Builds a new Settings from the given database on every call, so each check reads what the
     * screen stored.
     */
    static Set<String> stored(SQLiteDatabase db) {
        return Settings.load(db, AppDatabase.getInstance(RuntimeEnvironment.getApplication())).getLanguages();
    }

    @Test
    public void settingsScreenEnablesAndDisablesLanguagesButKeepsTheLastOne() {
        SQLiteDatabase db = AppDatabaseTest.fresh();
        // Clears the static handle the screen keeps, so it does not hold one from an earlier test.
        SettingsActivity.database = null;
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox english = screen.findViewById(R.id.settings_languages_english);
        CheckBox filipino = screen.findViewById(R.id.settings_languages_tagalog);
        assertTrue(english.isChecked() && filipino.isChecked());

        filipino.performClick();
        assertEquals(Collections.singleton("English"), stored(db));

        // English is now the only language, so this click must be refused; idling the main looper
        // lets the toast be posted before it is read.
        english.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(english.isChecked());
        assertEquals("Cannot uncheck all languages.", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singleton("English"), stored(db));

        filipino.performClick();
        assertEquals(new HashSet<>(Arrays.asList("English", "Filipino")), stored(db));
    }

    @Test
    public void languagesChangeWhenTheLanguagesRowIsAbsent() {
        SQLiteDatabase db = AppDatabaseTest.fresh();
        // With the row gone, enableLanguage and disableLanguage start from no stored value, and
        // the result is still English alone.
        db.delete("settings", "setting_key = ?", new String[]{"languages"});
        Settings settings = Settings.load(db, AppDatabase.getInstance(RuntimeEnvironment.getApplication()));
        settings.enableLanguage("English", db);
        settings.disableLanguage("Filipino", db);
        assertEquals(Collections.singleton("English"), settings.getLanguages());
    }
}
