/*
 * Shows language check boxes for English and Filipino from the stored Settings and writes each
 * toggle back. The SQLite handle is a static field shared by all instances, reopened through the
 * AppDatabase helper once closed. Both onCreate and languageClicked load Settings through it.
 */
package com.galvato;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import app.data.Settings;

import app.util.AppDatabase;
import app.util.StringUtils;
import app.util.AppUtils;

import java.security.InvalidParameterException;

public class SettingsActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Static, so it outlives this activity; getDatabase replaces it once it has been closed.
     */
    public static SQLiteDatabase database = null;
    public AppDatabase dbHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setContentView(R.layout.settings);

        CheckBox english = this.findViewById(R.id.settings_languages_english);
        CheckBox tagalog = this.findViewById(R.id.settings_languages_tagalog);

        Settings settings = Settings.load(getDatabase(), getDbHelper());

        english.setChecked(settings.getLanguages() != null && settings.getLanguages().contains("English"));
        // The Tagalog box reflects the "Filipino" entry in the stored languages.
        tagalog.setChecked(settings.getLanguages() != null && settings.getLanguages().contains("Filipino"));
    }

    public final AppDatabase getDbHelper() {
        if (dbHelper == null) {
            dbHelper = AppDatabase.getInstance(this);
        }

        return dbHelper;
    }

    public final SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = getDbHelper().getWritableDatabase();
        }

        return database;
    }

    /**
     * Click handler for the language boxes; each box's tag holds the language name passed to
     * Settings.
     */
    public void languageClicked(View view) {
        if (!(view instanceof CheckBox)) {
            return;
        }
        // Set even when the tag turns out blank, so the song search fragment reloads its list on
        // its next resume.
        SongSearchFragment.reloadOnResume = true;
        CheckBox checkBox = (CheckBox) view;
        boolean checked = checkBox.isChecked();
        String tag = checkBox.getTag().toString();

        if (StringUtils.isBlank(tag)) {
            return;
        }

        Settings settings = Settings.load(getDatabase(), getDbHelper());

        if (checked) {
            settings.enableLanguage(tag, getDatabase());
        } else {
            // disableLanguage can refuse by throwing InvalidParameterException; the box is then
            // checked again and the exception's message shown, so the box stays checked.
            try {
                settings.disableLanguage(tag, getDatabase());
            } catch (InvalidParameterException e) {
                checkBox.setChecked(true);
                AppUtils.showLongToast(e.getMessage(), this);
            }
        }
    }
}
