/*
 * Resolves the folders that hold downloaded and song files, and copies streams into files.
 * Downloads go to the shared downloads path when that folder exists or can be created. Otherwise
 * they go to a downloads folder inside the app's private files directory. getDownloadFile builds
 * file names against whichever folder wins.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileUtils {

    public static File getDownloadsDir(Context context) {
        File downloadsDir = getExternalDownloadsDir(context);
        // A null or missing external folder falls back to the internal one, which is created but
        // not checked.
        if (downloadsDir == null || !downloadsDir.exists()) {
            downloadsDir = getInternalDownloadsDir(context);
        }
        return downloadsDir;
    }

    public static File getExternalDownloadsDir(Context context) {
        // The package folder's "downloads", beside "files": StoragePaths.downloadsDir, where the
        // downloads are listed and played.
        File downloadsDir = new File(StoragePaths.downloadsDir);
        downloadsDir.mkdirs();
        if (!downloadsDir.exists()) {
            return null;
        }
        return downloadsDir;
    }

    public static File getInternalDownloadsDir(Context context) {
        File downloadsDir = new File(context.getApplicationContext().getFilesDir().getAbsolutePath()
                + "/downloads");
        downloadsDir.mkdirs();
        return downloadsDir;
    }

    public static File getDownloadFile(String fileName, Context context) {
        return new File(getDownloadsDir(context), fileName);
    }

    public static void copyStream(InputStream is, File target) throws IOException {
        if (target == null) {
            return;
        }
        try {
            //noinspection ResultOfMethodCallIgnored
            target.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(target);
            int availableBytes = is.available();
            // The buffer is sized by available(), falling back to 1024 bytes when that is zero or
            // negative; for example, a stream reporting 3000 ready bytes is read through a
            // 3000-byte buffer.
            byte[] buffer = new byte[availableBytes <= 0 ? 1024 : availableBytes];
            int length;
            while ((length = is.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            is.close();
            fos.flush();
            fos.close();
        } catch (OutOfMemoryError e) {
            Log.d("OutOfMemoryError", String.valueOf(e));
        }
    }

    public static File getSongsDir(Activity activity) {
        // Returns the app-specific external songs folder; Android returns null from
        // getExternalFilesDir when shared storage is unavailable.
        return activity.getApplicationContext().getExternalFilesDir("songs");
    }
}
