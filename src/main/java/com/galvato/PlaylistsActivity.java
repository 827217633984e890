/*
 * Manages playlists through dialogs over a list that is rebuilt from the database on every resume
 * and after every change. A tap passes the row's id and name to PlaylistActivity. A long press
 * stores the row in selectedPlaylist, and the context menu's choice then hands that row to the
 * rename dialog or the delete confirmation. Each dialog writes through Playlist's static methods
 * and reloads at once, so the screen does not keep showing a removed or outdated row.
 */
package com.galvato;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.data.Playlist;
import app.model.PlaylistSummary;
import app.ui.PlaylistAdapter;
import app.util.AppDatabase;
import app.util.AppUtils;

/**
 * Lists the saved playlists with their song counts. A tap opens the playlist, a long press offers
 * renaming and deleting it, and the New Playlist button creates one.
 */
public class PlaylistsActivity extends AppCompatActivity
{
    /**
     * Item ids of the long-press menu; onContextItemSelected uses them as case labels, which
     * compiles only because they are final and set from constants, and the two must stay distinct.
     */
    public final int renameMenuId = 400;
    public final int deleteMenuId = 410;

    public ListView listView;
    public PlaylistAdapter listAdapter;

    /**
     * Set by the long-click listener just before the context menu opens, then read by
     * onContextItemSelected.
     */
    public PlaylistSummary selectedPlaylist;

    public SQLiteDatabase getDatabase()
    {
        return AppDatabase.getDatabase(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlists);

        listView = findViewById(R.id.list_view);
        // Needed so that a long press opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                PlaylistSummary playlist = listAdapter.getItem(position);
                Intent intent = new Intent(PlaylistsActivity.this, PlaylistActivity.class);
                intent.putExtra("PLAYLIST_ID", playlist.getId());
                intent.putExtra("PLAYLIST_NAME", playlist.getName());
                startActivity(intent);
            }
        });
        // Returns false, so the context menu still opens after the selection is stored.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectedPlaylist = listAdapter.getItem(position);
                return false;
            }
        });
    }

    /**
     * Reloads on every return to the screen, since an opened playlist may have changed its songs.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        loadPlaylists();
    }

    public void loadPlaylists()
    {
        // A new adapter over a fresh query replaces the old one each time, so names and counts
        // match the database.
        listAdapter = new PlaylistAdapter(this, Playlist.getAllPlaylists(getDatabase()));
        listView.setAdapter(listAdapter);
    }

    public void createPlaylist(View view)
    {
        showNameDialog(null);
    }

    /**
     * Asks for a name: a null playlist creates a new one, any other is renamed. Empty names are
     * rejected.
     */
    public void showNameDialog(final PlaylistSummary playlist)
    {
        // Inflated with no parent, because the dialog hosts the view rather than this activity's
        // layout.
        View layout = LayoutInflater.from(this).inflate(R.layout.edit_playlist, null);
        final TextView nameView = layout.findViewById(R.id.playlist_name);
        nameView.setHint("Name");
        // Rename mode starts from the current name; create mode starts empty and shows only the
        // hint.
        if (playlist != null) nameView.setText(playlist.getName());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(playlist == null ? "Create New Playlist" : "Rename Playlist");
        builder.setView(layout);
        builder.setPositiveButton(playlist == null ? "Create" : "Rename", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String name = nameView.getText().toString();
                // A name made only of blanks, such as "   ", trims to length 0 and is rejected;
                // the dialog still closes, so the user has to open it again. A valid name is saved
                // untrimmed, so " Rock " keeps its spaces.
                if (name.trim().length() < 1)
                {
                    AppUtils.showLongToast("Please enter a playlist name.", PlaylistsActivity.this);
                    return;
                }
                if (playlist == null)
                    Playlist.createPlaylist(name, getDatabase());
                else
                    Playlist.renamePlaylist(playlist.getId(), name, getDatabase());
                // Reloads after the write, so the new or renamed playlist appears at once.
                loadPlaylists();
            }
        });
        builder.setNegativeButton("Cancel", AppUtils.noOpListener);
        builder.show();
    }

    public void confirmDelete(final PlaylistSummary playlist)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Playlist");
        builder.setMessage("Delete the playlist " + playlist.getName() + "?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Deletes by the id of the row captured when the dialog opened, then reloads so
                // that row disappears.
                Playlist.deletePlaylist(playlist.getId(), getDatabase());
                loadPlaylists();
            }
        });
        builder.setNegativeButton("Cancel", AppUtils.noOpListener);
        builder.show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle("Choose Action");
        // Both items use group 0 and order 0, so they show in the order added: Rename, then
        // Delete.
        menu.add(0, renameMenuId, 0, "Rename");
        menu.add(0, deleteMenuId, 0, "Delete");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // selectedPlaylist holds the row last long-pressed; the listener sets it before this menu
        // opens, so it names the row the menu was opened on.
        switch (item.getItemId())
        {
            case renameMenuId:
                showNameDialog(selectedPlaylist);
                return true;
            case deleteMenuId:
                confirmDelete(selectedPlaylist);
                return true;
            default:
                // Ids this screen did not add go to the default handling.
                return super.onContextItemSelected(item);
        }
    }
}
