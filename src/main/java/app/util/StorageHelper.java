/*
 * Moves recordings from an old folder on shared storage into the app's data folder, imports single
 * files into the songs folder, and reports free space. migrateRecordings drives moveFilesToFolder,
 * which copies each file with FileUtils.copyStream and deletes the original once the copy exists.
 * importFile copies a file into StoragePaths.songsDir through writeStream. The file moves and
 * imports do nothing without the storage write permission.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageHelper {

    public static void migrateRecordings(Context context) {
        try {
            File oldRecFolder = moveFilesToFolder(context, "/Galvato/Recordings", "/Android/data/com.galvato/files/recordings");
            if (oldRecFolder != null) {
                // The old folder and then its parent are deleted; File.delete removes only empty
                // directories, so either one stays if anything remains in it, including
                // subdirectories that were skipped.
                File folder = oldRecFolder.getParentFile();
                oldRecFolder.delete();
                folder.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File moveFilesToFolder(Context context, String oldFolderPath, String newFolderPath) {
        if (!AppUtils.hasStoragePermission(context)) {
            return null;
        }

        String oldRecFolderPath = Environment.getExternalStorageDirectory().getPath() + oldFolderPath;
        File oldRecFolder = new File(oldRecFolderPath);
        if (!oldRecFolder.exists()) {
            return null;
        }
        File[] oldRecFiles = oldRecFolder.listFiles();
        if (oldRecFiles == null) {
            return null;
        }

        for (File oldRecFile : oldRecFiles) {
            // Only plain files are moved; nested folders stay where they are.
            if (oldRecFile.isDirectory()) {
                continue;
            }

            String oldRecPath = oldRecFile.getAbsolutePath();
            // String.replace swaps every occurrence of the old relative path. For example,
            // ".../0/Galvato/Recordings/a.mp4" becomes
            // ".../0/Android/data/com.galvato/files/recordings/a.mp4".
            String newRecPath = oldRecPath.replace(oldFolderPath, newFolderPath);
            File newRecFile = new File(newRecPath);
            try {
                FileUtils.copyStream(new FileInputStream(oldRecPath), newRecFile);
                // The original is deleted only when the target file exists after the copy; a copy
                // that throws keeps the original, and the loop goes on to the next file.
                if (newRecFile.exists()) {
                    oldRecFile.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Returns the old folder so the caller can try to remove it, or null when the permission,
        // the folder or its listing was missing.
        return oldRecFolder;
    }

    public static File importFile(Context context, File file) {
        File newFile = null;
        if (!file.exists() || file.isDirectory()) {
            return newFile;
        }
        boolean hasStoragePermission = AppUtils.hasStoragePermission(context);
        if (!hasStoragePermission) {
            return newFile;
        }

        File songsFolder = new File(StoragePaths.songsDir);
        // The target keeps the source's name, so an existing song file with that name is
        // overwritten.
        newFile = new File(songsFolder, file.getName());
        try {
            writeStream(new FileInputStream(file), newFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The target is returned even when the copy threw, so the returned file may be missing or
        // partial.
        return newFile;
    }

    public static void writeStream(InputStream is, File target) throws IOException {
        if (target == null) {
            return;
        }
        //noinspection ResultOfMethodCallIgnored
        target.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(target);
        int availableBytes = is.available();
        // Unlike copyStream, this lets an OutOfMemoryError reach the caller.
        byte[] buffer = new byte[availableBytes <= 0 ? 1024 : availableBytes];
        int length;
        while ((length = is.read(buffer)) != -1) {
            fos.write(buffer, 0, length);
        }
        is.close();
        fos.flush();
        fos.close();
    }

    /**
     * Returns the available space on external storage in megabytes
     */
    public static long getAvailableSpaceMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are widened to long before multiplying, so the product cannot overflow int;
        // for example, 1000000 blocks of 4096 bytes give 4096000000 bytes, and dividing by 1048576
        // gives 3906, dropping the fraction.
        long bytesAvailable = (long) stat.getAvailableBlocks() *
                (long) stat.getBlockSize();
        return bytesAvailable / (1024 * 1024);
    }
}
