/*
 * Builds the recordings list once, in onCreate, from the files in the recordings folder, and keeps
 * at most one MediaPlayer in the mediaPlayer field. Each tap releases the previous player before
 * making a new one, and onDestroy releases the last, so no player outlives the screen.
 */
package com.galvato;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.RecordingListAdapter;
import app.util.AppUtils;
import app.util.StoragePaths;
import app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the recordings in the recordings folder with their dates, and plays one on a tap.
 */
public class RecordingsActivity extends AppCompatActivity {

    public MediaPlayer mediaPlayer;

    /**
     * The recordings folder, created when missing so AudioRecorder can write into it.
     */
    public static File getRecordingsDir() {
        File recordingsDir = new File(StoragePaths.recordingsDir);
        // If the folder cannot be made, listFiles below returns null and the screen shows an empty
        // list.
        recordingsDir.mkdirs();
        return recordingsDir;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordings);

        // Only .mp4 and .3gp files count as recordings; sorted by name, so takes of one song stay
        // together in the order they were made.
        List<File> recordings = new ArrayList<>();
        File[] files = getRecordingsDir().listFiles();
        if (files != null) {
            // File ordering compares path names as text and is case-sensitive on Android, so
            // "Song.mp4" sorts before "song.mp4".
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && StringUtils.isRecordingFile(file.getName())) recordings.add(file);
            }
        }

        ListView listView = findViewById(R.id.recordings_list);
        listView.setAdapter(new RecordingListAdapter(this, recordings));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items must be the File objects passed to it, because the item is
                // cast to File here.
                playRecording((File) parent.getItemAtPosition(position));
            }
        });
    }

    /**
     * Plays the recording from the start, replacing whatever recording was playing.
     */
    public void playRecording(File recording) {
        releasePlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(recording.getAbsolutePath());
            // prepare blocks until the file is ready, so a long or unreadable file delays or fails
            // the tap right here.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showLongToast("Recording not playing.", this);
        }
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
