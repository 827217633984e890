/*
 * Holds one record of the pro table and moves it between SQLite, parsed update data and playable
 * songs. findById and findByLabel read a row into a new instance, the AudioUpdate constructor
 * builds one from server data, and save writes it back, skipping rows that are neither newer nor
 * changed. buildPlayableByName and saveAsSong turn a record into a Song and store that Song. Both
 * finders and save call ensureTypeDefault, so a null type is read and written as "MIDI".
 */
package app.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.compare.DateComparator;
import app.util.FileUtils;
import app.util.StoragePaths;

import java.io.File;

public class Audio {

    private static final String TABLE = "pro";
    /**
     * The no-argument constructor keeps this default; the AudioUpdate constructor replaces it with
     * "UPDATE", and the finders overwrite it with the stored column.
     */
    public String type = "MIDI";
    /**
     * Filled from the label column by the finders and written back to label by save;
     * buildPlayableByName turns it into the file name it looks for.
     */
    public String name;
    public String size;
    public String duration;
    public String artist;
    public String updatedAt;
    public String id;
    public String lyrics;
    public String guide;
    public String hash;
    public String sourceUrl;
    public String createdBy;
    public String fileName;

    /**
     * The update's file name goes into both name and fileName, so a record built here is stored
     * with its label equal to its file name; the update's songName is not copied.
     */
    public Audio(AudioUpdate audioUpdate) {
        this.id = audioUpdate.getId();
        this.name = audioUpdate.getFileName();
        this.artist = audioUpdate.getArtist();
        this.size = audioUpdate.getSize();
        this.type = "UPDATE";
        this.duration = audioUpdate.getDuration();
        this.updatedAt = audioUpdate.getUpdatedAt();
        this.lyrics = audioUpdate.getLyrics();
        this.guide = audioUpdate.getGuide();
        this.hash = audioUpdate.getHash();
        this.createdBy = audioUpdate.getCreatedBy();
        this.sourceUrl = audioUpdate.getSourceUrl();
        this.fileName = audioUpdate.getFileName();
    }

    public Audio() {
    }

    /**
     * A name with a slash is used as a path as given, and a bare name is looked up under
     * StoragePaths.downloadsDir, e.g. "a.mid" becomes downloadsDir + "/a.mid". A null name or a
     * missing file does nothing, and the result of delete is not checked.
     */
    public static void deleteFile(String fileName, Activity context) {
        if (fileName == null) {
            return;
        }
        File file;
        if (fileName.contains("/")) {
            file = new File(fileName);
        } else {
            file = new File(StoragePaths.downloadsDir + '/' + fileName);
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns null when no row has this id; otherwise only the first row is mapped. The cursor is
     * closed on both paths before returning.
     */
    public static Audio findById(String id, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT _id, label, artist, size, duration, guide, type, lyrics, hash, updated_at, created_by, source_url, fileName FROM " + TABLE + " p WHERE _id = ?",
                new String[]{id});
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        Audio item = new Audio();
        item.id = cursor.getString(cursor.getColumnIndex("_id"));
        item.name = cursor.getString(cursor.getColumnIndex("label"));
        item.artist = cursor.getString(cursor.getColumnIndex("artist"));
        item.size = cursor.getString(cursor.getColumnIndex("size"));
        item.type = cursor.getString(cursor.getColumnIndex("type"));
        item.duration = cursor.getString(cursor.getColumnIndex("duration"));
        item.lyrics = cursor.getString(cursor.getColumnIndex("lyrics"));
        item.guide = cursor.getString(cursor.getColumnIndex("guide"));
        item.hash = cursor.getString(cursor.getColumnIndex("hash"));
        item.updatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));
        item.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
        item.sourceUrl = cursor.getString(cursor.getColumnIndex("source_url"));
        item.fileName = cursor.getString(cursor.getColumnIndex("fileName"));

