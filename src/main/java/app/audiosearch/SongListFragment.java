/*
 * Base fragment for a searchable song list whose loading, refreshing and hint text come from
 * subclasses. onCreateView inflates the layout and binds the add and request buttons.
 * onActivityCreated binds the remaining views, attaches watchers so each edit of the search box
 * calls refreshList, then calls loadSongs. The fragment holds one cursor, which closeCursor
 * releases and onDestroy calls. Static fields hold a playable type, a selected id and a click time
 * shared by every instance.
 */
package app.audiosearch;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.cursoradapter.widget.CursorAdapter;
import com.galvato.R;
import com.galvato.SongDetailActivity;
import app.data.PlayableType;

public abstract class SongListFragment extends Fragment {

    /**
     * Static, so these values are shared by all instances and subclasses; nothing shown here
     * assigns them.
     */
    public static PlayableType playableType;
    public static Integer selectedPlayableId;
    public static long lastClickTime;

    public class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every change to the text, including clearing it through clear, triggers a new
            // refresh.
            refreshList();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    // Shows the clear button only while the search box has text.
    public class ClearButtonWatcher extends SearchTextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Calling super keeps the refresh on each edit before the button visibility is
            // updated.
            super.onTextChanged(s, start, before, count);
            if(s.toString().length() > 0) {
                clearSearchButton.setVisibility(View.VISIBLE);
            } else {
                clearSearchButton.setVisibility(View.GONE);
            }
        }
    }


    public CursorAdapter adapter;
    /**
     * Closed and set to null by closeCursor, which onDestroy calls.
     */
    public Cursor cursor;
    public ListView songList;
    public EditText searchBox;
    public TextView searchingLabel;
    public Button addSongButton;
    public Button requestSongButton;
    public View requestWrapper;
    public ImageView clearSearchButton;

    public abstract void loadSongs();
    public abstract void refreshList();
    public abstract String getSearchHint();

    public void openDetail(int id, Class activityClass) {
        Intent intent = new Intent(getActivity(), activityClass);
        intent.putExtra(BaseColumns._ID, id);
        // The type is SONG only when activityClass is exactly SongDetailActivity; any other class,
        // even a subclass of it, is sent as MIDI.
        intent.putExtra("PLAYABLE_TYPE", activityClass == SongDetailActivity.class ? PlayableType.SONG.name() : PlayableType.MIDI.name());
        startActivity(intent);
    }
    public void closeCursor() {
        if(cursor != null) {
            // Nulling the field after closing makes a second call a no-op instead of closing
            // twice.
            cursor.close();
            cursor = null;
        }
    }

    public EditText getSearchBox() {
        return searchBox;
    }
    public final void setupSearchBox() {
        searchBox.addTextChangedListener(new ClearButtonWatcher());
    }

    public void clear(View v) {
        if(searchBox == null) {
            EditText oldSearchBox = (EditText) getView();
            if(oldSearchBox != null) {
                searchBox = oldSearchBox.findViewById(R.id.search_song_box);
            }
        }
        if(searchBox != null) {
            // Setting empty text fires the watchers, so the list refreshes and the clear button
            // hides.
            searchBox.setText("");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View main = this.getView();
        clearSearchButton = main.findViewById(R.id.clear_search_button);
        clearSearchButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gives the otherwise bare clear button a visible round background while it has
                // keyboard focus.
                clearSearchButton.setBackgroundResource(hasFocus ? R.drawable.list_item_icon_round_bg : android.R.color.transparent);
            }
        });
        searchBox = main.findViewById(R.id.search_song_box);
        // Must follow the lookups of clearSearchButton and searchBox above, since the watcher it
        // adds uses both.
        setupSearchBox();
        searchBox.setHint(getSearchHint());
        searchingLabel = main.findViewById(R.id.searching_label);
        requestWrapper = main.findViewById(R.id.request_wrapper);
        songList = main.findViewById(R.id.list);
        songList.setFastScrollEnabled(true);
        // Runs once for the initial text, because the watchers only react to later edits.
        refreshList();
        searchBox.addTextChangedListener(new SearchTextWatcher());
        searchBox.clearFocus();
        loadSongs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main, container, false);
        // Only these two buttons are bound here. The other views are looked up later in onActivityCreated.
        addSongButton = v.findViewById(R.id.add_song);
        requestSongButton = v.findViewById(R.id.request_song);
        return v;
    }

    @Override
    public void onDestroy() {
        // Releases the cursor before the fragment is torn down.
        closeCursor();
        super.onDestroy();
    }
}
