/*
 * Checks that MidiPlayable.loadById releases its cursor both when the row exists and when it does
 * not. The database is opened with a cursor factory that records every cursor it creates.
 */
package app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.AppDatabaseTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MidiPlayableTest {

    @Test
    public void loadByIdClosesItsCursorWhetherOrNotARowIsFound() {
        List<Cursor> opened = new ArrayList<>();
        // Reopens the seeded database file through this factory; the seed has a MIDI with id 3 and
        // none with id 99.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppDatabaseTest.fresh().getPath(), (d, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            opened.add(cursor);
            return cursor;
        }, SQLiteDatabase.OPEN_READWRITE);
        assertEquals("Amazing Grace", MidiPlayable.loadById(3, db).getSongName());
        assertNull(MidiPlayable.loadById(99, db));
        // Exactly two cursors shows that each load ran one query, so every cursor those queries
        // opened is checked below.
        assertEquals(2, opened.size());
        for (Cursor cursor : opened) assertTrue(cursor.isClosed());
        db.close();
    }
}
