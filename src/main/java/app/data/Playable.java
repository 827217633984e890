/*
 * Base type for playlist entries, holding the fields that songs and MIDI entries share.
 * findPlayable picks the loader from the entry type, and openEditor starts the karaoke editor with
 * the id and the type name as extras.
 */
package app.data;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.galvato.KaraokeEditorActivity;

/**
 * Represents an "object" (e.g. a Song or Midi file) that can be used in a playlist
 */
public abstract class Playable {
    public long id;
    public String artist;
    public String songName;
    public String lyrics;
    public String fileName;
    public String duration;
    public String guide;
    public String updatedAt;
    public String hash;

    /**
     * Any type other than MIDI, null included, is looked up as a Song.
     */
    public static Playable findPlayable(int id, PlayableType type, SQLiteDatabase database) {
        if (type == PlayableType.MIDI) {
            return MidiPlayable.loadById(id, database);
        } else {
            return Song.findById(id, database);
        }
    }

    /**
     * The editor must read the same extra keys: "_id" as an int and "PLAYABLE_TYPE" as a string.
     */
    public static void openEditor(int songId, String type, Activity context) {
        Intent editorIntent = new Intent(context, KaraokeEditorActivity.class);
        editorIntent.putExtra("_id", songId);
        editorIntent.putExtra("PLAYABLE_TYPE", type);
        context.startActivity(editorIntent);
    }

    public String getArtist() {
        return this.artist;
    }

    public String getFileName() {
        return this.fileName;
    }

    public long getId() {
        return this.id;
    }

    /**
     * The narrowing cast keeps only the low 32 bits, so an id of 2147483648 becomes -2147483648.
     */
    public int getIntId() {
        return (int) this.id;
    }

    public String getSongName() {
        return this.songName;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * guide, updatedAt and hash are left out of this text.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer("Playable{");
        sb.append("id=").append(id);
        sb.append(", artist='").append(artist).append('\'');
        sb.append(", songName='").append(songName).append('\'');
        sb.append(", lyrics='").append(lyrics).append('\'');
        sb.append(", fileName='").append(fileName).append('\'');
        sb.append(", duration='").append(duration).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
