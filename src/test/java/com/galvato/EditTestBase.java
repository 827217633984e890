/*
 * Gives the editing tests a fresh app database before each test. It also offers small helpers that
 * insert songs, read one value by SQL, write files of a given size, and read or set view text.
 */
package com.galvato;

import app.util.AppDatabaseTest;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import app.util.AppDatabase;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the editing-area tests: a fresh database, files, fields and waiting. */
abstract class EditTestBase {
    Application app;
    SQLiteDatabase db;

    @Before
    public void freshData() {
        AppDatabaseTest.forget();
        // The static field is cleared so that a value left by an earlier test does not carry over.
        SettingsActivity.database = null;
        app = RuntimeEnvironment.getApplication();
        // Screens that check write access to shared storage find it granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        db = AppDatabase.getDatabase(app);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    long song(String title, String lyrics, String fileName) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("artist", "Artist");
        v.put("lyrics", lyrics);
        v.put("fileName", fileName);
        // Every song gets the artist "Artist"; the return is the new row id, or -1 if the insert
        // fails.
        return db.insert("songs", null, v);
    }

    /** The first column of the query's first row. */
    String value(String sql, Object... args) {
        String[] texts = new String[args.length];
        // rawQuery binds only strings, so each argument is turned to text; for example, id 5
        // becomes "5".
        for (int i = 0; i < args.length; i++) texts[i] = String.valueOf(args[i]);
        try (Cursor c = db.rawQuery(sql, texts)) {
            // A query with no rows gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static File file(File dir, String name, int size) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        // Writes size zero bytes, replacing any file already at that path.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText still fires text watchers, so a search box filters as if the text had been typed.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
