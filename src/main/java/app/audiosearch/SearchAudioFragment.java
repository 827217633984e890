/*
 * Searches a local audio table for labels that match the search box, lists the hits through a
 * cursor adapter, and turns a tapped hit into a playable song. A tap first looks for a file of the
 * same name in the downloads folder and opens the matching song's detail screen. Otherwise it
 * fetches fresh metadata from the server and runs DownloadTask, which streams the file to private
 * storage, checks its MD5, copies it to the downloads folder and registers it as a song.
 * checkRecentUpdates pulls server entries newer than the last stored timestamp, saves them and
 * reruns the search. The static searchTask, the inherited cursor and adapter fields, and
 * HomeActivity.searchQuery are shared by these paths; interstitial ads are shown on some update
 * checks and finished downloads.
 */
package app.audiosearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.galvato.HomeActivity;
import com.galvato.R;
import com.galvato.SongDetailActivity;

import app.data.Audio;
import app.data.AudioUpdate;
import app.data.PlayableType;
import app.data.Settings;
import app.data.Song;

import app.compare.DateComparator;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.util.AppDatabase;
import app.util.FileUtils;
import app.util.MediaFileUtils;
import app.util.NetworkUtils;
import app.util.ServerConnection;
import app.util.SongDatabase;
import app.util.StoragePaths;
import app.util.StringUtils;
import app.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;

public class SearchAudioFragment extends SongListFragment {

    /**
     * When true, each onResume reruns the search with the current box text; nothing in this class
     * sets it back to false.
     */
    public static boolean refreshOnResume = false;


    /**
     * Static, so it is shared across fragment instances; refreshList cancels and replaces it,
     * which keeps at most one search running from here.
     */
    public static SearchTask searchTask;
    /**
     * Set by the load callback and set back to null once the ad is shown, so a shown ad is not
     * shown again.
     */
    public InterstitialAd interstitialAd;
    /**
     * Set true on a successful load and not reset by the callbacks here, so
     * showInterstitialIfReady also needs interstitialAd to be non-null.
     */
    public boolean adLoaded;
    /**
     * Blocks a second show until the current ad is dismissed or fails to show.
     */
    public boolean adShown = false;
    /**
     * Counts update checks that found at least one entry; the ad is tried only on even counts, so
     * the 2nd, 4th and later checks with updates, not the 1st or 3rd.
     */
    public int updateCheckCount;

    @Override
    public void onResume() {
        super.onResume();
        if (refreshOnResume) {
            refreshList();
        }
    }

    @Override
    public String getSearchHint() {
        return "Search Audio";
    }

