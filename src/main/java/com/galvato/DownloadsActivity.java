/*
 * Lists files in the downloads directory, filtered by the search box text and sorted by name, and
 * opens a song detail screen when one is tapped. onCreate sets up the list view, then the search
 * box, and only then runs the first search, because searchFiles reads both. Typing reruns
 * searchFiles through SearchTextWatcher and toggles the clear button through ClearButtonWatcher.
 * Tapping a file resolves it to a stored Song, creating one when needed, before starting
 * SongDetailActivity.
 */
package com.galvato;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.data.Audio;
import app.data.PlayableType;
import app.data.Song;

import app.util.AppDatabase;
import app.util.StoragePaths;
import app.util.StringUtils;
import app.util.AppUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class DownloadsActivity extends androidx.appcompat.app.AppCompatActivity {

    public ImageView clearButton;
    public EditText searchBox;
    public ListView listView;

    /**
     * ClearButtonWatcher lives in its own class and reaches the button through this static
     * accessor.
     */
    public static ImageView clearButtonOf(DownloadsActivity activity) {
        return activity.clearButton;
    }

    public static ListView listViewOf(DownloadsActivity activity) {
        return activity.listView;
    }

    public static Context contextOf(DownloadsActivity activity) {
        return activity.getActivityContext();
    }

    public static void searchFromWatcher(DownloadsActivity activity) {
        activity.searchFiles();
    }

    public final Context getActivityContext() {
        return this;
    }

    /**
     * Passes the id under _id and sets PLAYABLE_TYPE to SONG only when the target is
     * SongDetailActivity, MIDI for any other class.
     */
    public void openDetail(int songId, Class cls) {
        Intent i = new Intent(this.getActivityContext(), cls);
        i.putExtra("_id", songId);
        i.putExtra("PLAYABLE_TYPE", (cls == SongDetailActivity.class) ? PlayableType.SONG.name() : PlayableType.MIDI.name());
        this.startActivity(i);
    }

    /**
     * Static, so every instance of this activity shares one last-click time and it outlives a
     * recreated activity.
     */
    public static long lastItemClickTime;

    public void setUpListView() {
        listView = findViewById(R.id.listView);
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The stamp is updated even for ignored clicks, so taps kept under 500 ms apart
                // keep being ignored; the very first click compares against 0 and passes.
                long current = new Date().getTime();
                long elapsed = current - lastItemClickTime;
                lastItemClickTime = current;

                if (elapsed < 500) { // ignore clicks less than 0.5 seconds after the previous one
                    return;
                }

                FileListAdapter listAdapter = (FileListAdapter) listView.getAdapter();
                File file = listAdapter.getItem(position);

                // Lookup order is by file name, then by song name in the app database, then by
                // label in the external database; only when all three miss is a new Song saved
                // with the file name as both name and file name.
                Song song = Song.findByFilename(file.getName(), AppDatabase.getDatabase(contextOf(DownloadsActivity.this)));

                Log.e("Has song", String.valueOf(song != null));

                if (song == null) {
                    song = Song.findByName(file.getName(), AppDatabase.getDatabase(contextOf(DownloadsActivity.this)));
                }

                if (song == null) {

                    Audio audio = Audio.findByLabel(file.getName(), AppDatabase.getExternalDatabase(contextOf(DownloadsActivity.this)));

                    Log.e("Audio", "" + audio);
                    if (audio == null) {
                        song = new Song();
                        song.setSongName(file.getName());
                        song.setFileName(file.getName());
                        song.setDuration("4:30");
                        // The id returned by save is set on the song so openDetail below reads it
                        // through getIntId.
                        long songId = song.save(AppDatabase.getDatabase(contextOf(DownloadsActivity.this)));
                        song.setId(songId);
                    } else {
                        song = Audio.buildPlayableByName(0, audio, AppDatabase.getDatabase(contextOf(DownloadsActivity.this)), contextOf(DownloadsActivity.this));
                    }

                    // When no song results, the user gets a toast and the list is rebuilt instead
                    // of a detail screen opening.
                    if (song == null) {
                        AppUtils.showLongToast("Song not found!", contextOf(DownloadsActivity.this));
                        searchFromWatcher(DownloadsActivity.this);
                        return;
                    }
                }

                openDetail(song.getIntId(), SongDetailActivity.class);
            }
       });
    }

    /**
     * Array adapter over the filtered files; getItem reads the adapter's own array, so the click
     * handler gets the same File shown at that position.
     */
    public class FileListAdapter extends ArrayAdapter<File> {

        public Context context;
        public int itemLayoutId;
        public File[] files;

        public FileListAdapter(Context context, File[] files) {
            super(context, R.layout.download_list_item_layout, files);
            this.context = context;
            this.itemLayoutId = R.layout.download_list_item_layout;
            this.files = files;
        }

        @Override
        public File getItem(int position) {
            return files[position];
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses the recycled row when one is given and inflates the layout only when view is
            // null.
            View rowView = view;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(itemLayoutId, null);
            }
            File file = getItem(position);
            TextView songNameTextView = rowView.findViewById(R.id.item_song_name);
            TextView artistTextView   = rowView.findViewById(R.id.item_artist);
            TextView filePathTextView = rowView.findViewById(R.id.item_midiId);

            songNameTextView.setText(file.getName());
            // Size shows in whole kilobytes by integer division, e.g. 1536 bytes shows as 1 KB.
            artistTextView.setText(StringUtils.join(file.length() / 1024, " KB"));
            filePathTextView.setText(file.getName());
            return rowView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_downloads);
        setUpListView();
        setUpSearchBox();
        searchFiles();
    }

    /**
     * Builds a new adapter on every call; the filter drops directories and keeps names containing
     * the query, compared in lower case, or all files when the query is empty.
     */
    public final void searchFiles() {
        Log.d("search()", "search()");
        try {
            final String query = searchBox.getText().toString();

            File dir = new File(StoragePaths.downloadsDir);
            dir.mkdirs();
            File[] files = dir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File file) {
                    Log.d("file", file.getName());
                    if (file.isDirectory()) return false;
                    String fileName = file.getName();
                    if (query.length() > 0) {
                        return fileName.toLowerCase().contains(query.toLowerCase());
                    }
                    return true;
                }
            });

            // listFiles returns null when the directory can't be listed; an empty array keeps the
            // sort and the adapter working.
            if (files == null) files = new File[0];
            Arrays.sort(files, new Comparator<File>() {

                @Override
                public int compare(File o1, File o2) {
                    return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                }
            });

            listView.setAdapter(new FileListAdapter(getActivityContext(), files));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setUpSearchBox() {
        this.searchBox = findViewById(R.id.search_song_box);
        this.searchBox.setHint("Search Downloads");
        this.searchBox.clearFocus();
        this.searchBox.addTextChangedListener(new SearchTextWatcher());
        this.searchBox.addTextChangedListener(new ClearButtonWatcher(this));

        // The clear button is looked up after the watchers are added; ClearButtonWatcher only
        // touches it on a text change, by which time this method has finished.
        this.clearButton = findViewById(R.id.clear_search_button);
        this.clearButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The round background appears only while the button holds focus and is
                // transparent otherwise.
                clearButton.setBackgroundResource(hasFocus ? R.drawable.list_item_icon_round_bg : android.R.color.transparent);
            }
        });
    }

    // region EVENT HANDLER

    public void clear(View view) {
        // Setting empty text fires the text watchers, which rerun the search over all files and
        // hide the clear button.
        if(searchBox != null) searchBox.setText("");
    }

    // endregion

    // region TEXT WATCHERS

    public class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            searchFromWatcher(DownloadsActivity.this);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    //endregion
}
