/*
 * Provides the app's song database, shipped as an asset and copied to the app's database path. The
 * constructor, onCreate and onUpgrade all run copyDatabaseIfNeeded. That method first migrates the
 * legacy folder and removes an old external copy. It then keeps the installed file only if it
 * exceeds a size threshold, and otherwise copies the asset over it. getDatabase caches one
 * SQLiteDatabase in a static field for all callers.
 */
package app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SongDatabase extends AppDatabase {

    /**
     * Set once by getDatabase and reused from then on; nothing here resets it.
     */
    public static SQLiteDatabase sharedDatabase;
    public Context context2;

    public SongDatabase(Context context) {
        super(context, "midifunpro.sqlite");
        // The context must be stored before copying, because copyDatabaseFromAssets resolves the
        // target path through this field.
        context2 = context;
        copyDatabaseIfNeeded();
    }

    public static SQLiteDatabase getDatabase(Context context) {
        if (sharedDatabase == null) {
            sharedDatabase = getExternalDatabase(context);
        }
        return sharedDatabase;
    }

    public final void deleteLegacyDatabase() {
        File file = new File(StoragePaths.databaseDir, "midifunpro.sqlite");
        Log.d("legacyExternalDb", String.valueOf(file.exists()));
        if (file.exists()) {
            file.delete();
        }
    }

    public final void copyDatabaseIfNeeded() {
        try {
            // An IOException, for example from a missing asset, is logged and construction still
            // completes.
            this.copyDatabaseFromAssets(context2);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("Error", e.getMessage());
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public boolean copyDatabaseFromAssets(Context context) throws IOException {
        boolean deleted;
        String LOG_TAG;

        LegacyFolder.renameLegacyFolder(context);
        deleteLegacyDatabase();

        File fileNew = context2.getDatabasePath("midifunpro.sqlite");

        Log.d("externalDbFile", fileNew.getName());

        boolean exists = fileNew.exists();

        Log.d("externalDbFileExists", String.valueOf(exists));

        if (exists) {
            long externalDbSize = fileNew.length();
            Log.d("externalDbSize", String.valueOf(externalDbSize));

            // A file of 11600000 bytes or fewer is replaced; for example, a 5000000-byte file is
            // deleted and recopied, while a 12000000-byte file is kept and false is returned.
            boolean isValidDbSize = externalDbSize > 11600000L;
            Log.d("isValidDbSize", String.valueOf(isValidDbSize));

            if (isValidDbSize) {
                return false;
            }
            deleted = fileNew.delete();
            LOG_TAG = "deleteExternalDbFile";
        } else {
            File dbFolder = fileNew.getParentFile();
            // mkdirs returns false when the folder already exists, so the logged value alone does
            // not signal a failure.
            deleted = dbFolder.mkdirs();
            LOG_TAG = "dbFolderPathmkdirs";
        }


        Log.d(LOG_TAG, String.valueOf(deleted));

        InputStream myInput = context.getAssets().open("db/midifunpro.sqlite");

        FileOutputStream myOutput = new FileOutputStream(fileNew);

        byte[] buffer = new byte[1024];
        try {
            int length;
            // A read or write error stops the copy and is printed, and the method still returns
            // true with whatever was written.
            while ((length = myInput.read(buffer)) != -1) {
                myOutput.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        myInput.close();
        myOutput.flush();
        myOutput.close();
        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("onCreate", "onCreate");
        this.copyDatabaseIfNeeded();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("onUpgrade", "onUpgrade");
        copyDatabaseIfNeeded();
    }
}
