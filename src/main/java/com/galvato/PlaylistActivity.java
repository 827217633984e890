/*
 * Lists the entries of one playlist, given by the PLAYLIST_ID extra, from a query that merges MIDI
 * and song entries, and starts playback in PlaylistPlayerActivity. A PlaybackController holds the
 * current index, type and shuffle flag and launches the player for a result; each successful
 * return makes it launch the next entry until the last. A long press records the row's entry id,
 * playable id and type in static fields, which the context menu then reads to remove the entry or
 * open an editor. The options menu opens a PlaylistSongEditor dialog whose save and close handlers
 * live here.
 */
package com.galvato;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import app.data.Playable;
import app.data.PlayableType;
import app.data.Playlist;
import app.data.Song;
import app.ui.PlaylistSongEditor;
import app.util.AppDatabase;
import app.util.StringUtils;
import app.util.AppUtils;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the songs of a saved playlist and lets the user play, edit and remove them.
 */
public class PlaylistActivity extends AppCompatActivity
{
    //region Fields

    public AlertDialog editDialog;
    /**
     * Is -1 when the intent has no PLAYLIST_ID extra; it is used by the list query and the player
     * intent.
     */
    public int playlistId;

    public PlaylistSongEditor playlistEditor;
    public PlaybackController playbackController;

    public ListAdapter listAdapter;
    public ListView listView;

    /**
     * Written by ItemLongClickListener before the context menu opens and read by
     * onContextItemSelected; being static, they are shared by all instances.
     */
    public static int selectedPlayableId;
    public static int selectedItemId;
    public static String selectedItemType;

    /**
     * Menu item ids: removeMenuId and karaokeEditorMenuId are context items, editSongsMenuId is
     * the options item.
     */
    public final int removeMenuId = 300;
    public final int editSongsMenuId = 310;
    public final int karaokeEditorMenuId = 333;
    public final int reservedMenuId = 334;

    /**
     * Backs listAdapter; it stays open while the list shows it and is closed on reload and in
     * onDestroy.
     */
    public Cursor cursor;
    //endregion

//region Static helpers

    private static int setSelectedItemId(int val)
    {
        PlaylistActivity.selectedItemId = val;
        return val;
    }

    private static int setSelectedPlayableId(int val)
    {
        PlaylistActivity.selectedPlayableId = val;
        return val;
    }

    private static String setSelectedItemType(String val)
    {
        PlaylistActivity.selectedItemType = val;
        return val;
    }

//endregion

    //region Onclicks

