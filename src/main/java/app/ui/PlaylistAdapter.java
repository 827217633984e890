/*
 * Shows each PlaylistSummary as a row with its id, its name and a song count written in singular
 * or plural form.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvato.R;

import app.model.PlaylistSummary;
import app.util.StringUtils;

import java.util.List;

public class PlaylistAdapter extends ArrayAdapter<PlaylistSummary> {

    public List<PlaylistSummary> playlists;

    public PlaylistAdapter(Context context, List<PlaylistSummary> objects) {
        super(context, R.layout.playlist_list_item_layout, objects);
        playlists = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Only a new row is inflated; a recycled row is filled again below.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.playlist_list_item_layout, null);
        }

        TextView idTextView = convertView.findViewById(R.id.playlist_id);
        TextView playlistNameTextView = convertView.findViewById(R.id.playlist_name);
        TextView songsCountTextView = convertView.findViewById(R.id.playlist_songs_count);

        // Reads from the list given to the constructor, which is the same list the base adapter
        // holds.
        PlaylistSummary item = playlists.get(position);

        idTextView.setText(String.valueOf(item.getId()));
        playlistNameTextView.setText(item.getName());
        // A count of exactly one gives "1 song"; any other count, zero included, gives text such
        // as "0 songs" or "3 songs".
        songsCountTextView.setText(item.getSongCount() == 1 ? StringUtils.join(String.valueOf(item.getSongCount()), " song") : StringUtils.join(String.valueOf(item.getSongCount()), " songs"));

        return convertView;
    }
}
