/*
 * Reads every row of table p into immutable Playlist objects through loadAll and writes one back
 * with save; each instance only carries the three column values, and both methods work on the
 * database handle the caller passes in.
 */
package app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Playlist {

    /**
     * Returns an empty list, never null, when the table has no rows; moveToFirst already sits on
     * row one, so that row is read before the loop and moveToNext handles the rest.
     */
    public static List<Playlist> loadAll(SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("SELECT _id, name, sort FROM p", null);
        int id = cursor.getColumnIndex("_id");
        int name = cursor.getColumnIndex("name");
        int sort = cursor.getColumnIndex("sort");
        List<Playlist> result = new ArrayList<Playlist>();
        if (!cursor.moveToFirst()) {
            cursor.close();
            return result;
        }
        result.add(new Playlist(cursor.getInt(id), cursor.getString(name), cursor.getInt(sort)));
        while (cursor.moveToNext())
            result.add(new Playlist(cursor.getInt(id), cursor.getString(name), cursor.getInt(sort)));
        cursor.close();
        return result;
    }

    public final int id;
    public final String name;
    public final int sort;

    public Playlist(int id, String name, int sort) {
        this.id = id;
        this.name = name;
        this.sort = sort;
    }

    public void save(SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues(1);
        // A null or whitespace-only name is written as an empty string, so this method never puts
        // null into the name column.
        contentValues.put("name", name != null && name.trim().length() > 0 ? name : "");
        contentValues.put("sort", sort);
        contentValues.put("_id", id);
        // The object's own id is inserted as _id instead of letting the table assign one.
        db.insert("p", null, contentValues);
    }

    @Override
    public String toString() {
        return "PlaylistData [id=" + id + ", name=" + name + ", sort=" + sort + "]";
    }
}
