/*
 * Base SQLite helper that holds process-wide database handles. Static getters lazily create an
 * internal helper and an external song helper, and open writable databases, reopening them if they
 * were closed. The schema is built by running SQL statements stored in XML raw resources, one
 * statement per element named s. Helpers here check whether a table exists and load the settings
 * and helper resources.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galvato.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public abstract class AppDatabase extends SQLiteOpenHelper
{
    /**
     * This is set as a side effect of getDatabase, two levels above the database file. For a file
     * at /data/data/pkg/databases/data it becomes /data/data/pkg.
     */
    public static File databaseDirectory;
    public Context context;
    public static SQLiteDatabase database;
    public static SQLiteDatabase externalDatabase;
    public static AppDatabase instance;
    public static AppDatabase externalInstance;

    public AppDatabase(Context context, String databaseName)
    {
        // 72 is the schema version given to SQLiteOpenHelper. An existing database with a lower
        // stored version triggers onUpgrade in the subclass.
        super(context, databaseName, null, 72);
        this.context = context;
    }

    //Database Init and Helper Methods
    public static SQLiteDatabase getDatabase(Context context) {
        // The database is reopened when the cached handle was closed elsewhere, not only on first
        // use. The helper instance itself is always reused.
        if (database == null || !database.isOpen()) {
            database = AppDatabase.getInstance(context).getWritableDatabase();
            databaseDirectory = new File(database.getPath()).getParentFile().getParentFile();
        }
        return database;
    }

    public static AppDatabase getExternalHelper(Context context) {
        // The helper is created once and cached, so later calls ignore the context they pass in.
        if (externalInstance == null) {
            externalInstance = new SongDatabase(context);
        }
        return externalInstance;
    }

    public static SQLiteDatabase getExternalDatabase(Context context) {
        if (externalDatabase == null || !externalDatabase.isOpen()) {
            externalDatabase = AppDatabase.getExternalHelper(context).getWritableDatabase();
            Log.d("externalDb path", externalDatabase.getPath());
        }
        return externalDatabase;
    }

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new InternalDatabaseHelper(context);
        }

        return instance;
    }

    //Database Creation and Upgrading
    public boolean tableExists(String table, SQLiteDatabase database)
    {
        boolean tableExists;
        // A row exists only when the named table, or an index or trigger on it, is recorded in
        // sqlite_master. Any count above zero counts as present.
        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(table) });

        if (cursor != null) {
            tableExists = cursor.getCount() > 0;
            cursor.close();
        } else {
            tableExists = false;
        }

        return tableExists;
    }

    public void loadHelperData(SQLiteDatabase db)
    {
        List<Integer> resourceIds = new ArrayList<Integer>();
        resourceIds.add(R.raw.db_h);
        executeSqlResources(db, resourceIds);
    }

    public void loadSettingsData(SQLiteDatabase db)
    {
        List<Integer> resourceIds = new ArrayList<Integer>();
        resourceIds.add(R.raw.db_settings);
        executeSqlResources(db, resourceIds);
    }

    public void executeSqlResources(SQLiteDatabase db, Collection<Integer> resourceIds) {
        for (final Integer resourceId : resourceIds) {
            String queryContent;
            try {
                InputStream inputStream = context.getResources().openRawResource(resourceId);

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(inputStream, null);
                NodeList statements = doc.getElementsByTagName("s");

                for (int i = 0; i < statements.getLength(); i++) {
                    // The first child of each s element is taken as the SQL text, and the
                    // placeholder word is turned back into an ampersand. For example, a stored "A
                    // ampersandchar B" runs as "A & B".
                    queryContent = statements.item(i).getChildNodes().item(0).getNodeValue();
                    queryContent = queryContent.replace("ampersandchar", "&");
                    db.execSQL(queryContent);
                }
            } catch (Throwable e) {
                AppUtils.showLongToast(e.toString(), context);
            }
        }
    }
}