    /**
     * Wires list taps and long taps, then starts loading an ad; refreshList is what fills the
     * list.
     */
    @Override
    public void loadSongs() {
        registerForContextMenu(songList);
        // Returning false leaves the long press unconsumed, so the context menu registered just
        // above can still open.
        songList.setOnItemLongClickListener(new NoOpLongClickListener());
        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long now = new Date().getTime();
                long delta = now - lastClickTime;
                lastClickTime = now;
                // Taps closer than 500 ms apart are dropped. lastClickTime holds the time of the
                // last tap and is updated even for a dropped tap. Example: taps at 1000, 1400 and
                // 1800 ms give deltas of 400 and 400, so only the first one acts.
                if (delta < 500) {
                	/* Double tap! */
                    return;
                }
                // Column positions follow the SELECT in SearchTask: 0 is _id, 1 is fileName, 3 is
                // type.
                cursor = (Cursor) adapter.getItem(position);
                final String itemId = cursor.getString(0);
                final String fileName = cursor.getString(1);
                final String type = cursor.getString(3);
                // saveSongAudioId reads this later to stamp the tapped audio id onto the song that
                // gets opened or built.
                HomeActivity.searchQuery = itemId;
                Log.e("Finding", fileName);
                // The type picks how a downloaded file becomes a song below: UPDATE entries go
                // through saveAsSong with the file, the others through buildPlayableByName.
                boolean isUpdateType = "UPDATE".equalsIgnoreCase(type);
                // The filter compares names case-insensitively; listFiles returns null when the
                // folder does not exist or cannot be read, which the next line treats as not
                // downloaded.
                File[] files = new File(StoragePaths.downloadsDir).listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        String name = pathname.getName();
                        boolean isFound = name.equalsIgnoreCase(fileName);
                        Log.d("isFound", name + " vs " + fileName);
                        return isFound;
                    }
                });
                boolean isDownloaded = files != null && files.length > 0;
                Log.e("isDownloaded", String.valueOf(isDownloaded));

                if (isDownloaded) {
                    Log.d("isUpdateType", String.valueOf(isUpdateType));
                    // A song is looked up by name first and by file name second; a found song
                    // skips building a new record.
                    Song existingSong = Song.findByName(fileName, AppDatabase.getDatabase(getActivity()));
                    if (existingSong == null) {
                        existingSong = Song.findByFilename(fileName, AppDatabase.getDatabase(getActivity()));
                    }
                    Log.e("Has song 2", String.valueOf(existingSong));
                    if (existingSong != null) {
                        saveSongAudioId(existingSong);
                        openDetail(existingSong.getIntId(), SongDetailActivity.class);
                        return;
                    } else {
                        // The audio row comes from the external database, the same one SearchTask
                        // queries, with the tapped id.
                        Audio audio = Audio.findById(itemId, AppDatabase.getExternalDatabase(getActivity()));
                        Log.d("Audio", audio.getName());
                        Song song;
                        if (isUpdateType) {
                            song = Audio.saveAsSong(0, audio, FileUtils.getDownloadFile(audio.getName(), getActivity()), AppDatabase.getDatabase(getActivity()));
                        } else {
                            song = Audio.buildPlayableByName(0, audio, AppDatabase.getDatabase(getActivity()), getContext());
                        }
                        Log.d("New song", String.valueOf(song));
                        if (song != null) {
                            saveSongAudioId(song);
                            openDetail(song.getIntId(), SongDetailActivity.class);
                            return;
                        }
                    }
                }
                // Reached when the file is not in the downloads folder or no song could be built
                // from it, so the file is fetched again.
                downloadSong(itemId);
            }
        });
        loadAds();
    }

    @Override
    public void refreshList() {
        if (searchTask != null) {
            if (!searchTask.isCancelled()) {
                searchTask.cancel(true);
            }
            searchTask = null;
        }
        searchingLabel.setVisibility(View.VISIBLE);
        // The request area is hidden while searching and shown again by updateResults only when
        // the new result is empty.
        requestWrapper.setVisibility(View.GONE);
        searchTask = new SearchTask();
        // The query is copied when the task is built, so edits typed during the search do not
        // change it.
        searchTask.query = searchBox.getText().toString();
        // The thread pool executor lets the search run beside other AsyncTasks, such as a running
        // download, instead of queuing behind them.
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final HomeActivity getHomeActivity() {
        return (HomeActivity) getActivity();
    }

    /**
     * Hides the host activity's audio progress bar; each end of checkRecentUpdates calls it,
     * whether it was offline, got a reply or got an error.
     */
    public final void refreshHome() {
        ((HomeActivity) getActivity()).hideAudioProgressBar();
    }

    /**
     * Starts the Mobile Ads SDK and loads one interstitial; any exception is printed and ads are
     * left unloaded. Dismissing a shown ad calls this method again, so the next ad is loading once
     * the last is closed.
     */
    public final void loadAds() {
        try {
            MobileAds.initialize(getActivity(),
                    new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                        }
                    });

            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(
                    getActivity(),
                    getString(R.string.after_karaoke_interstitial),
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            Log.i("Ad FailedToLoad", adError.getMessage());
                            // A failed load leaves interstitialAd null, so showInterstitialIfReady
                            // does nothing until a later load succeeds.
                            interstitialAd = null;
                            adShown = false;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            SearchAudioFragment.this.interstitialAd = interstitialAd;

                            Log.i("Ad onAdLoaded", "onAdLoaded");
                            adLoaded = true;
                            interstitialAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            Log.d("AdDismissed", "The ad was dismissed.");
                                            adShown = false;
                                            loadAds();
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            Log.d("AdFailedToShow", "The ad failed to show.");
                                            adShown = false;
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Clearing the reference after the ad is shown keeps
                                            // the same ad object from being shown twice; a new one
                                            // arrives only through the reload on dismissal.
                                            SearchAudioFragment.this.interstitialAd = null;
                                            Log.d("Ad", "The ad was shown.");
                                        }
                                    });
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the detail screen with the song id and the SONG playable type; the Play Song button of
     * showOfflineDialog uses it.
     */
    public final void openSongDetail(int songId) {
        Intent intent = new Intent(getActivity(), SongDetailActivity.class);
        intent.putExtra("_id", songId);
        intent.putExtra("PLAYABLE_TYPE", PlayableType.SONG.name());
        startActivity(intent);
    }

    /**
     * Offline, it shows a toast and returns at once. Online, it asks the server for entries
     * changed since the stored timestamp and handles the reply on Volley's main-thread callbacks.
     * An empty list gives an up-to-date toast; a non-empty one counts the check, may show an ad,
     * and shows and saves the entries.
     */
    public void checkRecentUpdates() {
        if (!NetworkUtils.isOnline(getActivity())) {
            AppUtils.showLongToast(getString(R.string.audio_refresh_check_internet_connection), getActivity());
            refreshHome();
            return;
        }
        // This timestamp is the from value sent to the server; showUpdateDialog writes back a
        // newer one after saving the entries.
        String latestUpdatedAt = Settings.getLatestUpdateOrRepair(AppDatabase.getDatabase(getActivity()), AppDatabase.getInstance(getActivity()));
        Log.d("latestUpdatedAt", latestUpdatedAt);
        // Spaces in the timestamp are encoded, since it is placed straight into the query string.
        String requestString = ServerConnection.getServerUrl(getActivity()) + "/audio/list.php?from=" + StringUtils.encodeSpaces(latestUpdatedAt);
        Log.d("requestString", requestString);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                final List<AudioUpdate> audioUpdates = AudioUpdate.parseList(response);
                if (audioUpdates.size() == 0) {
                    AppUtils.showLongToast("Your audio list is up-to-date.", getActivity());
                } else {
                    updateCheckCount++;
                    if (updateCheckCount % 2 == 0) {
                        showInterstitialIfReady();
                    }
                    showUpdateDialog(audioUpdates);
                }
                refreshHome();
            }

            // Shows each entry as a check-marked line with the song name, followed by " - artist"
            // when an artist is set. Closing the dialog reruns the search so new rows show. The
            // entries are saved after show() returns, while the dialog is open.
            public final void showUpdateDialog(List<AudioUpdate> audioUpdates) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setIcon(R.drawable.app_logo);
                alertBuilder.setTitle("Recent Updates");
                alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {/*	Do nothing.	*/}
                });
                StringBuilder builder = new StringBuilder();
                for (AudioUpdate update : audioUpdates) {
                    builder.append("\n\u2713 ");
                    builder.append(update.getSongName());
                    if (!StringUtils.isBlank(update.getArtist())) {
                        builder.append(" - ");
                        builder.append(update.getArtist());
                    }
                    builder.append("\n");
                }
                alertBuilder.setMessage(builder.toString());
                alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        refreshList();
                    }
                });
                alertBuilder.show();
                // Starts as null and holds the newest updated-at seen by the DateComparator check
                // while each entry is saved; the result is stored for the next check's from value.
                String latestUpdatedAt = null;
                Audio audio;
                for (AudioUpdate update : audioUpdates) {
                    audio = new Audio(update);
                    audio.save(AppDatabase.getExternalDatabase(getActivity()));
                    if (DateComparator.compare(audio.getUpdatedAt(), latestUpdatedAt) > 0) {
                        latestUpdatedAt = update.getUpdatedAt();
                    }
                }
                Settings.setLatestUpdate(latestUpdatedAt, AppDatabase.getDatabase(getActivity()));
            }
        };
        // A failed request shows a toast, logs the message (or the error itself when it has none)
        // and hides the progress bar; the stored timestamp is not changed.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showLongToast("Error encountered while retrieving updates. Please try again later.", getActivity());
                String errMsg;
                if (error.getMessage() != null) {
                    Log.e("VolleyRequest", "Response is: " + error.networkResponse + " : " + error.getMessage());
                    errMsg = "Response is: " + error.getLocalizedMessage();
                } else {
                    errMsg = String.valueOf(error);
                }
                Log.e("VolleyRequest", errMsg);
                refreshHome();
            }
        };
        ServerConnection.createHttpClient(getActivity()).add(
                new StringRequest(Request.Method.GET, requestString, listener, errorListener));
    }

    /**
     * Only a song with a blank audio id gets one, so an existing link is kept; the id written is
     * the one the last tap stored in HomeActivity.searchQuery.
     */
    public final void saveSongAudioId(Song song) {
        Log.d("saveSongAudioId", String.valueOf(HomeActivity.searchQuery));
        if (StringUtils.isBlank(song.getAudioId())) {
            song.setAudioId(HomeActivity.searchQuery);
            song.save(AppDatabase.getDatabase(getActivity()));
        }
    }

    /**
     * Works on the main thread and returns early with a toast when offline or when the id is not
     * in SongDatabase. It then asks the server for current metadata and starts a DownloadTask with
     * either the local record (empty reply) or the first server entry. The progress dialog stays
     * open until the task or the error listener closes it.
     */
    public void downloadSong(String audioId) {
        if (!NetworkUtils.isOnline(getActivity())) {
            AppUtils.showLongToast(getString(R.string.check_internet_connection), getActivity());
            return;
        }
        final Audio tempAudio = Audio.findById(audioId, SongDatabase.getDatabase(getActivity()));
        if (tempAudio == null) {
            AppUtils.showLongToast("Audio file not found. Sorry about that...", getActivity());
            return;
        }
        // The dialog cannot be cancelled at first, so a tap outside does not hide a download that
        // has just started.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Downloading...");
        progressDialog.setIcon(R.drawable.app_logo);
        progressDialog.setMessage(tempAudio.getFileName());
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.show();

        // A Handler made with no Looper uses the current thread's Looper, here the main thread, so
        // the delayed runnable can change the dialog.
        Handler handler = new Handler();
        // After 10000 ms the dialog becomes cancellable, so the user can leave a slow download;
        // the task itself keeps running.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 10000);

        String requestString = ServerConnection.getServerUrl(getActivity()) + "/audio/index.php?id=" + tempAudio.getId();
        Log.d("requestString", requestString);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Audio audio;

                List<AudioUpdate> audioUpdates = AudioUpdate.parseList(response);
                Log.d("audioUpdates", String.valueOf(audioUpdates));
                if (audioUpdates.size() == 0) {
                    audio = tempAudio;
                    new DownloadTask(audio, progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    AudioUpdate update = audioUpdates.get(0);
                    audio = new Audio(update);
                    audio.save(AppDatabase.getExternalDatabase(getActivity()));
                    progressDialog.setProgress(10);
                    new DownloadTask(audio, progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        };
        // On failure no DownloadTask starts, so this listener must close the progress dialog
        // itself.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showLongToast("Error encountered while downloading audio. Please try again later.", getHomeActivity());
                String errMsg;
                if (error.getMessage() != null) {
                    Log.e("VolleyRequest", "Response is: " + error.networkResponse + " : " + error.getMessage());
                    errMsg = "Response is: " + error.getLocalizedMessage();
                } else {
                    errMsg = "Unknown error.";
                }
                Log.e("VolleyRequest", errMsg);
                progressDialog.dismiss();
            }
        };
        ServerConnection.createHttpClient(getActivity()).add(
                new StringRequest(Request.Method.GET, requestString, listener, errorListener));
    }

    /**
     * The "You may now play offline" text is shown only when songName is not blank, and the Play
     * Song button only when songId is positive. For example, songId 0 with an empty name gives a
     * titled dialog with a Close button and no message.
     */
    public final void showOfflineDialog(String title, final int songId, String songName) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setIcon(R.drawable.app_logo);
        alertBuilder.setTitle(title);
        String message = "";
        if (StringUtils.isNotBlank(songName)) {
            message = "You may now play offline:\n" + songName + "\n\n";
        }
        if (songId > 0) {
            alertBuilder.setPositiveButton("Play Song", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openSongDetail(songId);
                }
            });
        }
        alertBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {/*	Do nothing.	*/}
        });
        alertBuilder.setMessage(message);
        alertBuilder.show();
    }

    /**
     * Shows the loaded ad at most once until adShown is cleared by a dismissal or a failure to
     * show. Nothing happens while no ad is loaded, and any exception is printed and ignored.
     */
    public void showInterstitialIfReady() {
        try {
            if (adShown) {
                return;
            }
            if (interstitialAd != null && adLoaded) {
                interstitialAd.show(getActivity());
                adShown = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public class NoOpLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return false;
        }
    }


    /**
     * Runs the label search off the UI thread and gives the cursor to the UI through
     * publishProgress. query must be set before execution; result is the cursor that this task
     * either passes on or closes.
     */
    public class SearchTask extends AsyncTask<String, Void, String> {
        public String query;
        public Cursor result;

        @Override
        public String doInBackground(String... params) {
            // The search reads the external database, which also holds the Audio rows that the tap
            // handler and checkRecentUpdates save.
            SQLiteDatabase db = AppDatabase.getExternalDatabase(getActivity());
            if (isCancelled()) {
                return "";
            }
            // The text is wrapped for a contains-match: "love" becomes "%love%".
            String wildCardQuery = StringUtils.join("%", query, "%");
            // Labels containing "sex" are dropped unless they also contain "sexy". Rows are
            // ordered newest first, then by label ignoring case. The column order here is what
            // bindView and the tap handler read by index.
            result = db.rawQuery("SELECT _id, fileName, size, type, duration, guide, lyrics FROM pro p " +
                            "WHERE label LIKE ? AND not (label like '%sex%' and label not like '%sexy%') " +
                            "ORDER BY updated_at desc, label COLLATE NOCASE",
                    new String[]{wildCardQuery});
            // Results reach the UI through onProgressUpdate, not onPostExecute. A task cancelled
            // before it shows its cursor closes it instead, so an older search cannot overwrite the
            // list of a newer one.
            if (!isCancelled()) {
                publishProgress();
            } else {
                result.close();
            }
            return "";
        }

        @Override
        public void onProgressUpdate(Void... values) {
            // The task can be cancelled between publishProgress and this callback, so the cursor
            // is closed here in that case too.
            if (isCancelled()) {
                result.close();
                return;
            }
            // The new cursor goes into the fragment's shared field, which the tap handler reads
            // back through the adapter.
            cursor = result;
            try {
                updateResults();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Builds a new adapter for each result set rather than swapping cursors. An empty result
         * reveals the request area; a null or closed cursor only hides the searching label. Any
         * exception is printed and ignored.
         */
        public void updateResults() {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    adapter = new SongListAdapter(getActivity(), cursor);
                    searchingLabel.setVisibility(View.GONE);
                    songList.setAdapter(adapter);
                    if (cursor.getCount() < 1) {
                        requestWrapper.setVisibility(View.VISIBLE);
                    } else {
                        requestWrapper.setVisibility(View.GONE);
                    }
                } else {
                    searchingLabel.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            // This runs on the UI thread before onProgressUpdate assigns the new cursor to the
            // shared field.
            closeCursor();
        }
    }

    /**
     * The false flag turns off automatic requery, so the list changes only when SearchTask sets a
     * new adapter. The context passed in must be an Activity because of the cast.
     */
    public static class SongListAdapter extends CursorAdapter {
        public LayoutInflater inflater;
        public Activity activity;

        public SongListAdapter(Context context, Cursor cursor) {
            super(context, cursor, false);
            activity = (Activity) context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void changeCursor(Cursor c) {
            super.changeCursor(c);
        }


        /**
         * Reads columns by index from the SearchTask SELECT. The second line shows the size, with
         * the duration added when present, so "3.2 MB" and "4:05" give "3.2 MB  ·  4:05". A
         * non-blank guide wins over lyrics and gives the KARAOKE tag; otherwise non-blank lyrics
         * give LYRICS, and when both are blank the tag is hidden. Column 3, the type, is not
         * shown.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            String midiId = cursor.getString(0);
            String songName = cursor.getString(1);
            String size = cursor.getString(2);
            String duration = cursor.getString(4);
            String guidePath = cursor.getString(5);
            String lyrics = cursor.getString(6);
            ViewHolder.getMidiIdView(viewHolder).setText(midiId);
            ViewHolder.getSongNameView(viewHolder).setText(songName);
            if (StringUtils.isBlank(duration)) {
                ViewHolder.getArtistView(viewHolder).setText(size);
            } else {
                ViewHolder.getArtistView(viewHolder).setText(size + "  ·  " + duration);
            }
            if (!StringUtils.isBlank(guidePath)) {
                ViewHolder.getTagView(viewHolder).setText("KARAOKE");
                ViewHolder.getTagView(viewHolder).setVisibility(View.VISIBLE);
            } else if (StringUtils.isBlank(lyrics)) {
                ViewHolder.getTagView(viewHolder).setText("");
                ViewHolder.getTagView(viewHolder).setVisibility(View.GONE);
            } else {
                ViewHolder.getTagView(viewHolder).setText("LYRICS");
                ViewHolder.getTagView(viewHolder).setVisibility(View.VISIBLE);
            }
        }

        /**
         * Each new row keeps its four text views in a ViewHolder tag, so bindView can reuse a
         * recycled row without looking the views up again.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = inflater.inflate(R.layout.audio_list_item_layout, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            ViewHolder.setSongNameView(viewHolder, view.findViewById(R.id.item_song_name));
            ViewHolder.setArtistView(viewHolder, view.findViewById(R.id.item_artist));
            ViewHolder.setTagView(viewHolder, view.findViewById(R.id.tag));
            ViewHolder.setMidiIdView(viewHolder, view.findViewById(R.id.item_midiId));
            view.setTag(viewHolder);

            return view;
        }


        /**
         * Holds one row's views; each static setter stores the view it is given and returns the
         * same view.
         */
        public static class ViewHolder {
            public TextView songNameView;
            public TextView artistView;
            public TextView tagView;
            public TextView midiIdView;

            public static TextView getMidiIdView(ViewHolder viewHolder) {
                return viewHolder.midiIdView;
            }

            public static TextView setMidiIdView(ViewHolder viewHolder, TextView midiIdView) {
                viewHolder.midiIdView = midiIdView;
                return midiIdView;
            }

            public static TextView getSongNameView(ViewHolder viewHolder) {
                return viewHolder.songNameView;
            }

            public static TextView setSongNameView(ViewHolder viewHolder, TextView songNameView) {
                viewHolder.songNameView = songNameView;
                return songNameView;
            }

            public static TextView getArtistView(ViewHolder viewHolder) {
                return viewHolder.artistView;
            }

            public static TextView setArtistView(ViewHolder viewHolder, TextView artistView) {
                viewHolder.artistView = artistView;
                return artistView;
            }

            public static TextView getTagView(ViewHolder viewHolder) {
                return viewHolder.tagView;
            }

            public static TextView setTagView(ViewHolder viewHolder, TextView tagView) {
                viewHolder.tagView = tagView;
                return tagView;
            }
        }

    }

    /**
     * Downloads one audio file in the background and installs it. songId is set by
     * verifyAndInstall on the worker thread and read in onPostExecute on the UI thread;
     * progressDialog is dismissed and cleared there.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        public final Audio songInfo;
        public ProgressDialog progressDialog;
        public int songId;

        public DownloadTask(Audio audio, ProgressDialog progressDialog) {
            songInfo = audio;
            this.progressDialog = progressDialog;
        }

        @Override
        public String doInBackground(String... params) {
            // A separate request reports the download by file name; its reply and errors are only
            // logged and do not affect the download.
            RequestQueue requestQueue = ServerConnection.createHttpClient(getActivity());
            String downloadsCounterUrl = "https://downloads.example/audio/download-new.php?file=" + Uri.encode(songInfo.getName());
            Log.d("downloadsCounterUrl", downloadsCounterUrl);
            requestQueue.add(
                    new StringRequest(Request.Method.GET, downloadsCounterUrl,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d("DLCounter.onResponse", String.valueOf(response));
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.d("DLCounter.errorResponse", String.valueOf(error));
                                }
                            }
                    ));
            InputStream input = null;
            OutputStream output = null;
            try {
                String url;
                // Files with a long id and the others are fetched from two different server paths,
                // both ending in the URI-encoded file name.
                if (songInfo.hasLongId()) {
                    url = "https://downloads.example/audio/new/" + Uri.encode(songInfo.getName());
                } else {
                    url = "https://downloads.example/audio/download2.php?file=" + Uri.encode(songInfo.getName());
                }
                URL newUrl = new URL(url);
                URLConnection connection = newUrl.openConnection();
                // getContentLength gives -1 when the server sends no length; the dialog maximum is
                // then set to 100.
                int fileLength = connection.getContentLength();
                // download the file
                if (fileLength < 0) {
                    progressDialog.setMax(100);
                } else {
                    progressDialog.setMax(fileLength);
                }
                // The stream is buffered in 10 KB, but data is read in 100-byte chunks and the
                // running total is published after each read: a 250-byte file gives progress 100,
                // 200, 250.
                input = new BufferedInputStream(connection.getInputStream(), 10 * 1024);

                // This path names the same file that openFileOutput writes in app-private storage,
                // and verifyAndInstall checks it there.
                String downloadFilePath = getActivity().getFileStreamPath(songInfo.getName()).getAbsolutePath();
                output = getActivity().getApplicationContext().openFileOutput(songInfo.getName(), Context.MODE_PRIVATE);
                byte data[] = new byte[100];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress((int) total);
                    output.write(data, 0, count);
                }
                // Verification runs right after the last byte is written, before the finally block
                // closes the streams.
                songId = verifyAndInstall(downloadFilePath);
                return downloadFilePath;

            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Reached after an I/O error; songId is then still 0, which onPostExecute reports as a
            // failure.
            return null;
        }

        /**
         * Runs on the UI thread whether the download worked or not.
         */
        @Override
        public void onPostExecute(String result) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
            // The ad is tried only when the current time in milliseconds is even.
            if (new Date().getTime() % 2 == 0) {
                showInterstitialIfReady();
            }
            // This also runs after a failed download. songId is then 0, and the user is told of
            // the error instead.
            if (songId > 0) {
                showOfflineDialog("Download finished", songId, songInfo.getName());
            } else {
                AppUtils.showLongToast("Error encountered while downloading audio. Please try again later.", getActivity());
            }
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread with the byte total from publishProgress.
            progressDialog.setProgress(progress[0]);
        }

        /**
         * This returns the new song id, or 0 when the file is missing, fails the MD5 check, cannot
         * be copied, or gives no song. A failed check deletes the private file.
         */
        public final int verifyAndInstall(String downloadFilePath) {
            File downloadedFile = new File(downloadFilePath);
            if (downloadedFile.exists()) {
                boolean isVerified = MediaFileUtils.verifyMd5(songInfo.getHash(),
                        downloadedFile);
                if (isVerified) {
                    try {
                        // The verified file is copied into the downloads folder, where the tap
                        // handler looks for it next time, and the private copy is deleted.
                        File newFile = FileUtils.getDownloadFile(songInfo.getName(), getContext());
                        FileUtils.copyStream(new FileInputStream(new File(downloadFilePath)), newFile);
                        downloadedFile.delete();
                        Song song;
                        // Files with a long id become a song from the copied file; the others go
                        // through buildPlayableByName, and a null result leaves the method
                        // returning 0.
                        if (songInfo.hasLongId()) {
                            song = Audio.saveAsSong(0,
                                    songInfo, newFile, AppDatabase.getDatabase(getActivity()));
                        } else {
                            song = Audio.buildPlayableByName(0,
                                    songInfo, AppDatabase.getDatabase(getActivity()), getContext());
                        }
                        if (song != null) {
                            return song.getIntId();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("Hash", "Invalid file. Expected hash is " + songInfo.getHash());
                    downloadedFile.delete();
                }
            }
            return 0;
        }
    }


}