        cursor.close();
        // A row stored with a null type comes back as "MIDI".
        ensureTypeDefault(item);
        return item;
    }

    public static Audio findByLabel(String name, SQLiteDatabase db) {
        // Both extensions are stripped before matching. ".galvato2" goes first, so "a.galvato2"
        // becomes "a" rather than "a2". replaceAll takes a regular expression, so the dot matches
        // any character. A null name throws.
        Cursor cursor = db.rawQuery("SELECT _id, label, artist, size, duration, guide, type, lyrics, hash, updated_at, created_by, source_url, fileName FROM " + TABLE + " p WHERE label = ?",
                new String[]{name.replaceAll(".galvato2", "").replaceAll(".galvato", "")});
        // Uses the same column mapping as findById and returns null when no label matches after
        // the extensions are stripped.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        Audio item = new Audio();
        item.id = cursor.getString(cursor.getColumnIndex("_id"));
        item.name = cursor.getString(cursor.getColumnIndex("label"));
        item.artist = cursor.getString(cursor.getColumnIndex("artist"));
        item.size = cursor.getString(cursor.getColumnIndex("size"));
        item.type = cursor.getString(cursor.getColumnIndex("type"));
        item.duration = cursor.getString(cursor.getColumnIndex("duration"));
        item.lyrics = cursor.getString(cursor.getColumnIndex("lyrics"));
        item.guide = cursor.getString(cursor.getColumnIndex("guide"));
        item.hash = cursor.getString(cursor.getColumnIndex("hash"));
        item.updatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));
        item.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
        item.sourceUrl = cursor.getString(cursor.getColumnIndex("source_url"));
        item.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
        cursor.close();
        ensureTypeDefault(item);
        return item;
    }

    /**
     * hasLongId calls this with the record's own id, so both give the same answer for the same
     * string.
     */
    public static boolean isLongId(String id) {
        return DateComparator.length(id) > 7;
    }

    /**
     * @param playableId the id of the playable, only applied when greater than zero
     */
    public static Song buildPlayableByName(int playableId, Audio info, SQLiteDatabase database, Context context) {
        String fileName = info.name;
        // Only bare names get the extension, e.g. "song" becomes "song.galvato2", while "dir/song"
        // stays unchanged. info.name must not be null.
        if (!fileName.contains("/") && !fileName.endsWith(".galvato2")) {
            fileName += ".galvato2";
        }
        // The file is resolved through FileUtils.getDownloadFile; when it is not on disk, no Song
        // is built or saved and null is returned.
        File file = FileUtils.getDownloadFile(fileName, context);
        if (!file.exists()) {
            return null;
        }
        Song song = Song.fromRecord(info, fileName);
        if (playableId > 0) {
            song.setId(playableId);
        }
        // save runs whether or not an id was set above, and its result replaces that id, so the
        // Song ends up with the id the database reports.
        song.setId(song.save(database));
        return song;
    }

    /**
     * Like buildPlayableByName, but the caller supplies the file, so nothing is checked on disk
     * and the Song gets the file's absolute path. A fileId of zero or less leaves the id to
     * Song.save.
     */
    public static Song saveAsSong(long fileId, Audio info, File audioFile, SQLiteDatabase database) {
        Log.d("Saving as song", String.valueOf(info));
        Song song = Song.fromRecord(info, audioFile.getAbsolutePath());
        if (fileId > 0) {
            song.setId(fileId);
        }
        song.setId(song.save(database));
        return song;
    }

    public static void ensureTypeDefault(Audio item) {
        if (item.type == null) {
            item.type = "MIDI";
        }
    }

    /**
     * fileName is left out of this text.
     */
    public String toString() {
        return "Audio{" +
                "id='" + this.id + '\'' +
                ", name='" + this.name + '\'' +
                ", artist='" + this.artist + '\'' +
                ", duration='" + this.duration + '\'' +
                ", size='" + this.size + '\'' +
                ", type='" + this.type + '\'' +
                ", updatedAt='" + this.updatedAt + '\'' +
                ", lyrics='" + this.lyrics + '\'' +
                ", guide='" + this.guide + '\'' +
                ", hash='" + this.hash + '\'' +
                ", createdBy='" + this.createdBy + '\'' +
                ", sourceUrl='" + this.sourceUrl + '\'' +
                '}';
    }

    public String getArtist() {
        return this.artist;
    }

    public String getCreatedBy() {
        return this.createdBy;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getGuide() {
        return this.guide;
    }

    public String getHash() {
        return this.hash;
    }

    public String getId() {
        return this.id;
    }

    public String getLyrics() {
        return this.lyrics;
    }

    public String getName() {
        return this.name;
    }

    public String getSourceUrl() {
        return this.sourceUrl;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public boolean hasLongId() {
        return isLongId(this.id);
    }

    /**
     * Looks up the row with this id first. An existing row is left alone when it is at least as
     * new and has the same hash, updated when either differs, and a missing row is inserted with
     * this id. The result is this.id for the first two cases and the insert's row ID as text for
     * the third.
     */
    public String save(SQLiteDatabase database) {
        Cursor qu = database.rawQuery("SELECT _id, updated_at, hash FROM pro p WHERE _id = ?", new String[]{id});
        boolean recordExists = qu.moveToFirst();
        if (recordExists) {
            String dbUpdated = qu.getString(qu.getColumnIndex("updated_at"));
            String dbHash = qu.getString(qu.getColumnIndex("hash"));
            // updatedAt is compared as text, not as a date, so "b" against a stored "c" counts as
            // older and is skipped when the hashes match. A null local or stored updatedAt throws
            // here when the row exists.
            if ((this.updatedAt.compareTo(dbUpdated) <= 0) && (DateComparator.equal(this.hash, dbHash))) {
                Log.d("Audio.save", "No update done");
                qu.close();
                return this.id;
            }
        }
        qu.close();
        ContentValues values = new ContentValues(1);
        values.put("label", this.name);
        values.put("artist", this.artist);
        values.put("size", this.size);
        values.put("duration", this.duration);
        values.put("lyrics", this.lyrics);
        values.put("updated_at", this.updatedAt);
        values.put("guide", this.guide);
        values.put("hash", this.hash);
        values.put("updated_at", this.updatedAt);
        values.put("created_by", this.createdBy);
        values.put("source_url", this.sourceUrl);
        values.put("fileName", this.fileName);

        // Applied to this object before the type is read, so a null type is both stored and left
        // on the instance as "MIDI".
        ensureTypeDefault(this);
        values.put("type", this.type);
        if (recordExists) {
            database.update(TABLE, values, "_id=?", new String[]{id});
            return this.id;
        } else {
            // _id is set only on insert; an update matches on it and leaves it as it is.
            values.put("_id", this.id);
            long newId = database.insert(TABLE, null, values);
            // SQLiteDatabase.insert returns -1 when the insert fails, which comes back here as
            // "-1".
            return String.valueOf(newId);
        }
    }
}
