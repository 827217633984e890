/*
 * Dialogs for putting one playable item on a playlist. The first is a picker that lists existing
 * playlists by name; its "New Playlist" button opens a second dialog that creates a named playlist
 * and adds the item to it. Both dialogs work on the database, item id and type fixed at
 * construction. The picker keeps its shown dialog in a field so that its list click can close it.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.galvato.R;

import app.data.PlayableType;
import app.data.Playlist;
import app.util.AppUtils;

/**
 * Dialogs that add to a playlist; the playableId and type fields are passed as the first two
 * arguments, and the chosen playlist id as the third.
 */
public class PlaylistDialogs {

    public final SQLiteDatabase database;
    public final int playableId;
    public final PlayableType type;
    public final Activity activity;
    /**
     * Set by showPlaylistSelector; the item click listener dismisses the picker through it.
     */
    public AlertDialog dialog;

    public PlaylistDialogs(int playableId, PlayableType type, Activity activity, SQLiteDatabase db) {
        this.playableId = playableId;
        this.activity = activity;
        this.database = db;
        this.type = type;
    }

    /**
     * Rows come from table p sorted by name, and the name and _id columns fill the name and id
     * views of each row. SimpleCursorAdapter also needs the _id column in order to work at all.
     */
    public final SimpleCursorAdapter createPlaylistCursorAdapter() {
        Cursor allRows = this.database.rawQuery("SELECT _id, name FROM p ORDER BY name", null);
        String[] headers = new String[]{"name", "_id"};
        return new SimpleCursorAdapter(this.activity, R.layout.playlist_selector_list_item_layout, allRows, headers, new int[]{R.id.playlist_name, R.id.playlist_id});
    }

    public void showPlaylistSelector() {
        // dialog displays list of playlists from which one can select
        // one can also create a new playlist

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Select Playlist");
        LayoutInflater inflater = LayoutInflater.from(activity);
        ListView layout = (ListView) inflater.inflate(R.layout.playlist_selector, null);
        builder.setView(layout);

        final SimpleCursorAdapter adapter = createPlaylistCursorAdapter();
        layout.setAdapter(adapter);

        layout.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView playlistIdView = view.findViewById(R.id.playlist_id);

                        // The id is read back from the row's text view, which the adapter filled
                        // from the _id column.
                        int playlistId = Integer.valueOf(playlistIdView.getText().toString());

                        long result = Playlist.addPlayableIfAbsent(playableId, type, playlistId, database);
                        // A result below 1 is reported as the item already being on the playlist.
                        AppUtils.showShortToast(result < 1 ? "Song exists on the playlist already." : "Song successfully added to playlist.", activity);
                        PlaylistDialogs.this.dialog.dismiss();
                    }
                });

        builder.setPositiveButton("New Playlist", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picker's button closes the picker and opens the create dialog in its place.
                showCreatePlaylistDialog();
            }
        });

        builder.setNegativeButton("Cancel", AppUtils.noOpListener);
        // The adapter's cursor is closed once the dialog is gone, however it was left.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adapter.getCursor().close();
            }
        });
        // The field is assigned before any click can arrive, so the listener above finds the
        // dialog already set.
        this.dialog = builder.show();
    }

    public final void showCreatePlaylistDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Create New Playlist");
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.edit_playlist, null);
        builder.setView(layout);

        final TextView view = layout.findViewById(R.id.playlist_name);
        view.setHint("Name");

        builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CharSequence newName = view.getText();
                // A null or empty name creates nothing and shows the failure toast instead.
                if (newName != null && newName.length() > 0) {
                    long newId = Playlist.createPlaylist(newName.toString(), database);
                    // The new row id is narrowed to int before it is passed to addPlayable.
                    Playlist.addPlayable(playableId, type, (int) newId, database);
                    AppUtils.showLongToast("Song successfully added to new playlist.", activity);
                }else{
                    AppUtils.showLongToast("Playlist creation failed.", activity);
                }
            }
        });
        builder.setNegativeButton("Cancel", AppUtils.noOpListener);
        builder.show();
    }
}
