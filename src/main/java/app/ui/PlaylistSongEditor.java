/*
 * Edits which songs belong to one playlist through a dialog with a search box and a checkbox list.
 * show seeds the selection from the stored playlist and builds the views. Every change to the
 * search text runs the query again and rebuilds the list, and clicks add keys to or remove them
 * from the selection. savePlaylist writes the selection as the playlist's full contents and
 * refreshes the activity. show must run before loadSongs or clearSearch, because it assigns
 * searchBox and songList.
 */
package app.ui;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvato.PlaylistActivity;
import com.galvato.R;

import app.data.Playlist;
import app.model.PlayableKey;
import app.model.SearchResult;
import app.util.AppUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSongEditor {

    public final int playlistId;
    /**
     * Holds the current picks across searches, so filtering the list does not lose selections
     * outside the visible results.
     */
    public List<PlayableKey> selectedSongs = new ArrayList<PlayableKey>();
    public EditText searchBox;
    public ListView songList;
    public PlaylistActivity activity;

    public PlaylistSongEditor(int playlistId, PlaylistActivity activity){
        this.playlistId = playlistId;
        this.activity = activity;
    }

    public void clearSearch(){
        this.searchBox.setText("");
        loadSongs();
    }

    public final SQLiteDatabase getDatabase(){
        return this.activity.getDatabase();
    }

    public final void loadSongs() {
        // The search text is wrapped in % signs for a substring match, so "love" becomes "%love%",
        // and the current selection is passed along with it.
        List<SearchResult> searchResults = SearchResult.search(StringUtils.join("%", this.searchBox.getText().toString(), "%"), this.selectedSongs,  getDatabase());
        SongSelectorAdapter adapter = new SongSelectorAdapter(this.activity, searchResults);
        this.songList.setAdapter(adapter);
        this.songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox cb = view.findViewById(R.id.list_selected);
                // A tap anywhere on the row toggles the box, not only a tap on the checkbox
                // itself.
                boolean isChecked = !cb.isChecked();
                cb.setChecked(isChecked);
                // The result keeps the new state, so the row redrawn after scrolling shows it.
                ((SearchResult) parent.getItemAtPosition(position)).selected = isChecked;
                TextView songIdView = view.findViewById(R.id.item_midiId);
                TextView songElementTypeView = view.findViewById(R.id.playlist_item_type);

                // The id and type are read back from the row's own text views to build the key.
                Integer songId = Integer.valueOf(songIdView.getText().toString());
                String type = songElementTypeView.getText().toString();
                if (isChecked) {
                    selectedSongs.add(new PlayableKey(songId, type));
                } else {
                    // Removal relies on PlayableKey equality to find a key built from the same id
                    // and type.
                    selectedSongs.remove(new PlayableKey(songId, type));
                }
            }
        });
    }

    public void savePlaylist(){
        // Replaces the stored songs with exactly the current selection, then reloads the
        // activity's list.
        Playlist.replacePlayables(playlistId, this.selectedSongs, getDatabase());
        AppUtils.showLongToast("Playlist updated successfully.", this.activity);
        activity.loadSongs();
    }

    public AlertDialog show(){
        // The selection is cleared first so that reopening the dialog starts from the stored
        // playlist, not from unsaved picks.
        this.selectedSongs.clear();
        this.selectedSongs.addAll(Playlist.loadPlayables(playlistId, getDatabase()));
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle("Edit Playlist Songs");

        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View layout = inflater.inflate(R.layout.add_remove_songs_playlist, null);
        builder.setView(layout);


        searchBox = layout.findViewById(R.id.search_song_box);
        songList = layout.findViewById(android.R.id.list);

        searchBox.addTextChangedListener(new SearchTextWatcher());

        loadSongs();
        return builder.show();
    }

    public class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            loadSongs();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
