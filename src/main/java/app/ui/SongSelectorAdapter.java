/*
 * Draws search results as selectable rows showing id, type, title and artist, with a checkbox set
 * from each result's selected flag.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galvato.R;

import app.model.SearchResult;

import java.util.List;

public class SongSelectorAdapter extends ArrayAdapter<SearchResult> {

    /**
     * The field is static, so each new adapter replaces it, and getView on every instance reads
     * the list last given to a constructor.
     */
    public static List<SearchResult> songs;

    public SongSelectorAdapter(Context context, List<SearchResult> objects) {
        super(context, R.layout.song_selector_list_item_layout, objects);
        songs = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.song_selector_list_item_layout, null);
        }

        TextView idTextView = convertView.findViewById(R.id.item_midiId);
        TextView typeTextView = convertView.findViewById(R.id.playlist_item_type);
        TextView songNameTextView = convertView.findViewById(R.id.item_song_name);
        TextView songArtistTextView = convertView.findViewById(R.id.item_artist);
        // PlaylistSongEditor's click listener reads the id and type views back to build the
        // selection key.
        CheckBox cb = convertView.findViewById(R.id.list_selected);

        SearchResult song = songs.get(position);

        idTextView.setText(String.valueOf(song.getId()));
        songNameTextView.setText(song.getTitle());
        songArtistTextView.setText(song.getArtist());
        // The box follows the stored flag rather than the old state of the recycled view.
        cb.setChecked(song.isSelected());
        typeTextView.setText(song.getType());

        return convertView;
    }
}
