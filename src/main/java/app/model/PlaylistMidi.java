/*
 * Loads rows of table p_midis into immutable PlaylistMidi objects, but save writes each one into a
 * different table, p_playables. Reading and writing therefore use different columns for the same
 * values: midi becomes playable, and a type column is added with the MIDI constant's name.
 */
package app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.PlayableType;

import java.util.ArrayList;
import java.util.List;

public class PlaylistMidi {

    /**
     * An empty table yields an empty list; the first row is read right after moveToFirst, so the
     * loop only advances from the second row onward.
     */
    public static List<PlaylistMidi> loadAll(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT _id, midi, playlist, sort FROM p_midis", null);
        int id = cursor.getColumnIndex("_id");
        int midi = cursor.getColumnIndex("midi");
        int list = cursor.getColumnIndex("playlist");
        int sort = cursor.getColumnIndex("sort");
        List<PlaylistMidi> result = new ArrayList<PlaylistMidi>();
        if(!cursor.moveToFirst()) {
            cursor.close();
            return result;
        }
        result.add(new PlaylistMidi(cursor.getInt(id), cursor.getInt(midi), cursor.getInt(list), cursor.getInt(sort)));
        while(cursor.moveToNext()) result.add(new PlaylistMidi(cursor.getInt(id), cursor.getInt(midi), cursor.getInt(list), cursor.getInt(sort)));
        cursor.close();
        return result;
    }

    public final int id;
    public final int midiId;
    public final int playlistId;
    public final int sort;

    public PlaylistMidi(int id, int midiId, int playlistId, int sort) {
        this.id = id;
        this.midiId = midiId;
        this.playlistId = playlistId;
        this.sort = sort;
    }

    public void save(SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues(1);
        // Keeps the loaded _id and maps midiId to the playable column; type holds
        // PlayableType.MIDI.name(), so each row carries its kind next to the id.
        contentValues.put("_id", id);
        contentValues.put("playable", midiId);
        contentValues.put("type", PlayableType.MIDI.name());
        contentValues.put("playlist", playlistId);
        contentValues.put("sort", sort);
        db.insert("p_playables", null, contentValues);
    }

    @Override
    public String toString() {
        return "PlaylistMidiData [id=" + id + ", midiId=" + midiId + ", playlistId=" + playlistId
                + ", sort=" + sort + "]";
    }
}
