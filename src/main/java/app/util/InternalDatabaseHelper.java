/*
 * Concrete helper for the internal database named data, always built on the application context.
 * On create, it runs the full list of SQL resources. On upgrade, it refreshes settings first. It
 * then either rebuilds everything while keeping playlists, playlist entries and the high score,
 * or, when there are no custom playlists, reruns only the song, midi and related resources.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvato.MidiGameActivity;
import com.galvato.R;

import app.model.Playlist;
import app.model.PlaylistMidi;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class InternalDatabaseHelper extends AppDatabase
{
    public InternalDatabaseHelper(Context context)
    {
        // The application context is used because getInstance caches this helper statically, so it
        // can outlive any activity.
        super(context.getApplicationContext(), "data");
        this.context = context.getApplicationContext();
    }

    //Database Creation and Upgrading
    @Override
    public boolean tableExists(String table, SQLiteDatabase database)
    {
        boolean tableExists;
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

    @Override
    public void loadHelperData(SQLiteDatabase db)
    {
        List<Integer> resourceIds = new ArrayList<Integer>();
        resourceIds.add(R.raw.db_h);
        executeSqlResources(db, resourceIds);
    }

    @Override
    public void loadSettingsData(SQLiteDatabase db)
    {
        List<Integer> resourceIds = new ArrayList<Integer>();
        resourceIds.add(R.raw.db_settings);
        executeSqlResources(db, resourceIds);
    }

    public final void loadInitialData(SQLiteDatabase db)
    {
        List<Integer> resourceIds = new ArrayList<Integer>();
        resourceIds.add(R.raw.db_initial_data);
        resourceIds.add(R.raw.db_songs);
        resourceIds.add(R.raw.db_songs_more_columns);
        resourceIds.add(R.raw.db_p_playables);
        resourceIds.add(R.raw.db_midis_table);
        resourceIds.add(R.raw.db_midis);
        resourceIds.add(R.raw.db_settings);
        resourceIds.add(R.raw.db_h);
        resourceIds.add(R.raw.db_ch);
        resourceIds.add(R.raw.db_audio_dl);
        // Resources run in list order, and a resource that fails is reported and skipped while the
        // rest still run.
        executeSqlResources(db, resourceIds);
    }

    @Override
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
                    queryContent = statements.item(i).getChildNodes().item(0).getNodeValue();
                    queryContent = queryContent.replace("ampersandchar", "&");
                    db.execSQL(queryContent);
                }
            } catch (Throwable e) {
                // Unlike the base version, errors are also logged before the toast is shown.
                Log.e("executeQueryFiles", String.valueOf(e));
                AppUtils.showLongToast(e.toString(), context);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        loadInitialData(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Settings are reloaded on every upgrade, regardless of the old and new versions.
        loadSettingsData(db);

        List<PlaylistMidi> playlistMidis = null;
        // Any load failure is swallowed and treated the same as having no custom playlists.
        try {
            playlistMidis = PlaylistMidi.loadAll(db);
        } catch (Exception e) {
        }

        // For example, two saved playlist entries take the rebuild path, while zero entries or a
        // failed load take the incremental path below.
        boolean hasCustomPlaylists = playlistMidis != null && playlistMidis.size() > 0;
        if (hasCustomPlaylists) {
            List<Playlist> allPlaylists = null;
            try {
                allPlaylists = Playlist.loadAll(db);
            } catch (Exception e) {
            }

            // Playlists and the high score are read before loadInitialData so they survive its
            // rerun of every initial resource. The score is written back right after.
            int highScore = MidiGameActivity.readHighScore(db);

            loadInitialData(db);

            MidiGameActivity.writeHighScore(highScore, db);

            if(allPlaylists != null) {
                // Existing playlist rows are cleared before the saved ones are written back. If
                // the playlist load failed, the rows left by loadInitialData stay as they are.
                app.data.Playlist.deleteAll(db);
                for (Playlist playlist : allPlaylists) {
                    playlist.save(db);
                }
            }
            // Playlist entries are restored even when the playlist load failed.
            for (PlaylistMidi playlistMidi : playlistMidis) {
                playlistMidi.save(db);
            }
        }else{
            List<Integer> resourceIds = new ArrayList<Integer>();

            // Song resources are added only when the songs table is missing. The midi, column, h,
            // ch and audio resources are rerun on every upgrade.
            if (!tableExists("songs", db)) {
                resourceIds.add(R.raw.db_songs);
                resourceIds.add(R.raw.db_p_playables);
            }

            resourceIds.add(R.raw.db_midis_table);
            resourceIds.add(R.raw.db_midis);
            resourceIds.add(R.raw.db_songs_more_columns);

            resourceIds.add(R.raw.db_h);
            resourceIds.add(R.raw.db_ch);
            resourceIds.add(R.raw.db_audio_dl);

            executeSqlResources(db, resourceIds);
        }
    }
}
