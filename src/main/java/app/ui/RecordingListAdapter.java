/*
 * Lists recording files; each row shows the file name and its last-modified time as an abbreviated
 * month, a two-digit day and a four-digit year.
 */
package app.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvato.R;

import java.io.File;
import java.util.List;

public class RecordingListAdapter extends ArrayAdapter<File> {

    public RecordingListAdapter(Context context, List<File> objects) {
        super(context, R.layout.recording_list_item_layout, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Only a new row is inflated, and without a parent; a recycled row is filled again
            // below.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.recording_list_item_layout, null);
        }

        File file = getItem(position);

        TextView fileNameText = convertView.findViewById(R.id.recording_file_name);
        TextView recordingDateText = convertView.findViewById(R.id.recording_date);

        fileNameText.setText(file.getName());
        // lastModified is read from the file system for each row as it is drawn.
        recordingDateText.setText(DateFormat.format("MMM dd, yyyy", file.lastModified()));

        return convertView;
    }
}
