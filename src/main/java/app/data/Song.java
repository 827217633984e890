/*
 * Maps rows of the songs table to Song objects, which extend Playable and add the audio id, update
 * time, creator and source URL. The three finders read the same eleven columns into a new Song,
 * and save writes it back, inserting when id is 0 and updating by id otherwise. resolveLocalPath
 * and migrateLegacyFiles copy audio files that lie outside app storage into it through
 * StorageHelper.importFile; migration then deletes each song's row and saves it again with the
 * copied path, so the song gets a new row id. openEditor hands a song id to the edit screen.
 */
package app.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvato.EditSongActivity;
import com.galvato.R;

import app.util.AppDatabase;
import app.util.StorageHelper;
import app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class Song extends Playable {

  /**
   * Entries are lowercase and start with a dot, such as ".mp3", and are added once when the class
   * loads.
   */
  public static final ArrayList<String> SUPPORTED_EXTENSIONS = new ArrayList<>();

  static
  {
    SUPPORTED_EXTENSIONS.add(".amr");
    SUPPORTED_EXTENSIONS.add(".3gp");
    SUPPORTED_EXTENSIONS.add(".mp4");
    SUPPORTED_EXTENSIONS.add(".m4a");
    SUPPORTED_EXTENSIONS.add(".aac");
    SUPPORTED_EXTENSIONS.add(".flac");
    SUPPORTED_EXTENSIONS.add(".mp3");
    SUPPORTED_EXTENSIONS.add(".mid");
    SUPPORTED_EXTENSIONS.add(".midi");
    SUPPORTED_EXTENSIONS.add(".rtttl");
    SUPPORTED_EXTENSIONS.add(".ogg");
    SUPPORTED_EXTENSIONS.add(".wav");
    SUPPORTED_EXTENSIONS.add(".mkv");
    SUPPORTED_EXTENSIONS.add(".kar");
    SUPPORTED_EXTENSIONS.add(".webm");
    SUPPORTED_EXTENSIONS.add(".galvato");
    SUPPORTED_EXTENSIONS.add(".galvato2");
  }

  public String audioId;
  public String updatedAt2;
  public String createdBy;
  public String sourceUrl;

  public Song() {
    // save writes duration only when inserting, so this default reaches the table for a new song
    // whose duration was never set.
    this.duration = "4:30";
  }

  /**
   * Copies the file into app storage only when the path contains '/', exists on disk, and doesn't
   * contain "com.galvato". It then returns the copy's absolute path. In every other case,
   * including any exception such as a null copy result, the input is returned unchanged.
   */
  public static String resolveLocalPath(String imported, Activity context) {
	try {
	    // Null and blank inputs come back as they are, without touching the file system.
	    if (imported == null || StringUtils.isBlank(imported)) return imported;
            File file = new File(imported);
            // All three tests must pass: a bare name without '/', a path that doesn't exist, and a
            // path already holding the app's package name are all left alone.
            if (imported.contains("/") && file.exists() && !imported.contains("com.galvato")) {
                Log.d("Available space before", String.valueOf(StorageHelper.getAvailableSpaceMb()) + "mb");
                File copied = StorageHelper.importFile(context, file);
                Log.d("Available space after", String.valueOf(StorageHelper.getAvailableSpaceMb()) + "mb");
                return copied.getAbsolutePath();
            }
	}
	catch (Exception e) {
		e.printStackTrace();
		Log.e("Error", e.getMessage());
	}
	return imported;
  }
	
  public static int deleteById(int songId, SQLiteDatabase db) {
	// Returns the count of deleted rows, 0 when no song has this id.
	return db.delete("songs", StringUtils.join("_id='", songId, "'"), null);
  }

  /**
   * Removes the row with this id from the songs table of the open app database and clears this
   * song's id, so the next save inserts it again as a new row.
   */
  public void deleteFromTable(int songId) {
	deleteById(songId, AppDatabase.database);
	this.id = 0;
  }

  public static void openEditor(int songId, Activity context) {
	Intent mainIntent = new Intent(context, EditSongActivity.class);
	mainIntent.putExtra("_id", songId);
	// The song id travels as the "_id" extra, and the result comes back to the calling activity's
	// onActivityResult under request code 10111, which that handler has to match.
	context.startActivityForResult(mainIntent, 10111);
  }

  // finds just one song
  public static Song findById(int songId, SQLiteDatabase db) {
	final Cursor cursor = db.rawQuery(
	  "SELECT _id, artist, title, fileName, lyrics, duration, guide, updated_at, audio_id, created_by, source_url FROM songs WHERE _id = ?",
	  new String[]{String.valueOf(songId)}
	);

	// No matching row gives null; the cursor is closed on both paths.
	if (!cursor.moveToFirst()) {
		cursor.close();
		return null;
	}
	Song song = new Song();
	song.id = cursor.getLong(cursor.getColumnIndex("_id"));
	song.songName = cursor.getString(cursor.getColumnIndex("title"));
	song.artist = cursor.getString(cursor.getColumnIndex("artist"));
	song.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
	song.lyrics = cursor.getString(cursor.getColumnIndex("lyrics"));
	song.guide = cursor.getString(cursor.getColumnIndex("guide"));
	song.duration = cursor.getString(cursor.getColumnIndex("duration"));
	song.updatedAt2 = cursor.getString(cursor.getColumnIndex("updated_at"));
	song.audioId = cursor.getString(cursor.getColumnIndex("audio_id"));
	song.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
	song.sourceUrl = cursor.getString(cursor.getColumnIndex("source_url"));
	cursor.close();
	// Only this finder replaces a blank updated_at with the default, so findByFilename and
	// findByName return updatedAt2 exactly as stored.
	normalizeUpdatedAt(song);
	return song;
  }

  public static Song findByFilename(String name, SQLiteDatabase db) {
    Log.e("findByFilename", name);
	final Cursor cursor = db.rawQuery(
	  "SELECT _id, artist, title, fileName, lyrics, duration, guide, updated_at, audio_id, created_by, source_url FROM songs WHERE fileName = ?",
      new String[]{name}
	);

	// Only the first matching row is read; if several songs share a file name the rest are
	// ignored, and with no ORDER BY, SQLite decides which comes first.
	if (!cursor.moveToFirst()) {
		cursor.close();
		return null;
	}
	Song song = new Song();
	song.id = cursor.getLong(cursor.getColumnIndex("_id"));
	song.songName = cursor.getString(cursor.getColumnIndex("title"));
	song.artist = cursor.getString(cursor.getColumnIndex("artist"));
	song.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
	song.lyrics = cursor.getString(cursor.getColumnIndex("lyrics"));
	song.guide = cursor.getString(cursor.getColumnIndex("guide"));
	song.duration = cursor.getString(cursor.getColumnIndex("duration"));
	song.updatedAt2 = cursor.getString(cursor.getColumnIndex("updated_at"));
	song.audioId = cursor.getString(cursor.getColumnIndex("audio_id"));
	song.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
	song.sourceUrl = cursor.getString(cursor.getColumnIndex("source_url"));
	cursor.close();
	return song;
  }

  public static Song findByName(String name, SQLiteDatabase db) {
    Log.e("findByName", name);
	final Cursor cursor = db.rawQuery(
	  "SELECT _id, artist, title, fileName, lyrics, duration, guide, updated_at, audio_id, created_by, source_url FROM songs WHERE title = ?",
      new String[]{name}
	);

	// Title is matched with = rather than LIKE, and as in findByFilename only the first row is
	// returned.
	if (!cursor.moveToFirst()) {
		cursor.close();
		return null;
	}
	Song song = new Song();
	song.id = cursor.getLong(cursor.getColumnIndex("_id"));
	song.songName = cursor.getString(cursor.getColumnIndex("title"));
	song.artist = cursor.getString(cursor.getColumnIndex("artist"));
	song.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
	song.lyrics = cursor.getString(cursor.getColumnIndex("lyrics"));
	song.guide = cursor.getString(cursor.getColumnIndex("guide"));
	song.duration = cursor.getString(cursor.getColumnIndex("duration"));
	song.updatedAt2 = cursor.getString(cursor.getColumnIndex("updated_at"));
	song.audioId = cursor.getString(cursor.getColumnIndex("audio_id"));
	song.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
	song.sourceUrl = cursor.getString(cursor.getColumnIndex("source_url"));
	cursor.close();
	return song;
  }

  /**
   * Moves songs whose fileName is an outside path (contains '/', not under com.galvato) into app
   * storage, in title order. It stops at the first song found with under 5 MB free and shows a
   * dialog. Songs already processed stay moved. Every exception is logged and swallowed.
   */
  public static void migrateLegacyFiles(Activity context) {
	try {
	  SQLiteDatabase db = AppDatabase.getDatabase(context);
	  Cursor cursor = db.rawQuery("SELECT _id, title, artist, fileName FROM " +
		"songs" + " WHERE fileName LIKE " +
		"'%/%' AND fileName NOT LIKE '%com.galvato%'" + " ORDER BY " + "title COLLATE NOCASE", new String[0]);
	  Log.d("Songs count", String.valueOf(cursor.getCount()));
	  // With no rows, nothing is copied and no dialog is shown.
	  if (cursor.getCount() < 1) {
	    // no songs to fix
	    cursor.close();
	    return;
      }
	  outerloop: while (cursor.moveToNext()) {
	    String old = cursor.getString(cursor.getColumnIndex("fileName"));
	    int id = cursor.getInt(cursor.getColumnIndex("_id"));
        File file = new File(old);
	    // at least 5 MB must be free to copy
	    if (StorageHelper.getAvailableSpaceMb() >= 5L) {
	      File copied = StorageHelper.importFile(context, file);
	      // A null copy leaves the row with its old path, so a later run selects it again.
	      if (copied != null) {
	        // done copying
	        Log.d("Done copying", file.getName());
	        Song song = Song.findById(id, db);
	        if (song != null) {
	          // deleteFromTable sets id to 0, so the save below inserts a fresh row instead of
	          // updating; the song comes back under a new _id, and the old id no longer finds it.
	          // Duration carries over because findById filled it and insert writes it.
	          song.deleteFromTable(id);
	          song.setFileName(copied.getAbsolutePath());
	          song.save(db);
            }
	        else
	          Log.d("Song is null", file.getName());
          }
	      else {
	        // failed copying
	        Log.d("Failed copying", file.getName());
          }
        }
	    else {
	      // insufficient space
	      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

	      dialogBuilder.setTitle(context.getString(R.string.app_name));
	      dialogBuilder.setMessage("The available device memory is less than 5mb. Please free up some memory for Galvato Karaoke to work properly.");
	      dialogBuilder.setIcon(R.drawable.app_logo);
	      dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {}
		  });
	      dialogBuilder.show();

	      // Songs not yet reached keep their outside paths until a later run.
	      break outerloop;
        }
      }
	  cursor.close();
	}
	catch (Exception e) {
	  e.printStackTrace();
	  Log.e("Error", e.getMessage());
    }
  }

  public static Song fromRecord(Audio audio, String filename) {
    Song song = new Song();
    // Builds a Song without touching the database; the record's duration replaces the constructor
    // default.
    song.setSongName(audio.getName());
    song.setArtist(audio.getArtist());
    song.setFileName(filename);
    song.setDuration(audio.getDuration());
    song.setLyrics(audio.getLyrics());
    song.setGuide(audio.getGuide());
    song.setUpdatedAt2(audio.getUpdatedAt());
    song.setAudioId(audio.getId());
    song.createdBy = audio.getCreatedBy();
    song.sourceUrl = audio.getSourceUrl();
    return song;
  }

  public String getAudioId() {
    return this.audioId;
  }

  public void setAudioId(String audio_id) {
    this.audioId = audio_id;
  }

  public static void normalizeUpdatedAt(Song song) {
    // The default timestamp is set on the object only; the table row changes only when save runs.
    if (StringUtils.isBlank(song.updatedAt2)) {
      song.updatedAt2 = "2021-01-01 01:01:01";
	}
  }

  public void setUpdatedAt2(String updatedAt) {
    this.updatedAt2 = updatedAt;
  }

  @Override
  public String toString()
  {
    // Every column-backed field is included, lyrics too, so the output can be long.
    StringBuilder sb = new StringBuilder();
    sb.append("Song{");
    sb.append("audioId='").append(this.audioId).append('\'');
    sb.append(", updatedAt='").append(this.updatedAt2).append('\'');
    sb.append(", id=").append(this.id);
    sb.append(", artist='").append(this.artist).append('\'');
    sb.append(", songName='").append(this.songName).append('\'');
    sb.append(", lyrics='").append(this.lyrics).append('\'');
    sb.append(", guide='").append(this.guide).append('\'');
    sb.append(", fileName='").append(this.fileName).append('\'');
    sb.append(", duration='").append(this.duration).append('\'');
    sb.append(", createdBy='").append(this.createdBy).append('\'');
    sb.append(", sourceUrl='").append(this.sourceUrl).append('\'');
    sb.append('}');
    return sb.toString();
  }
		
  public long save(SQLiteDatabase db) {
    // The 1 is only an initial capacity; ContentValues grows to hold all the values put below.
    ContentValues values = new ContentValues(1);
    values.put("title", this.songName);
    values.put("artist", this.artist);
    values.put("lyrics", this.lyrics);
    values.put("fileName", this.fileName);
    values.put("guide", this.guide);
    values.put("updated_at", this.updatedAt2);
    values.put("audio_id", this.audioId);
    values.put("created_by", this.createdBy);
    values.put("source_url", this.sourceUrl);
    // An id of 0 means not yet stored: insert returns the new row id, or -1 if the insert fails,
    // and that value is returned without being stored in id, which stays 0.
    if (this.id == 0) {
      values.put("duration", this.duration);
      return db.insert("songs", null, values);
	}
	else {
	  // The update leaves the duration column unchanged and returns the existing id whether or not
	  // a row matched.
	  db.update("songs", values, StringUtils.join("_id='", this.id, "'"), null);
	  return id;
	}
  }

}
