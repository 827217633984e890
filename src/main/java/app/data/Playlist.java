/*
 * Static helpers that keep playlists in table p and their entries in p_playables, where each entry
 * row holds the playable id, the playlist id, a sort value and the type as its enum name, e.g.
 * "SONG". loadPlaylist builds an instance with an ordered list of PlayableKey entries; the other
 * methods read or change the tables directly. Deleting a playlist removes its entries first.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import app.model.PlayableKey;
import app.model.PlaylistSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Playlist {
    public int id;
    public String name;
    public List<PlayableKey> entries = new ArrayList<>();

    /**
     * sort is always 1, so the ORDER BY sort in loadPlaylist leaves all entries tied. The type is
     * stored as name(), not as getValue(). Returns the new row ID, or -1 if the insert fails.
     */
    public static long addPlayable(long playable, PlayableType type, int playlist, SQLiteDatabase database) {
        ContentValues values = new ContentValues(1);
        values.put("playable", playable);
        values.put("playlist", playlist);
        values.put("sort", 1);
        values.put("type", type.name());
        return database.insert("p_playables", null, values);
    }

    /**
     * Counts matching rows and inserts only when the count is zero. An entry already present
     * returns -1, the same value a failed insert returns.
     */
    public static long addPlayableIfAbsent(int playable, PlayableType type, int playlist, SQLiteDatabase database) {
        Cursor qu = database.rawQuery("SELECT count(_id) as count FROM p_playables WHERE playable = ? AND playlist = ? AND type = ? LIMIT 1",
                new String[]{String.valueOf(playable), String.valueOf(playlist), type.name()});
        boolean add = qu.moveToFirst() && qu.getInt(qu.getColumnIndex("count")) <= 0;
        if (add) {
            qu.close();
            return addPlayable(playable, type, playlist, database);
        }
        qu.close();
        return -1;
    }

    /**
     * A null or blank name is stored as an empty string, e.g. "  " becomes "".
     */
    public static long createPlaylist(String name, SQLiteDatabase database) {
        ContentValues values = new ContentValues(1);
        values.put("name", name == null || name.trim().length() <= 0 ? "" : name);
        return database.insert("p", null, values);
    }

    /**
     * Maps each playlist id to its entry count. Playlists without entries have no key, and
     * SparseIntArray.get returns 0 for them.
     */
    public static SparseIntArray countByPlaylist(SQLiteDatabase database) {
        Cursor qu = database.rawQuery("SELECT playlist, count(playlist) as count FROM p_playables GROUP BY playlist", null);
        int countColumn = qu.getColumnIndex("count");
        int playlistColumn = qu.getColumnIndex("playlist");
        SparseIntArray result = new SparseIntArray();
        if (!qu.moveToFirst()) {
            qu.close();
            return result;
        }
        do {
            result.put(qu.getInt(playlistColumn), qu.getInt(countColumn));
        }
        while (qu.moveToNext());
        qu.close();
        return result;
    }

    public static void deletePlayables(int playlist, SQLiteDatabase database) {
        database.delete("p_playables", "playlist='" + playlist + "'", null);
    }

    /**
     * Returns the number of playlist rows removed, 0 for an unknown id.
     */
    public static int deletePlaylist(int playlist, SQLiteDatabase database) {
        deletePlayables(playlist, database);
        return database.delete("p", "_id='" + playlist + "'", null);
    }

    /**
     * Also clears p_midis. Only the count of removed playlists is returned.
     */
    public static int deleteAll(SQLiteDatabase database) {
        database.delete("p_playables", null, null);
        database.delete("p_midis", null, null);
        return database.delete("p", null, null);
    }

    public static int deleteSongFromAll(int songId, PlayableType type, SQLiteDatabase database) {
        // Only rows stored with type SONG are removed, whatever type is passed.
        return database.delete("p_playables", "playable='" + songId + "' AND type='SONG'", null);
    }

    /**
     * For an id with no playlist row, findPlaylistById gives null: with no entries null is
     * returned, while leftover entries make addEntry throw NullPointerException.
     */
    public static Playlist loadPlaylist(int id, SQLiteDatabase database) {
        Playlist list = findPlaylistById(id, database);
        Cursor qu = database.rawQuery("SELECT playable, type FROM p_playables WHERE playlist = ? ORDER BY sort",
                new String[]{String.valueOf(id)});

        int playableColumn = qu.getColumnIndex("playable");
        int typeColumn = qu.getColumnIndex("type");

        if (!qu.moveToFirst()) {
            qu.close();
            return list;
        }

        do {
            list.addEntry(qu.getInt(playableColumn), qu.getString(typeColumn));
        } while (qu.moveToNext());
        qu.close();
        return list;
    }

    /**
     * Names are sorted ignoring case. The counts are queried only when at least one playlist
     * exists, and an empty playlist gets 0.
     */
    public static List<PlaylistSummary> getAllPlaylists(SQLiteDatabase database) {
        Cursor qu = database.rawQuery("SELECT _id, name FROM p ORDER BY name COLLATE NOCASE ASC", null);
        int nameColumn = qu.getColumnIndex("name");
        int idColumn = qu.getColumnIndex("_id");
        List<PlaylistSummary> result = new ArrayList<>();
        if (!qu.moveToFirst()) {
            qu.close();
            return result;
        }
        SparseIntArray countByPlaylist = countByPlaylist(database);
        int id = qu.getInt(idColumn);
        PlaylistSummary item = new PlaylistSummary(id, qu.getString(nameColumn), countByPlaylist.get(id));
        do {
            result.add(item);
            if (qu.moveToNext()) {
                id = qu.getInt(idColumn);
                item = new PlaylistSummary(id, qu.getString(nameColumn), countByPlaylist.get(id));
            } else {
                break;
            }
        } while (true);
        qu.close();
        return result;
    }

    /**
     * Unlike loadPlaylist, this neither reads the playlist row nor keeps any order.
     */
    public static Set<PlayableKey> loadPlayables(int playlist, SQLiteDatabase database) {
        Cursor qu = database.rawQuery("SELECT playable, type FROM p_playables WHERE playlist = ?",
                new String[]{String.valueOf(playlist)});

        int playableColumn = qu.getColumnIndex("playable");
        int typeColumn = qu.getColumnIndex("type");

        Set<PlayableKey> result = new HashSet<>();
        if (!qu.moveToFirst()) {
            qu.close();
            return result;
        }
        PlayableKey entry = new PlayableKey(qu.getInt(playableColumn), qu.getString(typeColumn));
        do {
            result.add(entry);
            if (qu.moveToNext()) {
                entry = new PlayableKey(qu.getInt(playableColumn), qu.getString(typeColumn));
            } else {
                break;
            }
        } while (true);
        qu.close();
        return result;
    }

    public static Playlist findPlaylistById(int id, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT _id, name, sort from p WHERE _id = ?",
                new String[]{String.valueOf(id)});
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        Playlist item = new Playlist();
        item.id = id;
        item.name = cursor.getString(cursor.getColumnIndex("name"));

        cursor.close();
        return item;
    }

    /**
     * entryId is the row's own _id in p_playables, not the playable id that deleteSongFromAll
     * matches.
     */
    public static int removePlayable(int entryId, String type, SQLiteDatabase database) {
        return database.delete("p_playables", "_id=? AND type=?", new String[]{String.valueOf(entryId), String.valueOf(type)});
    }

    /**
     * Unlike createPlaylist, a null or blank name is stored as given. Returns the number of rows
     * updated.
     */
    public static int renamePlaylist(int id, String name, SQLiteDatabase database) {
        ContentValues values = new ContentValues(1);
        values.put("name", name);
        return database.update("p", values, "_id='" + id + "'", null);
    }

    /**
     * Clears the playlist and adds all given entries, each with its own type.
     */
    public static void replacePlayables(int playlist, List<PlayableKey> keys, SQLiteDatabase database) {
        // Insert results are not checked; each key becomes one row with sort 1.
        deletePlayables(playlist, database);
        for (PlayableKey entry : keys) {
            addPlayable(entry.getId(), entry.getType(), playlist, database);
        }
    }

    public void addEntry(int playable, String type) {
        entries.add(new PlayableKey(playable, type));
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public List<PlayableKey> getEntries() {
        return entries;
    }

    /**
     * Reorders only the in-memory list; the table keeps its rows.
     */
    public void shuffle() {
        Collections.shuffle(entries);
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder("Playlist [");
        sb.append("id=").append(this.id);
        sb.append(", name=").append(this.name);
        sb.append(']');
        return sb.toString();
    }
}
