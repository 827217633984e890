/*
 * Renders browser rows for a list of SortableEntry items and picks an icon for each row. A folder
 * gets a folder icon, the parent-directory row gets a back icon, a name with a supported song
 * extension gets the app logo, and anything else gets a plain page. The artist field serves both
 * as the row's type marker and as its second line of text.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvato.R;

import app.data.Song;
import app.data.SortableEntry;

import java.util.List;

public class FileListAdapter extends ArrayAdapter<SortableEntry> {

    public Context context;
    public int layoutResourceId;
    public List<SortableEntry> items;

    public FileListAdapter(final Context context, final int layoutResourceId, final List<SortableEntry> items) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.items = items;
    }

    @Override
    public SortableEntry getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        // A recycled row is reused as it is; only a new row is inflated, and it is inflated
        // without a parent.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(this.layoutResourceId, null);
        }

        SortableEntry entry = this.items.get(position);

        // A null entry leaves the row as it came, so a recycled row keeps its previous content.
        if (entry != null) {
            ImageView imageView = row.findViewById(R.id.img1);
            TextView nameView = row.findViewById(R.id.TextView01);
            TextView statusView = row.findViewById(R.id.TextView02);

            if (entry.getArtist().equalsIgnoreCase("folder")) {
                imageView.setImageResource(R.drawable.folder);
            } else if (!entry.getArtist().equalsIgnoreCase("parent directory")) {
                // The name is lowercased before the suffix test, so "Track.MID" is checked as
                // "track.mid".
                String name = entry.getName().toLowerCase();
                boolean supportedFound = false;
                for(String supportedExtension : Song.SUPPORTED_EXTENSIONS){
                    if(name.endsWith(supportedExtension)){
                        supportedFound = true;
                        break;
                    }
                }
                if(supportedFound) {
                    imageView.setImageResource(R.drawable.app_logo);
                }else{
                    imageView.setImageResource(R.drawable.whitepage32);
                }
            } else {
                imageView.setImageResource(R.drawable.icon_back);
            }

            if (nameView != null) {
                nameView.setText(entry.getName());
            }
            if (statusView != null) {
                statusView.setText(entry.getArtist());
            }
        }

        return row;
    }
}
