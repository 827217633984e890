/*
 * A MIDI entry that can go in a playlist, loaded by id from the midis table. Two instances are
 * equal exactly when their midiId matches, and hashCode folds that long the same way Long.hashCode
 * does.
 */
package app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MidiPlayable extends Playable {
    public String album;
    public String composer;
    public long midiId;

    public String getAlbum() {
        return album;
    }

    public String getComposer() {
        return composer;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    /**
     * Returns null when no row has this id. Only the title, copied into songName, and the artist
     * are read; id, midiId and the other fields keep their defaults.
     */
    public static MidiPlayable loadById(int id, SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("SELECT _id, artist, title, lyrics, fileName, genre, album, description, composer, created_by, source_url, duration from midis WHERE _id = ?",
                new String[]{String.valueOf(id)});
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        MidiPlayable entry = new MidiPlayable();
        entry.songName = cursor.getString(cursor.getColumnIndex("title"));
        entry.artist = cursor.getString(cursor.getColumnIndex("artist"));
        cursor.close();
        return entry;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MidiPlayable midiEntry = (MidiPlayable) o;

        // Equality ignores every field but midiId, including the inherited id.
        return midiId == midiEntry.midiId;
    }

    @Override
    public int hashCode() {
        return (int) (midiId ^ (midiId >>> 32));
    }
}