    public void loadSongs()
    {
        String playlist = String.valueOf(playlistId);
        // The previous list's cursor is closed before the new query replaces it.
        if (cursor != null)
            cursor.close();

        // Each branch joins p_playables to its own table by type, so the playlist id is bound
        // twice. The entry id is aliased as _id, which SimpleCursorAdapter requires, playable_id
        // carries the song's own id, and UNION drops exact duplicate rows.
        cursor = database.rawQuery("SELECT pm._id as _id, pm.sort as sort, m._id as playable_id, m.title as title, m.artist as artist, pm.type as type FROM p_playables pm INNER JOIN midis m ON pm.playable = m._id WHERE pm.playlist = ? AND pm.type = 'MIDI' UNION SELECT pm._id as _id, pm.sort as sort, s._id as playable_id, s.title as title, s.artist as artist, pm.type as type FROM p_playables pm INNER JOIN songs s ON pm.playable = s._id WHERE pm.playlist = ? AND pm.type = 'SONG'",
                new String[]{playlist, playlist});

        String[] from = {"artist", "title", "_id", "type", "playable_id"};
        // from and to are paired by position; type fills list_playlist_item_type, which the click
        // handlers read back as text.
        int[] to = {R.id.list_info, R.id.item_song_name, R.id.list_playlist_item_id, R.id.list_playlist_item_type, R.id.playable_id};
        listAdapter = new SimpleCursorAdapter(this, R.layout.playlist_song_list_item_layout, cursor, from, to);

        listView.setAdapter(listAdapter);
        registerForContextMenu(listView);
        listView.setOnItemLongClickListener(new ItemLongClickListener());
        // The controller works from a Playlist loaded apart from the cursor and is replaced on
        // every reload.
        Playlist myPlaylist = Playlist.loadPlaylist(playlistId, getDatabase());
        playbackController = new PlaybackController(myPlaylist);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // valueOf needs the text to match a constant name exactly, such as MIDI or SONG,
                // which the query's type column supplies.
                PlayableType type = PlayableType.valueOf(((TextView) (view.findViewById(R.id.list_playlist_item_type)))
                                                                 .getText().toString());

                // The clicked row's position becomes the controller's index, played in order.
                playbackController.setIndex(position)
                                  .setShuffle(false)
                                  .setType(type)
                                  .launchPlayer();
            }
        });
    }

    public final void playFirstItem(boolean shuffle, PlayableType type)
    {
        // Nothing is played when the list has no row views.
        if (listView.getChildCount() < 1) return;
        playbackController.setIndex(0)
                          .setShuffle(shuffle)
                          .setType(type)
                          .launchPlayer();
    }

    public SQLiteDatabase database;

    public SQLiteDatabase getDatabase()
    {
        // Reopened when it is missing or has been closed.
        if (database == null || !database.isOpen())
            database = AppDatabase.getDatabase(this);

        return database;
    }

    public void clear(View view)
    {
        playlistEditor.clearSearch();
    }

    public void closeEditDialog(View view)
    {
        if (editDialog == null) return;

        editDialog.cancel();
    }

    /*
    Moves on to the next playlist item when the player activity returns successfully.
    */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 10112 is the request code launchPlayer uses; only a RESULT_OK return moves on, so a
        // cancelled player ends the chain.
        if (requestCode == 10112 && resultCode == RESULT_OK)
            playbackController.advance();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case removeMenuId:
                // The entry is removed by its playlist entry id and type, then the list is queried
                // again so the row disappears.
                Playlist.removePlayable(selectedItemId, selectedItemType, database);
                loadSongs();
                return true;
            // 9 is the id onCreateContextMenu gives the edit-song item, which it adds only for
            // SONG entries.
            case 9:
                Song.openEditor(selectedPlayableId, this);
                return true;
            case karaokeEditorMenuId:
                Playable.openEditor(selectedPlayableId, selectedItemType, PlaylistActivity.this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.playlist);

        TextView playlistName = findViewById(R.id.playlist_name);
        listView = findViewById(R.id.list_view);
        playlistId = getIntent().getIntExtra("PLAYLIST_ID", -1);
        String playlistTitle = getIntent().getStringExtra("PLAYLIST_NAME");
        this.setTitle(StringUtils.join("Galvato Karaoke » ", playlistTitle));
        playlistName.setText(playlistTitle);
        // Opens database before loadSongs, which uses the field directly.
        getDatabase();
        loadSongs();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Closes the cursor still held by the adapter.
        if (cursor != null)
            cursor.close();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle("Choose Action");

        menu.add(0, removeMenuId, 0, getResources().getString(R.string.remove_from_playlist));

        // The edit-song item appears only when the long-pressed entry's type is SONG, compared
        // ignoring case.
        if (PlayableType.SONG.name().equalsIgnoreCase(selectedItemType))
        {
            menu.add(0, 9, 0, getResources().getString(R.string.edit_song));
        }

        menu.add(0, karaokeEditorMenuId, 0, getResources().getString(R.string.karaoke_editor));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add(0, editSongsMenuId, 0, "Add / Remove Songs");
        // getItem(0) is the item just added, as this method adds no other items.
        menu.getItem(0).setIcon(R.drawable.icon_edit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case editSongsMenuId:
                showPlaylistEditor(null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void playPlaylist(View view)
    {
        // The first child row decides the type to start with, and no row means an empty list.
        View firstItemView = listView.getChildAt(0);

        if (firstItemView == null)
        {
            AppUtils.showLongToast("Click Edit button to start adding songs to this playlist.", this);
            return;
        }

        TextView typeView = firstItemView.findViewById(R.id.list_playlist_item_type);

        playFirstItem(false, PlayableType.valueOf(typeView.getText().toString()));
    }

    /*
    If the playlist is empty, this method shows a hint toast instead of playing.
    */
    public void playPlaylistInShuffle(View view)
    {
        View firstItemView = listView.getChildAt(0);

        if (firstItemView == null)
        {
            AppUtils.showLongToast("Click Edit button to start adding songs to this playlist.", this);
            return;
        }

        TextView typeView = firstItemView.findViewById(R.id.list_playlist_item_type);

        playFirstItem(true, PlayableType.valueOf(typeView.getText().toString()));
    }

    public void saveEditDialog(View view)
    {
        if (editDialog == null) return;

        // Saves through the editor before closing the dialog.
        playlistEditor.savePlaylist();
        editDialog.cancel();
    }

    //endregion

    //region Fucking Misc Dialogs

    public void showPlaylistEditor(View view)
    {
        // A new editor and dialog are built on each opening; the fields keep the latest pair for
        // the save and close handlers.
        playlistEditor = new PlaylistSongEditor(playlistId, this);
        editDialog = playlistEditor.show();
    }

    //endregion

    //region Inner Classes

    public class ItemLongClickListener implements AdapterView.OnItemLongClickListener
    {
        public ItemLongClickListener()
        {
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            TextView listItemID = view.findViewById(R.id.list_playlist_item_id);
            TextView listItemType = view.findViewById(R.id.list_playlist_item_type);
            TextView playableID = view.findViewById(R.id.playable_id);

            // Ids are parsed from the row's text views, filled from the _id and playable_id
            // columns.
            setSelectedItemId(Integer.valueOf(listItemID.getText().toString()));
            setSelectedPlayableId(Integer.valueOf(playableID.getText().toString()));
            setSelectedItemType(listItemType.getText().toString());

            // Returning false leaves the long press unconsumed, so the registered context menu
            // still opens and reads the fields set above.
            return false;
        }
    }

    /**
     * Holds playback settings and launches the player; its setters return this so calls can be
     * chained.
     */
    public class PlaybackController
    {
        //region Fields

        public final Playlist playlist;
        public boolean shuffle;
        public int currentIndex;
        public PlayableType playableType;

        //endregion

        public PlaybackController(Playlist playlist)
        {
            this.playlist = playlist;
        }

        public PlaybackController setIndex(int index)
        {
            currentIndex = index;
            return this;
        }

        public final boolean isLastItem()
        {
            // True at or past the last entry, and for an empty playlist; with 3 entries, index 2
            // gives 2 <= 2.
            return playlist.getEntries().size() - 1 <= currentIndex;
        }

        public final void advance()
        {
            if (isLastItem()) return;

            currentIndex++;
            // The next entry's type comes from the Playlist itself, not from a list row.
            playableType = playlist.getEntries().get(currentIndex).getPlayableType();
            launchPlayer();
        }

        public final void launchPlayer()
        {
            Intent inOpen = new Intent(PlaylistActivity.this, PlaylistPlayerActivity.class);
            inOpen.putExtra("CURRENT_INDEX", currentIndex);
            // playableType must be set before the first launch, since its name is read here.
            inOpen.putExtra("PLAYABLE_TYPE", playableType.name());
            inOpen.putExtra("PLAYLIST_ID", playlistId);
            inOpen.putExtra("SHUFFLE", shuffle);

            // The result comes back through onActivityResult with this same code.
            startActivityForResult(inOpen, 10112);
        }

        public PlaybackController setType(PlayableType type)
        {
            playableType = type;
            return this;
        }

        public PlaybackController setShuffle(boolean on)
        {
            shuffle = on;
            return this;
        }
    }

    //endregion
}
