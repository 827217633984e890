/*
 * Fixed absolute paths under the external storage root for audio, downloads, songs, databases and
 * recordings.
 */
package app.util;

import android.os.Environment;

public abstract class StoragePaths
{
    /**
     * The root is read once when the class loads, so a later change to the storage root is not
     * reflected in any of these paths.
     */
    public static final String externalStorageRoot = Environment.getExternalStorageDirectory().getPath();

    //External storage paths
    public static final String audioDir = externalStorageRoot + "/Android/data/com.galvato/audio";
    public static final String downloadsDir = externalStorageRoot + "/Android/data/com.galvato/downloads";
    public static final String songsDir = externalStorageRoot + "/Android/data/com.galvato/files/songs";
    public static final String databaseDir = externalStorageRoot + "/Android/data/com.galvato/db";
    public static final String recordingsDir = externalStorageRoot + "/Android/data/com.galvato/files/recordings";
}
