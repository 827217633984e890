/*
 * Shows one song's lyrics and plays its audio, then checks for newer audio and can download it.
 * onCreate reads the "_id" extra and calls reloadPlayer, whose setupPlayer runs loadSong to query
 * the row, fill title, artist and lyrics, build one TextView per line for the highlighter and
 * start a LoadSongTask. setupPlayer then picks a player by file type and calls onPlayableReady,
 * which here runs checkAudioUpdate. Its Snackbar leads to downloadUpdate, a server query, and
 * SongDownloadTask, which verifies the file by MD5 and offers a restart. The open cursor is read
 * after loadSong.
 */
package com.galvato;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.audiosearch.KaraokePlayerBase;
import app.data.Audio;
import app.data.AudioUpdate;
import app.data.PlayableType;
import app.data.Song;
import app.compare.DateComparator;
import app.ui.ListHighlighter;
import app.util.AppDatabase;
import app.util.FileUtils;
import app.util.MediaFileUtils;
import app.util.NetworkUtils;
import app.util.ServerConnection;
import app.util.SongDatabase;
import app.util.StringUtils;
import app.util.AppUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class SongDetailActivity extends KaraokePlayerBase {
    /**
     * Static flag read in onResume: when set, the lyric views are cleared and setupPlayer runs
     * again, then the flag is reset.
     */
    public static boolean reloadRequested = false;
    /**
     * Row from the last loadSong, left open for later column reads; loadSong closes the previous
     * one before querying.
     */
    public Cursor cursor;
    public String songIdText;

    @Override
    public void playDefaultAudio(String playableFile) {
        if (StringUtils.isGalvato2File(playableFile)) {
            this.playMidi(playableFile, true);
        } else if (StringUtils.isGalvatoFile(playableFile)) {
            this.playGalvatoFile(playableFile, true);
        } else {
            this.playAudioFileSafely(playableFile);
        }
    }

    public void addLyricsClicked(View view) {
        Intent intent = new Intent(this, EditSongActivity.class);
        intent.putExtra("_id", this.songId);
        this.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Player", "SongDetailActivity");
        pendingResumeToggle = true;

        // If requestRecordPermission returns false in record mode, onCreate returns before any
        // view or player setup.
        if (isRecordMode() && !AppUtils.requestRecordPermission(this)) {
            return;
        }

        initViews();

        this.songType = PlayableType.SONG;
        // songIdText keeps the id as text for the query's bind argument. A missing "_id" extra gives
        // 0, which matches no row, so setup finishes the activity.
        this.songId = Integer.valueOf(this.songIdText = String.valueOf(getIntent().getIntExtra("_id", 0)));
        // Goes through the overridable reloadPlayer hook; setupPlayer finishes the activity when
        // the row is missing.
        reloadPlayer();
        Log.d("playableId", String.valueOf(songIdText));

        updateAudioByLabel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload requested elsewhere redoes everything through setupPlayer, including the
        // playback choice and the update check; a CursorIndexOutOfBoundsException shows "Song not
        // found!" and finishes.
        if (reloadRequested) {
            clearLyricViews();
            try {
                this.setupPlayer();
            } catch (CursorIndexOutOfBoundsException e) {
                AppUtils.showLongToast("Song not found!", this);
                finish();
            }
            reloadRequested = false;
        } else {
            // Otherwise only the row is queried again, but loadSong still rebuilds the lyric views
            // and starts another LoadSongTask. A null cursor or an empty result finishes the
            // activity.
            try {
                this.cursor = this.loadSong();
            } catch (CursorIndexOutOfBoundsException e) {
                AppUtils.showLongToast("Song not loaded. It might have been deleted.", this);
                finish();
            }
            if (this.cursor == null || this.cursor.getCount() < 1) {
                this.finish();
                return;

            }
        }
        // Only one sync task is created per activity. Later resumes just tell it playback is
        // not paused.
        if (this.progressTask == null) {
            this.progressTask = new SongPlayerActivity.PlaybackSyncTask();
            this.progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            this.progressTask.setPaused(false);
        }
    }

    /**
     * Hook for subclasses; SongRecordActivity returns true so onCreate asks for record permission.
     */
    public boolean isRecordMode() {
        return false;
    }

    /**
     * Queries the row bound to songIdText and, on success, loads its fields into the player state
     * and the title and artist views. Returns null after a toast when no row matches; otherwise
     * the cursor is left on its first row.
     */
    public final Cursor loadSong() {
        // Closing the previous cursor keeps repeated loads from leaving older cursors open.
        if (this.cursor != null)
            this.cursor.close();
        this.cursor = getDatabase().rawQuery("SELECT _id, artist, title, lyrics, guide, fileName, duration, updated_at, audio_id, source_url, created_by FROM songs WHERE _id = ?",
                new String[]{this.songIdText});
        if (this.cursor.getCount() < 1) {
            AppUtils.showLongToast("Song not found. It might have been deleted.", this);
            this.cursor.close();
            return null;
        } else if (this.cursor.moveToFirst()) {
            lyrics = this.cursor.getString(this.cursor.getColumnIndex("lyrics"));

            if (lyrics == null) {
                lyrics = "";
            }

            // The pattern is the four characters backslash, r, backslash, n as text, not a real CR
            // LF pair; each such sequence becomes a newline before the lyrics are split into
            // lines.
            lyrics = lyrics.replace("\\r\\n", "\n");
            songTitle = this.cursor.getString(this.cursor.getColumnIndex("title"));
            songArtist = this.cursor.getString(this.cursor.getColumnIndex("artist"));
            karaokeFilePath = this.cursor.getString(this.cursor.getColumnIndex("guide"));
            audioSourceUrl = this.cursor.getString(this.cursor.getColumnIndex("source_url"));
            songCreator = this.cursor.getString(this.cursor.getColumnIndex("created_by"));
            Log.d("UPDATED_AT", String.valueOf(cursor.getString(cursor.getColumnIndex("updated_at"))));

            this.titleView.setText(songTitle);
            this.artistView.setText(songArtist);
            Button addLyricsButton = findViewById(R.id.add_lyrics_button);
            if (addLyricsButton != null) {
                // Shown only outside SongRecordActivity and only when the lyrics are blank;
                // whitespace-only lyrics count as blank after trim.
                boolean displayButton = !(this instanceof SongRecordActivity) && lyrics.trim().length() < 1;
                if (displayButton) {
                    addLyricsButton.setVisibility(View.VISIBLE);
                } else {
                    addLyricsButton.setVisibility(View.GONE);
                }
            }

            // Built before the ListHighlighter, which receives the new textViews list.
            buildLyricViews();

            this.karaokeTrack = new ListHighlighter(this.textViews, this.artistView, getLyricsContainer());
            this.karaokeTrack.setAutoScroll(true);
            this.loadTask = new SongPlayerActivity.LoadSongTask(songId, songType);
            this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            handlePlaybackError(null);
        }

        return this.cursor;
    }

    /**
     * Downloads updated audio into app-private storage and keeps it only if its MD5 matches the
     * audio's hash. When it is kept it offers to restart the song.
     */
    public class SongDownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * The updated audio record: its name is used as the file name on the server and on disk,
         * and its hash is the expected MD5.
         */
        public final Audio song;
        /**
         * The dialog downloadUpdate showed; onPostExecute dismisses it and clears this reference.
         */
        public ProgressDialog progressDialog;

        public SongDownloadTask(Audio song, ProgressDialog progressDialog) {
            this.song = song;
            this.progressDialog = progressDialog;
        }

        public final SongDetailActivity getActivity() {
            return SongDetailActivity.this;
        }

        @Override
        public String doInBackground(String... sUrl) {

            InputStream input = null;
            OutputStream output = null;
            Log.d("audioFileFullPath", String.valueOf(currentAudioPath));
            // No download when the current file already matches the hash. Its path is returned, so
            // onPostExecute still shows "Download finished".
            if (StringUtils.isNotBlank(currentAudioPath)) {
                File currentFile = new File(currentAudioPath);
                if (MediaFileUtils.verifyMd5(song.getHash(), currentFile)) {
                    return currentAudioPath;
                }
            }

            // increment counter
            RequestQueue queue = ServerConnection.createHttpClient(getActivity());
            // The counter request is queued and not awaited; its response and errors are only
            // logged, and the download below goes ahead either way.
            String counterUrl = "https://media.example/audio/download-new.php?file=" + StringUtils.encodeSpaces(song.getName());

            // Request a string response from the provided URL.
            StringRequest counterRequest = new StringRequest(Request.Method.GET, counterUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("DLCounter.onResponse", String.valueOf(response));
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("DLCounter.errorResponse", String.valueOf(error));
                }
            });

            queue.add(counterRequest);

            // Audio with a long id is fetched by path from the new folder, other audio through the
            // download2.php query; spaces in the name are encoded by encodeSpaces.
            String dlUrl = song.hasLongId() ? "https://media.example/audio/new/" : "https://media.example/audio/download2.php?file=";
            dlUrl += StringUtils.encodeSpaces(song.getName());

            try {
                URL url = new URL(dlUrl);
                URLConnection connection = url.openConnection();
                int fileLength = connection.getContentLength();

                // getContentLength gives -1 when the server sends no length, and the bar max then
                // falls back to 100; otherwise the max is the byte length, matching the byte
                // totals published below.
                if (fileLength < 0) {
                    progressDialog.setMax(100);
                } else {
                    progressDialog.setMax(fileLength);
                }

                // The body is read through a second connection from url.openStream(); connection
                // only supplies the length.
                input = new BufferedInputStream(url.openStream(), 10 * 1024);

                // The path of the same private file that openFileOutput writes, so
                // verifyAndSaveFile can read it back after the loop.
                String saveToFile = getActivity().getFileStreamPath(song.getName()).getAbsolutePath();
                output = getActivity().getApplicationContext().openFileOutput(song.getName(), Context.MODE_PRIVATE);

                // Copies in 100-byte chunks and publishes the running byte total after each read;
                // a 250-byte body publishes 100, 200 and 250.
                byte[] data = new byte[100];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress((int) total);
                    output.write(data, 0, count);
                }

                // null tells onPostExecute that the file was rejected or not saved.
                return verifyAndSaveFile(saveToFile) ? saveToFile : null;
            } catch (UnknownHostException ex) {
                // Network and file errors are printed and fall through to the null return after
                // the finally block.
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                // Both streams are closed here on every path out of the try, including after the
                // return expression has been evaluated.
                try {
                    if (input != null) input.close();
                    if (output != null) output.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            return null;
        }


        @Override
        public void onPostExecute(String result) {
            // Dismissed on success and failure alike, before any result message is shown.
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;

            // A failed download or a rejected file is not reported as an update.
            if (result == null) {
                AppUtils.showLongToast("Error encountered while retrieving updates. Please try again later.", getActivity());
                return;
            }
            showUpdateDialog("Download finished");
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            // update progress...
            progressDialog.setProgress(progress[0]);
        }

        /**
         * On a hash match the file is copied to the download location, then the private copy is
         * deleted. On a mismatch it is deleted directly. A copy error leaves the private copy in
         * place. Returns true only when the file was copied to the download location.
         */
        public final boolean verifyAndSaveFile(String saveToFile) {
            File loadedFile = new File(saveToFile);

            // A missing file counts as not saved.
            if (!loadedFile.exists()) {
                return false;
            }

            if (MediaFileUtils.verifyMd5(song.getHash(), loadedFile)) {
                try {
                    File newFile = FileUtils.getDownloadFile(song.getName(), getActivity());
                    FileUtils.copyStream(new FileInputStream(new File(saveToFile)), newFile);
                    loadedFile.delete();
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("Hash", "Invalid file. Expected hash is " + song.getHash());
                loadedFile.delete();
            }
            return false;
        }

        /**
         * Stops playback and both background tasks, then starts a new SongDetailActivity for the
         * same id and finishes this one, so the song row is loaded again from scratch.
         */
        public final void restartSong(int songId) {
            releasePlayer();
            // An exception from either cancel, such as when a task field is null, is printed and
            // the restart goes on.
            try {
                progressTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                loadTask.cancel(true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(getActivity(), SongDetailActivity.class);
            intent.putExtra("_id", songId);
            intent.putExtra("PLAYABLE_TYPE", PlayableType.SONG.name());
            startActivity(intent);
            finish();
        }

        /**
         * Close only dismisses the dialog; Play calls restartSong with the activity's songId.
         */
        public final void showUpdateDialog(String title) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.app_logo);
            builder.setTitle(title);
            builder.setMessage("Song is now updated.");

            builder.setNegativeButton("Close", new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.setPositiveButton("Play", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    restartSong(songId);
                }
            });

            builder.show();
        }

        /**
         * Static wrapper around restartSong for callers holding the task.
         */
        public static void restartSongById(SongDownloadTask songDownloadTask, int songId) {
            songDownloadTask.restartSong(songId);
        }
    }

    /**
     * Loads the row, sets up the seek bar from the stored duration and starts playback of the
     * row's fileName; finishes the activity when the row is missing or unreadable. A blank
     * fileName only shows a toast, and onPlayableReady runs in every case that gets past the row
     * check.
     */
    public final void setupPlayer() {
        try {
            this.cursor = loadSong();
        } catch (CursorIndexOutOfBoundsException e) {
            this.finish();
            return;
        }
        if (this.cursor == null || this.cursor.getCount() < 1) {
            this.finish();
            return;
        }

        this.progressBar = findViewById(R.id.detail_seek);
        this.progressBar.setOnSeekBarChangeListener(this);
        this.progressBar.setProgress(0);
        this.playButton = findViewById(R.id.toggle_play);
        this.songDuration = this.cursor.getString(this.cursor.getColumnIndex("duration"));
        // The seek bar works in milliseconds: its max is the duration text parsed by
        // parseDurationMs.
        this.progressBar.setMax(StringUtils.parseDurationMs(this.songDuration));

        this.defaultAudioPath = cursor.getString(cursor.getColumnIndex("fileName"));
        Log.d("playableFilename", String.valueOf(this.defaultAudioPath));

        if (StringUtils.isBlank(this.defaultAudioPath)) {
            AppUtils.showLongToast("Audio not set.", this);
        } else if (StringUtils.isGalvato2File(this.defaultAudioPath)) {
            this.playMidi(defaultAudioPath, true);
        } else if (StringUtils.isGalvatoFile(this.defaultAudioPath)) {
            this.playGalvatoFile(defaultAudioPath, true);
        } else {
            this.playAudioFileSafely(defaultAudioPath);
        }

        onPlayableReady();
    }

    /**
     * Hook run once setup is done; SongRecordActivity replaces the update check with starting a
     * recording.
     */
    public void onPlayableReady() {
        checkAudioUpdate();
    }

    /**
     * Offers a newer audio file for this song, and only when online. The row's audio_id is looked
     * up in SongDatabase; a blank id or unknown audio ends the check without a message.
     */
    public final void checkAudioUpdate() {
        if (!NetworkUtils.isOnline(this)) {
            return;
        }

        String audioId = cursor.getString(cursor.getColumnIndex("audio_id"));
        Log.d("audioId", String.valueOf(audioId));
        if (StringUtils.isBlank(audioId)) {
            return;
        }

        Audio audio = Audio.findById(audioId, SongDatabase.getDatabase(this));
        Log.d("audio", String.valueOf(audio));

        if (audio == null) {
            return;
        }

        String audioUpdated = audio.getUpdatedAt();
        Log.d("audio.updatedAt", String.valueOf(audioUpdated));
        String songUpdated = cursor.getString(cursor.getColumnIndex("updated_at"));
        Log.d("song.updatedAt", String.valueOf(songUpdated));

        // Offer an update only when the audio is newer than both the cutoff date and the stored song
        boolean needsUpdate = audioUpdated != null && DateComparator.compare(audioUpdated, "2021-02-02 02:02:02") > 0 && DateComparator.compare(audioUpdated, songUpdated) > 0;
        if (!needsUpdate) {
            return;
        }

        View detailView = findViewById(R.id.detail_root);
        Log.d("Song Status", "Audio update needed");

        // The Snackbar stays until it is acted on or dismissed; Download passes the Audio found
        // here to downloadUpdate.
        Snackbar.make(detailView, "Song update is available", Snackbar.LENGTH_INDEFINITE)
                .setAction("Download", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadUpdate(audio);
                    }
                }).show();

        // After the Snackbar is shown, the ad view gets full width, wrap-content height and
        // margins of 30 above and 100 below.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        params.setMargins(0, 30, 0, 100);
        adView.setLayoutParams(params);


    }

    /**
     * Removes each lyric TextView from detailContainer; the textViews list itself is kept until
     * buildLyricViews replaces it. Does nothing before the first build.
     */
    public final void clearLyricViews() {
        if (this.textViews == null) {
            return;
        }

        for (View lineTextView : this.textViews) {
            this.detailContainer.removeView(lineTextView);
        }
    }

    /**
     * Makes one TextView per lyric line plus one trailing blank line. Lyrics "a\n\nb" split to
     * ["a", "", "b"]; the empty line becomes " ", giving views "a", " ", "b" and a trailing " " at
     * indexes 0 to 3. Trailing newlines add no views because split drops trailing empty strings,
     * and empty lyrics give two " " views.
     */
    public final void buildLyricViews() {
        clearLyricViews();

        String[] lines = lyrics.split("\n");
        LinearLayout.LayoutParams lineParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        lineParams.setMargins(5, 0, 5, 0);
        int lineIndex;
        this.textViews = new ArrayList<>(lines.length);


        for (lineIndex = 0; lineIndex < lines.length; lineIndex++) {
            String line = lines[lineIndex];
            // An empty line is swapped for a space so its TextView still holds text.
            if (line.length() == 0) {
                line = " ";
                lines[lineIndex] = line;
            }
            TextView lineTextView = addLyricLine(line, lineParams, this.detailContainer, lineIndex);
            this.textViews.add(lineTextView);
        }

        // lineIndex equals lines.length here, so the extra line takes the next index.
        TextView spaceTextView = addLyricLine(" ", lineParams, this.detailContainer, lineIndex);
        this.textViews.add(spaceTextView);
    }

    /**
     * Overridable entry point; onCreate calls it instead of calling setupPlayer directly.
     */
    public void reloadPlayer() {
        this.setupPlayer();
    }

    /**
     * Asks the server for updates to this audio, stores the first one, rewrites the song record to
     * point at it, then downloads the file with SongDownloadTask. One ProgressDialog spans the
     * whole flow and is dismissed on an empty result, on a request error, or in the task's
     * onPostExecute.
     */
    public void downloadUpdate(Audio audio) {
        if (!NetworkUtils.isOnline(this)) {
            AppUtils.showLongToast(this.getString(R.string.check_internet_connection), this);
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Downloading...");
        progressDialog.setIcon(R.drawable.app_logo);
        progressDialog.setMessage(audio.getName());
        // The dialog cannot be cancelled for the first 10 seconds; the delayed Runnable then
        // allows it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.show();
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 10000);

        String requestString = ServerConnection.getServerUrl(this) + "/audio/index.php?id=" + audio.getId();
        Log.d("requestString", requestString);

        Response.Listener<String> stringCallback = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                List<AudioUpdate> updates = AudioUpdate.parseList(response);
                Log.d("audioUpdates", String.valueOf(updates));

                // An empty list means nothing newer; nothing is saved and no download starts.
                if (updates.size() == 0) {
                    AppUtils.showLongToast("Your song details is up-to-date.", SongDetailActivity.this);
                    progressDialog.dismiss();
                    return;
                }

                // Only the first update is used; its Audio is saved to the external database
                // before the song record is rewritten.
                AudioUpdate audioUpdate = updates.get(0);
                Audio updatedAudio = new Audio(audioUpdate);
                updatedAudio.save(AppDatabase.getExternalDatabase(SongDetailActivity.this));

                Song song;

                // The song record is built from the first server update, the audio the download
                // below fetches.
                if (updatedAudio.hasLongId()) {
                    // For long ids the song is pointed at the download path, which is the same
                    // path verifyAndSaveFile copies the verified file to, before the download has
                    // run.
                    File saveToFile = FileUtils.getDownloadFile(updatedAudio.getName(), SongDetailActivity.this);

                    song = Audio.saveAsSong(songId, updatedAudio, saveToFile, AppDatabase.getDatabase(SongDetailActivity.this));
                } else {
                    song = Audio.buildPlayableByName(songId, updatedAudio, AppDatabase.getDatabase(SongDetailActivity.this), SongDetailActivity.this);
                }
                Log.d("Saved song", String.valueOf(song));

                // Download file
                new SongDownloadTask(updatedAudio, progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };

        // Any request failure shows the same message as a failed download and closes the dialog;
        // the localized message is logged when present.
        Response.ErrorListener errorCallback = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showLongToast("Error encountered while retrieving updates. Please try again later.", SongDetailActivity.this);
                String errorMsg = "Unknown error.";
                if (error.getMessage() != null) {
                    Log.e("VolleyRequest", "Response is: "+ error.networkResponse +" : "+ error.getMessage());
                    errorMsg = ("Response is: "+ error.getLocalizedMessage());
                }
                Log.e("VolleyRequest", errorMsg);
                progressDialog.dismiss();
            }
        };

        RequestQueue queue = ServerConnection.createHttpClient(this);
        StringRequest stringReq = new StringRequest(
                Request.Method.GET,
                requestString,
                stringCallback,
                errorCallback);

        queue.add(stringReq);
    }
}
