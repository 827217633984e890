/*
 * Moves the contents of a dot-prefixed legacy data folder on external storage to the same path
 * without the leading dot. It walks the folder breadth first using a work list, then deletes the
 * emptied legacy folder.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LegacyFolder {

    public static void renameLegacyFolder(Context context) {
        String legacyFolderPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/.com.galvato/";
        File legacyFolder = new File(legacyFolderPath);
        boolean legacyFolderExists = legacyFolder.exists();
        Log.d("legacyFolderExists", String.valueOf(legacyFolderExists));
        if (!legacyFolderExists) {
            return;
        }

        List<File> legacyFiles = new ArrayList<File>();
        legacyFiles.add(legacyFolder);
        File[] files;
        while (legacyFiles.size() != 0) {
            // Each entry's path has the dot dropped and the entry is renamed. A renamed
            // subdirectory moves with its contents, so its queued old path then lists as null and
            // is skipped.
            files = legacyFiles.get(0).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        legacyFiles.add(file);
                    }
                    String oldPath = file.getAbsolutePath();
                    String oldPathNew = oldPath.replace(".com.galvato", "com.galvato");
                    file.renameTo(new File(oldPathNew));
                }
            }
            legacyFiles.remove(0);
        }

        // The delete succeeds only if every entry was moved out, since File.delete does not remove
        // a non-empty directory.
        boolean deletedLegacyFolder = legacyFolder.delete();
        Log.d("deleteLegacyFolder", String.valueOf(deletedLegacyFolder));
    }
}
