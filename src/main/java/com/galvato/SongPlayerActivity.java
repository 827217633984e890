/*
 * Plays a song's audio through the single MediaPlayer held in mediaPlayer and keeps a seek bar and
 * karaoke lyric highlighting in step with it. Audio comes either from a path or from a packaged
 * file that is first copied into the audio directory and decoded or decrypted there. Every play
 * ends in playAudioFile, which replaces any previous player, installs a CompletionListener and
 * starts a ProgressRunnable thread that moves progressBar. A PlaybackSyncTask in progressTask
 * polls the player and highlights rows in karaokeTrack, and a LoadSongTask in loadTask fills
 * karaokeTrack's row-to-time map. The play, pause and seek handlers keep the task's paused flag
 * matched to the player, and setting mediaPlayer to null ends the progress thread.
 */
package com.galvato;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.app.AppCompatActivity;
import app.compare.DateComparator;
import app.data.Audio;
import app.data.PlayableType;
import app.data.Song;
import app.ui.ListHighlighter;
import app.util.AppDatabase;
import app.util.AppException;
import app.util.AppInfoDialog;
import app.util.ContentWarning;
import app.util.FileUtils;
import app.util.MediaFileUtils;
import app.util.StoragePaths;
import app.util.StringUtils;
import app.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses implement playDefaultAudio and must assign progressBar before any play control runs
 * with no player. togglePlay, pausePlayback, seekPlayback and the play key all call
 * progressBar.setProgress without a null check. The seek bar callbacks below route user drags into
 * seekPlayback.
 */
public abstract class SongPlayerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {


  /**
   * Runs on its own thread and advances progressBar from the position of the player it captured,
   * every 200 ms while that player is playing.
   */
  public class ProgressRunnable implements Runnable {

    /**
     * Cleared when a player call throws, which ends the run loop even though mediaPlayer is
     * unchanged.
     */
    public boolean running = true;
    // The player this thread follows; a play that replaces it starts a thread of its own.
    public final MediaPlayer player = mediaPlayer;

    @Override
    public void run() {

      // The loop ends when the player is cleared by stopPlayback or replaced by the next play, or
      // after an error clears running.
      while (mediaPlayer != null && mediaPlayer == player && running) {
        updateProgress();
      }
    }

    /**
     * Sets the bar one sleep interval ahead of the player, so a position of 5000 ms shows as 5200.
     * When the player is not playing, it returns at once without sleeping.
     */
    public final void updateProgress() {

      try {
        if (player != null && player.isPlaying()) {
          progressBar.setProgress(player.getCurrentPosition() + 200);

          Thread.sleep(200L);
        }
      } catch (IllegalStateException | InterruptedException e) {
        e.printStackTrace();
        running = false;
      }
    }

  }

  /**
   * Highlighting loop: doInBackground wakes every 100 ms and publishes progress. onProgressUpdate
   * then runs on the UI thread and highlights the lyric row for the player's position. Either
   * cancelling the task or setting active to false ends the loop.
   */
  public class PlaybackSyncTask extends AsyncTask<String, Void, String> {

    public boolean paused = false;
    public boolean active = true;

    @Override
    public void onPostExecute(String msg) {
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onProgressUpdate(Void... values) {

      try {
        // Highlighting needs both a lyric track and a player that is currently playing. A paused
        // or released player skips the row update for this tick.
        boolean isSongLoaded = karaokeTrack != null && (mediaPlayer != null && mediaPlayer.isPlaying());

        // Menu item 15 turns highlighting off through this static flag. The background loop keeps
        // ticking, but each tick does nothing.
        if (!karaokeGuideEnabled) return;

        if (isSongLoaded) {
          // After the user has released the seek bar once, each tick adds 200 ms per step of the
          // track's position. For example, position 3 and a player at 10000 ms call
          // highlight(10600). Before any user seek, the player position is used unchanged.
          int seekedTime = seekedByUser ? karaokeTrack.getPosition() * 200 : 0;
          karaokeTrack.highlight(mediaPlayer.getCurrentPosition() + seekedTime);
        }
      } catch (IllegalStateException e) {
        e.printStackTrace();
        active = false;
      }
    }

    public boolean isPaused() {
      return paused;
    }

    /**
     * cancel(true) interrupts the sleep, and the InterruptedException breaks the loop. The
     * returned empty string goes to an onPostExecute that does nothing.
     */
    @Override
    public String doInBackground(String... params) {

      while (!isCancelled() && active) {
        try {
          // setPaused receives the state from before the toggle, so the flag is true right after
          // a pause and false right after a resume. Highlights are pushed only while it is false.
          if (!isPaused()) publishProgress();
          Thread.sleep(100);
        } catch (InterruptedException e) {
          break;
        }
      }

      return "";
    }

    public void setPaused(boolean paused) {
      this.paused = paused;
    }

  }

  /**
   * Loads the highlight map for songId and type off the UI thread and copies it into karaokeTrack.
   * It then publishes once, so the UI thread can colour artistView and show message.
   */
  public class LoadSongTask extends AsyncTask<String, Void, String> {

    public final int songId;
    public final PlayableType type;
    /**
     * True only when the loaded map has at least one entry. isKaraokeGuideActive and the guide
     * toggle menu item depend on it.
     */
    public boolean loaded;
    /**
     * Shown as a long toast in onProgressUpdate when it is not blank.
     */
    public String message;

    public LoadSongTask(int songId, PlayableType type) {
      this.songId = songId;
      this.type = type;
    }

    /**
     * Called from doInBackground on the worker thread with a database handle that task opened
     * itself. applyKaraokeHighlights dereferences karaokeTrack, so karaokeTrack must be set before
     * the task runs.
     */
    public final void loadHighlights(SQLiteDatabase db) {
      SparseIntArray hMap;

      // For MIDI the guide saved in the editor for this midi is tried first, then the MIDI map,
      // then an empty map, so a failed load never aborts.
      if (type == PlayableType.MIDI)
        try {
          hMap = ListHighlighter.loadSavedMap(songId, PlayableType.MIDI, db);
        } catch (AppException e1) {
          try {
            hMap = ListHighlighter.loadMap(songId, PlayableType.MIDI, db);
          } catch (AppException e) {
            hMap = new SparseIntArray();
          }
        }

      else
        try {
          // The guide saved in the editor for this song takes precedence over its guide column;
          // with neither, the map is empty.
          hMap = ListHighlighter.loadSavedMap(songId, this.type, db);
        } catch (AppException e) {
          // Non-MIDI fallback: the map is parsed from the file at karaokeFilePath instead of the
          // database.
          hMap = ListHighlighter.parseMap(karaokeFilePath);
        }

      // The map is applied even when empty. In that case karaokeTrack's position and
      // highlightOffset are both reset to 0.
      applyKaraokeHighlights(hMap);

      // An empty map leaves loaded false, so the guide counts as inactive and the menu offers no
      // toggle for it.
      if (hMap.size() > 0) loaded = true;
    }

    public boolean isLoaded() {
      return loaded;
    }

    @Override
    public void onPostExecute(String result) {
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onProgressUpdate(Void... values) {
      // The task cancels itself because its single publish is the last step. Once cancelled,
      // onBackPressed's isCancelled check skips it, and AsyncTask runs onCancelled instead of
      // onPostExecute.
      if (!isCancelled()) cancel(true);

      // artistView switches to the highlight colour only when the map loaded and the track's index
      // has rows.
      if (karaokeTrack != null && loaded && !karaokeTrack.isIndexEmpty())
        artistView.setTextColor(ListHighlighter.highlightTextColor);

      if (!StringUtils.isBlank(message))
        AppUtils.showLongToast(message, SongPlayerActivity.this);
    }

    @Override
    public String doInBackground(String... params) {
      // Uses a handle from AppDatabase rather than getDatabase(), so the activity's database field
      // is never assigned from this worker thread.
      SQLiteDatabase db = AppDatabase.getDatabase(SongPlayerActivity.this);

      loadHighlights(db);

      publishProgress();
      return "";
    }

  }

  /**
   * At the end of a track, stopPlayback releases the player and clears mediaPlayer, which also
   * stops the progress thread and restores the play icon. The onSongCompleted hook runs only when
   * fullVersion is false.
   */
  public class CompletionListener implements MediaPlayer.OnCompletionListener {

    @Override
    public void onCompletion(MediaPlayer mp) {
      stopPlayback();

      if (!fullVersion) onSongCompleted();
    }

  }

  /**
   * Static map shared by every instance of the activity, filled with a single entry in the static
   * initializer below.
   */
  public static Map<Integer, ContentWarning> contentRatings = new HashMap<>();

  static {
    contentRatings.put(871, ContentWarning.MATURE);
  }

  /**
   * Static switch for the whole process. When true, ads are skipped, onPause releases the player
   * and finishes, onResume toggles play, and completion skips onSongCompleted.
   */
  public static boolean fullVersion;
  /**
   * Static, so toggling the guide on one screen also affects later instances in the same process.
   */
  public static boolean karaokeGuideEnabled = true;
  /**
   * Time of the last options-menu click in epoch milliseconds. It is shared by all instances for
   * the one-second debounce.
   */
  public static long lastMenuClickTime;

  /**
   * Set on the first seek bar release, and no method here clears it. Once set, PlaybackSyncTask
   * adds the track-position term to every highlight time.
   */
  public boolean seekedByUser = false;

  public SeekBar progressBar;

  public View aboutView;
  public View songInfoView;

  public int songId;

  public String songTitle;
  public String songArtist;
  public String songAlbum;
  public String songGenre;
  public String songComposer;
  public String songDuration;
  public String audioSourceUrl;
  public String songCreator;
  public String songMore;

  public TextView titleView;
  public TextView artistView;
  public TextView songTitleView;
  public TextView songArtistView;
  public TextView songAlbumView;
  public TextView songGenreView;
  public TextView songDurationView;
  public TextView songComposerView;
  public TextView audioByView;
  public TextView songCreatorView;
  public TextView songSourceView;
  public TextView songMoreView;

  public TextView songAlbumLabelView;
  public TextView songGenreLabelView;
  public TextView songComposerLabelView;
  public TextView songDurationLabelView;
  public TextView songSourceLabelView;
  public TextView songCreatorLabelView;
  public TextView songMoreLabelView;

  /**
   * Text copied by menu item 10. It starts empty, so copying before lyrics are assigned puts an
   * empty string on the clipboard.
   */
  public String lyrics = "";

  /**
   * The resolved path of the last play attempt. playAudioFile feeds it to the player, and the
   * permission dialog in handlePlaybackError reads it.
   */
  public String currentAudioPath;

  public ListHighlighter karaokeTrack;

  /**
   * The row whose mapped time is 0, as shown in offsetInput. The increment and decrement buttons
   * move it one row at a time.
   */
  public int highlightOffset;

  public SQLiteDatabase database;

  public String defaultAudioPath;

  public String karaokeFilePath;

  public PlaybackSyncTask progressTask;

  public LoadSongTask loadTask;

  public PlayableType songType;

  public AdView adView;

  public EditText offsetInput;

  public View offsetEditor;
  
  /**
   * onResume toggles play only while this is false, and then sets it to false.
   */
  public boolean pendingResumeToggle;
  
  public ImageView playButton;

  /**
   * Null means there is no player. Play controls then start playDefaultAudio instead of acting on
   * a player.
   */
  public MediaPlayer mediaPlayer;

  /**
   * Copies every entry into karaokeTrack with mapRow(key, value). SparseIntArray iterates keys in
   * ascending order, so the highest key whose value is 0 becomes the position and offset. For
   * example, {2:0, 5:1500, 7:0} maps three rows and sets the position to 7; a map with no zero
   * values sets it to 0.
   */
  public void applyKaraokeHighlights(SparseIntArray hMap) {
    int currentPosition = 0;
    for (int i = 0; i < hMap.size(); ++i) {
      if (hMap.valueAt(i) == 0) currentPosition = hMap.keyAt(i);

      karaokeTrack.mapRow(hMap.keyAt(i), hMap.valueAt(i));
    }

    karaokeTrack.setPosition(currentPosition);

    this.highlightOffset = currentPosition;
    updateHighlightOffsetView();
  }

  /**
   * Inserts the line just before the layout's last child, so that child stays at the bottom. On an
   * empty layout the index is -1, which addView treats as append.
   */
  public TextView addLyricLine(String line, LinearLayout.LayoutParams params, LinearLayout layout, int lindex) {
    TextView view = new TextView(this);

    view.setText(line);
    view.setGravity(Gravity.CENTER_HORIZONTAL);
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
    view.setTextColor(ListHighlighter.defaultTextColor);
    view.setLayoutParams(params);

    layout.addView(view, layout.getChildCount() - 1);

    return view;
  }

  /**
   * Releasing and then nulling mediaPlayer is what ends ProgressRunnable's loop. The progressTask
   * and loadTask are left running.
   */
  public void stopPlayback() {

    if (mediaPlayer != null) {
      if (mediaPlayer.isPlaying()) mediaPlayer.stop();
      mediaPlayer.release();
    }

    mediaPlayer = null;
    showPlayIcon();
  }

  /**
   * Called by playAudioFile for each new player, so a subclass can override it to replace the
   * end-of-track behaviour.
   */
  public MediaPlayer.OnCompletionListener createCompletionListener() {
    return new CompletionListener();
  }

  /**
   * Reopens the handle lazily whenever it is missing or has been closed.
   */
  public SQLiteDatabase getDatabase() {
    if (database == null || !database.isOpen())
      database = AppDatabase.getDatabase(this);

    return database;
  }

  public ScrollView getLyricsContainer() {
    return findViewById(R.id.detail_lyrics_container);
  }

  public String getSongTitle() {
    return songTitle;
  }

  /**
   * True only when a track exists and a load task has mapped at least one row.
   */
  public boolean isKaraokeGuideActive() {
    return karaokeTrack != null && loadTask != null && loadTask.isLoaded();
  }

  /**
   * With no player, this starts the default audio instead of pausing. A player that is already
   * paused is left as it is.
   */
  public void pausePlayback() {

    if (mediaPlayer == null) {
      progressBar.setProgress(0);
      playDefaultAudio(defaultAudioPath);
      return;
    }

    if (mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      showPlayIcon();
    }
  }

  /**
   * Resolves the path before playing. A bare file name means downloadsDir/name. A path with a
   * slash plays the same-named copy in songsDir if one exists, and otherwise plays the path as
   * given. For example, /x/a.mp3 plays songsDir/a.mp3 when that file exists.
   */
  public final void playAudioFile(String audioPath) {
    Log.d("playAudioFile()", audioPath);
    if (!audioPath.contains("/")) {
      String audioFilePath = StoragePaths.downloadsDir +
          "/" + audioPath;

      currentAudioPath = audioFilePath;
    }

    else {
      File audioFile = new File(audioPath);
      String audioFilePath = StoragePaths.songsDir +
              "/" + audioFile.getName();

      File songsDirCopy = new File(audioFilePath);

      if (songsDirCopy.exists()) {
        // Looks the record up by its original path and, if found, points its audio id at the
        // songsDir copy.
        Song song = Song.findByFilename(audioPath, getDatabase());
        Log.d("song findByFilename", String.valueOf(song));

        if (song != null) {
          song.setAudioId(audioFilePath);
          song.save(getDatabase());
        }

        currentAudioPath = audioFilePath;
      }
      else {
        // The existence and readability checks are only logged. The path is used either way, so an
        // unreadable file fails later in setDataSource or prepare.
        boolean audioFileExists = audioFile.exists();
        Log.d("audioFileExists", String.valueOf(audioFileExists));

        boolean isAudioFileAcessible = false;
        try {
          FileInputStream fin = new FileInputStream(audioPath);
          isAudioFileAcessible = true;
          fin.close();
        } catch (IOException e) {
          e.printStackTrace();
        }

        Log.d("isAudioFileAcessible", String.valueOf(isAudioFileAcessible));

        currentAudioPath = audioPath;
      }
    }

    // Each play builds a new player, and any previous one is stopped and released first.
    // startProgressThread must run after mediaPlayer is assigned, because ProgressRunnable
    // captures mediaPlayer in its field initializer. The thread following the old player sees the
    // change and exits.
    try {

      if (mediaPlayer == null) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(currentAudioPath);
      }
      else {

        if (mediaPlayer.isPlaying()) mediaPlayer.stop();

        mediaPlayer.release();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(currentAudioPath);
      }

      // prepare is synchronous, so start can follow immediately.
      mediaPlayer.prepare();//make ready for playback
      mediaPlayer.setOnCompletionListener(createCompletionListener());
      mediaPlayer.start();

      startProgressThread();

      showPauseIcon();
    }
    catch (Exception e) {
      handlePlaybackError(e);
    }
  }

  /**
   * Normalises the name and lowercases it for bundled content. It copies the encrypted file into
   * the audio directory with a suffix, decodes it to a .mid file (or .3gp for one bundled name),
   * and plays the result through playAudioFile.
   */
  public void playMidi(String audioPath, boolean isUserContent) {

    Log.d("Play", "playMidi");

    try {

      String fileName = StringUtils.toNormalizedName(audioPath);

      if (!isUserContent) fileName = fileName.toLowerCase();

      final File destinationFolder =
          MediaFileUtils.prepareAudioDirectory();

      String midefunFile;
      String decodedMidiFile;
      // Only the last path segment is kept, and the substring includes the slash. "a/b" becomes
      // folder + "/b.galvato2".
      if (fileName.contains("/")) {
        midefunFile = destinationFolder.getAbsolutePath() + fileName.substring(fileName.lastIndexOf("/")) + ".galvato2";
        decodedMidiFile = destinationFolder.getAbsolutePath() + fileName.substring(fileName.lastIndexOf("/"));
      } else {
        midefunFile = destinationFolder.getAbsolutePath() + "/" + fileName + ".galvato2";
        decodedMidiFile = destinationFolder.getAbsolutePath() + "/" + fileName;
      }

      // Set to the encrypted copy, so an exception before playAudioFile reports that path.
      currentAudioPath = midefunFile;

      // A failed copy shows a toast and returns without handlePlaybackError, so the play icon is
      // not touched.
      if (!MediaFileUtils.copyEncryptedMidi(fileName, midefunFile, isUserContent, this)) {
        AppUtils.showLongToast("Audio not playing. Sorry about that...", this);
        return;
      }

      String audioFilePath;
      // The lowercased name is compared, so this branch applies only to bundled content.
      if (!isUserContent && "flashlight_jessiej".equals(fileName)) {
        audioFilePath = decodedMidiFile + ".3gp";
      } else {
        audioFilePath = decodedMidiFile + ".mid";
      }

      try {
        MediaFileUtils.decodeFile(midefunFile, audioFilePath);
      } catch (Exception e) {
        AppUtils.showLongToast("Music not playing. Sorry about that....", this);
        return;
      }

      playAudioFile(audioFilePath);
    }
    catch (Exception e) {
      handlePlaybackError(e);
    }
  }

  /**
   * Works like playMidi, with two differences. The file is copied with copyMidiFile under a
   * .galvato suffix and is decrypted rather than decoded. The whole normalised name is used, with
   * no trimming to the last segment.
   */
  public void playGalvatoFile(String audioPath, boolean isUserContent) {

    Log.e("Play", "playGalvato");

    try {

      String fileName = StringUtils.toNormalizedName(audioPath);

      if (!isUserContent) fileName = fileName.toLowerCase();

      final File destinationFolder =
          MediaFileUtils.prepareAudioDirectory();

      String midefunFile = destinationFolder.getAbsolutePath() + "/" + fileName + ".galvato";

      currentAudioPath = midefunFile;

      if (!MediaFileUtils.copyMidiFile(fileName, midefunFile, isUserContent, this)) {
        AppUtils.showLongToast("Audio not playing. Sorry about that...", this);
        return;
      }

      String audioFilePath = destinationFolder.getAbsolutePath()
          + "/" + fileName + ".mid";

      try {
        // The key passed is the constant with its characters in reverse order.
        MediaFileUtils.decryptFile(
            new StringBuilder(MediaFileUtils.CryptoConstants.encryptionKey).reverse().toString(),
            midefunFile,
            audioFilePath);
      } catch (Exception e) {
        AppUtils.showLongToast("Music not playing. Sorry about that....", this);
        return;
      }

      playAudioFile(audioFilePath);
    }
    catch (Exception e) {
      handlePlaybackError(e);
    }
  }

  /**
   * Called with defaultAudioPath whenever play, pause, seek or toggle is used while no player
   * exists.
   */
  public abstract void playDefaultAudio(String fileName);

  /**
   * playAudioFile catches only inside its player block. This wrapper also routes exceptions from
   * path resolution, such as a null path hitting contains, into handlePlaybackError.
   */
  public void playAudioFileSafely(String path) {

    try {
      playAudioFile(path);
    } catch (Exception e) {
      handlePlaybackError(e);
    }
  }

  /**
   * offsetInput stays null on screens without an offset editor, so this check is needed.
   */
  public final void updateHighlightOffsetView() {

    if (offsetInput != null)
      offsetInput.setText(String.valueOf(highlightOffset));
  }

  /**
   * Starts a stopped or paused player first, so that pause and seekTo act on a started player,
   * then restarts it. A drag to 30000 seeks to 30000 ms. With no player, the requested time is
   * dropped and the default audio starts from 0.
   */
  public final void seekPlayback(int seekedTime) {

    if (mediaPlayer == null) {
      progressBar.setProgress(0);
      playDefaultAudio(defaultAudioPath);
      return;
    }

    if (!mediaPlayer.isPlaying()) mediaPlayer.start();

    mediaPlayer.pause();
    mediaPlayer.seekTo(seekedTime);
    mediaPlayer.start();

    showPauseIcon();

    // The player is started now, so the task counts as playing, as togglePlay leaves it.
    if (progressTask != null)
      progressTask.setPaused(false);
  }

  /**
   * Only the editor subclass tracks unsaved changes; on other screens this does nothing.
   */
  public final void markKaraokeEdited() {
    if (this instanceof KaraokeEditorActivity) ((KaraokeEditorActivity) this).hasUnsavedChanges = true;
  }

  /**
   * Moves the offset back one row, maps the new row to time 0 and moves the track there. For
   * example, 4 becomes 3 and mapRow(3, 0) runs. The previous row keeps its mapping, and nothing
   * here stops the value going below 0.
   */
  public void decrementHighlightOffset(View v) {
    --highlightOffset;

    markKaraokeEdited();
    karaokeTrack.mapRow(highlightOffset, 0);
    karaokeTrack.setPosition(highlightOffset);

    updateHighlightOffsetView();
  }

  public final void showPauseIcon() {

    if (playButton != null)
      playButton.setImageResource(R.drawable.icon_pause_light);
  }

  public final void showPlayIcon() {

    if (playButton != null)
      playButton.setImageResource(R.drawable.icon_play_light);
  }

  /**
   * A blank value hides both the value and its label. A non-blank value only sets the text,
   * relying on the freshly inflated views being visible.
   */
  public void setOptionalText(TextView valueView, String info, TextView labelView) {

    if (StringUtils.isNotBlank(info))
      valueView.setText(info);
    else {
      valueView.setVisibility(View.GONE);
      labelView.setVisibility(View.GONE);
    }
  }

  /**
   * Checks in priority order. If a partner logo is shown, nothing else happens. Otherwise a
   * creator with more than one trimmed character gives "Audio by creator". Failing that, the
   * source URL's host is used; a malformed URL or no source hides the label.
   */
  public void updateAudioByLabel() {

    if (AppUtils.showArtistLogo(audioSourceUrl, songCreator, this)) return;

    if (audioByView == null) return;

    if (StringUtils.isNotBlank(songCreator)
        && DateComparator.trimmedLength(songCreator) > 1) {
      audioByView.setText("Audio by " + songCreator);
      audioByView.setVisibility(View.VISIBLE);
    }
    else if (StringUtils.isNotBlank(audioSourceUrl)) {
      try {
        audioByView.setText("Audio by " + new URL(audioSourceUrl).getHost());
        audioByView.setVisibility(View.VISIBLE);
      } catch (MalformedURLException e) {
        e.printStackTrace();
        audioByView.setVisibility(View.GONE);
      }
    }
    else {
      audioByView.setVisibility(View.GONE);
    }
  }

  /**
   * Hook for subclasses, run at track completion only when fullVersion is false.
   */
  public void onSongCompleted() {

  }

  public void hideOffsetEditor(View v) {
    if (offsetEditor == null) return;

    offsetEditor.setVisibility(View.GONE);
  }

  /**
   * Skipped in the full version. Any exception from ad loading is caught, so the screen still
   * opens.
   */
  public void loadAd() {

    try {
      if (fullVersion) return;

      adView = findViewById(R.id.adView);

      if (adView != null) {

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public void incrementHighlightOffset(View v) {
    ++highlightOffset;

    markKaraokeEdited();
    karaokeTrack.mapRow(highlightOffset, 0);
    karaokeTrack.setPosition(highlightOffset);

    updateHighlightOffsetView();
  }

  /**
   * Always shows a toast and the play icon. A "Permission denied" message with a known path also
   * gets an indefinite snackbar, whose Details dialog suggests copying the file into songsDir.
   * That is the copy playAudioFile prefers when it exists. The ad view's layout params are then
   * replaced, with top and bottom margins of 30 and 100.
   */
  public void handlePlaybackError(Exception e) {

    AppUtils.showLongToast("Music not playing.\nSorry about that...", this);
    showPlayIcon();

    if (e != null && !StringUtils.isBlank(e.getMessage())
        && !StringUtils.isBlank(currentAudioPath)) {

      if (e.getMessage().contains("Permission denied")) {

        Log.d("Permission denied", "Permission denied: " + currentAudioPath);

        View v = findViewById(R.id.detail_root);
        Log.d("rootView", String.valueOf(v));

        Snackbar snackbar = Snackbar.make(v, "Music is not playing",
            Snackbar.LENGTH_INDEFINITE)
            .setAction("Details", new View.OnClickListener() {

              @Override
              public void onClick(View v) {

                // Reads currentAudioPath at click time, so a later play attempt changes the path
                // shown.
                File f = new File(currentAudioPath);

                AlertDialog.Builder builder = new AlertDialog.Builder(SongPlayerActivity.this);

                builder.setTitle(getApplicationContext().getString(R.string.app_name));
                builder.setMessage("The audio file " + f.getName() + " is not accessible" +
                    " to Galvato Karaoke.\n" +
                    "\nIf possible, please copy it\nfrom\n" + f.getParent() + "\nto\n" +
                    StoragePaths.songsDir + ".\n" +
                    "This should make the music play. \n" +
                    "\n" +
                    "This is in compliance with Android specification. Sorry for " +
                    "the inconvenience.");
                builder.setIcon(R.drawable.app_logo);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {

                  }
                });
                builder.show();
              }
            });

        snackbar.show();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        params.setMargins(0, 30, 0, 100);
        if (adView != null) adView.setLayoutParams(params);
      }

      e.printStackTrace();
    }
  }

  /**
   * Tries the partner app first and opens the view's tagged URL only when that launch returns
   * false.
   */
  public void linkedViewClicked(View v) {

    if (!AppUtils.launchPartnerApp(v, this))
      AppUtils.openTagUrl(v, this);

  }

  /**
   * Playback is paused before the browser opens. With no player, pausePlayback starts the default
   * audio instead.
   */
  public void openAudioSource(View v) {

    if (StringUtils.isBlank(this.audioSourceUrl)) return;

    pausePlayback();

    AppUtils.openUrl(audioSourceUrl, this);
  }

  public void openCpratoWebsite(View v) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example"));
    this.startActivity(intent);
  }

  /**
   * Inflates a new view on each call and rebinds every info field to it. songMore's literal
   * four-character sequence backslash r backslash n becomes a newline, so "a\r\nb" as stored shows
   * on two lines.
   */
  public void showSongInfoDialog() {

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Song Info");

    LayoutInflater inflater = LayoutInflater.from(this);
    View v = inflater.inflate(R.layout.song_info, null);
    builder.setView(v);

    builder.setPositiveButton("Close", AppUtils.noOpListener);

    songTitleView = v.findViewById(R.id.song_title);
    songArtistView = v.findViewById(R.id.song_artist);
    songAlbumView = v.findViewById(R.id.song_album);
    songGenreView = v.findViewById(R.id.song_genre);
    songComposerView = v.findViewById(R.id.song_composer);
    songDurationView = v.findViewById(R.id.song_duration);
    songSourceView = v.findViewById(R.id.song_source);
    songCreatorView = v.findViewById(R.id.song_creator);
    songMoreView = v.findViewById(R.id.song_more);

    songAlbumLabelView = v.findViewById(R.id.song_album_label);
    songGenreLabelView = v.findViewById(R.id.song_genre_label);
    songComposerLabelView = v.findViewById(R.id.song_composer_label);
    songDurationLabelView = v.findViewById(R.id.song_duration_label);
    songSourceLabelView = v.findViewById(R.id.song_source_label);
    songCreatorLabelView = v.findViewById(R.id.song_creator_label);
    songMoreLabelView = v.findViewById(R.id.song_more_label);

    songTitleView.setText(songTitle);
    songArtistView.setText(songArtist);

    setOptionalText(songAlbumView, songAlbum, songAlbumLabelView);
    setOptionalText(songGenreView, songGenre, songGenreLabelView);
    setOptionalText(songComposerView, songComposer, songComposerLabelView);
    setOptionalText(songDurationView, songDuration, songDurationLabelView);
    setOptionalText(songSourceView, audioSourceUrl, songSourceLabelView);
    setOptionalText(songCreatorView, songCreator, songCreatorLabelView);

    if (songMore != null)
      setOptionalText(songMoreView, songMore.replace("\\r\\n", "\n"), songMoreLabelView);

    builder.show();
    songInfoView = v;
  }

  /**
   * Each call starts a new thread. Threads following an older player exit once mediaPlayer
   * changes.
   */
  public void startProgressThread() {
    new Thread(new ProgressRunnable()).start();
  }

  /**
   * Unlike stopPlayback, this leaves mediaPlayer pointing at the released player and does not
   * change the icon. onPause calls it just before finish.
   */
  public void releasePlayer() {

    if (mediaPlayer != null) {

      // stop the media playing
      if (mediaPlayer.isPlaying()) mediaPlayer.stop();

      // release the media
      mediaPlayer.release();
    }
  }

  /**
   * Also reached from the delete dialog. The player is stopped and both tasks are cancelled before
   * the activity closes.
   */
  @Override
  public void onBackPressed() {
    stopPlayback();

    if (progressTask != null && !progressTask.isCancelled())
      progressTask.cancel(true);

    if (loadTask != null && !loadTask.isCancelled())
      loadTask.cancel(true);

    super.onBackPressed();
  }

  /**
   * Ids 0 and 1 match the items added in onCreateContextMenu.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == 0) {
      AppUtils.searchYoutube(titleView.getText(), artistView.getText(), this);
      return true;
    }
    else if (itemId == 1) {
      showSongInfoDialog();
      return true;
    }

    return super.onContextItemSelected(item);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Log.d("externalFilesDir", String.valueOf(FileUtils.getSongsDir(this)));
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    menu.setHeaderTitle("Choose Action");
    menu.add(0, 0, 0, "Search Song in YouTube");
    menu.add(0, 1, 0, "Song Info");
  }

  /**
   * Items are added by id and handled in onOptionsItemSelected: 9 edit and 14 delete for songs
   * only, 15 when the guide is active, and 10 and 3 always.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    if (this.songType == PlayableType.SONG)
      menu.add(0, 9, 0, getResources().getString(R.string.edit_song));

    if (songType == PlayableType.SONG) menu.add(0, 14, 0, "Delete this Song");

    if (isKaraokeGuideActive()) menu.add(0, 15, 0, "Toggle Karaoke Guide");

    menu.add(0, 10, 0, "Copy Lyrics");
    menu.add(0, 3, 0, "About");

    return true;
  }

  @Override
  public void onDestroy() {

    if (adView != null) adView.destroy();
    super.onDestroy();
  }

  /**
   * Play/pause toggles, stop releases the player, and pause goes through pausePlayback. Play
   * starts the default audio when no player exists.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        togglePlay(null);
        return true;
      case KeyEvent.KEYCODE_MEDIA_STOP:
        stopPlayback();
        return true;
      case KeyEvent.KEYCODE_MEDIA_PLAY:
        if (mediaPlayer == null) {
          progressBar.setProgress(0);
          playDefaultAudio(defaultAudioPath);
          return true;
        }

        boolean wasPlaying = mediaPlayer.isPlaying();
        if (!wasPlaying) {
          mediaPlayer.start();
          showPauseIcon();

          // Inside this branch wasPlaying is false, so the task is marked resumed, the same value
          // togglePlay passes when it resumes.
          if (progressTask != null)
            progressTask.setPaused(wasPlaying);
        }
        return true;
      case KeyEvent.KEYCODE_MEDIA_PAUSE:
        pausePlayback();
        return true;
      default:
        return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * Any selection within 1000 ms of the previous one is swallowed, and the timestamp is updated
   * even then. For example, clicks at 0, 600 and 1200 ms ignore the second and the third. The
   * first click ever passes because the stored time starts at 0.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    long now = new Date().getTime();
    long elapsed = now - lastMenuClickTime;
    lastMenuClickTime = now;

    if (elapsed < 1000) return true; //prevents double click

    if (item.getItemId() == 3) {
      this.aboutView = AppInfoDialog.showAppInfo(this, fullVersion);
      return true;
    }
    else if (item.getItemId() == 9) {
      // The player is stopped before the editor opens, so audio does not keep playing behind it.
      stopPlayback();
      Song.openEditor(this.songId, this);
    }
    else if (item.getItemId() == 10) {
      // Uses the older android.text.ClipboardManager, whose setText takes plain text.
      ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
      clipboard.setText(lyrics);

      AppUtils.showLongToast("Lyrics copied to clipboard.", this);
    }
    else if (item.getItemId() == 15) {
      String message;
      // The message is chosen from the state before the flip. Disabling also resets the current
      // highlights, and auto-scroll follows the new flag.
      if (karaokeGuideEnabled) {
        karaokeTrack.resetHighlights();

        message = "Karaoke guide temporarily disabled.";
      }
      else
        message = "Karaoke guide successfully enabled.";

      AppUtils.showLongToast(message, this);

      karaokeGuideEnabled = !karaokeGuideEnabled;

      karaokeTrack.setAutoScroll(karaokeGuideEnabled);
    }
    else if (item.getItemId() == 14) {
      showDeleteConfirmDialog();
    }

    return true;
  }

  /**
   * On confirm, this stops playback, optionally deletes the audio file found through the song
   * record, deletes the record, shows a toast and leaves the screen through onBackPressed.
   */
  public final void showDeleteConfirmDialog() {
    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
    builder.setTitle("Confirm Delete");
    builder.setMessage("Delete selected song from Galvato?");

    LayoutInflater inflater = LayoutInflater.from(this);
    final View dialogView = inflater.inflate(R.layout.delete_song, null);

    builder.setView(dialogView);
    builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        SongPlayerActivity.this.stopPlayback();

        boolean deleteAudio = ((CheckBox) dialogView.findViewById(R.id.delete_audio)).isChecked();
        if (deleteAudio) {
          Song song = Song.findById(SongPlayerActivity.this.songId,
                  AppDatabase.getDatabase(SongPlayerActivity.this));

          Audio.deleteFile(song.getFileName(), SongPlayerActivity.this);
        }

        Song.deleteById(SongPlayerActivity.this.songId,
                AppDatabase.getDatabase(SongPlayerActivity.this));

        AppUtils.showLongToast("Song deleted successfully.", SongPlayerActivity.this);

        SongPlayerActivity.this.onBackPressed();
      }
    });
    builder.setNegativeButton("Cancel", AppUtils.noOpListener);
    builder.show();
  }

  @Override
  public void onPause() {

    if (adView != null)
      adView.pause();

    // In the full version, leaving the screen releases the player and finishes the activity.
    // finish sits in finally, so it runs even if the release throws.
    if (fullVersion) {
      try {
        releasePlayer();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        finish();
      }
    }

    super.onPause();
  }

  /**
   * Only user drags seek. ProgressRunnable's setProgress calls arrive with fromUser false, so they
   * do not seek back into the player.
   */
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (fromUser) seekPlayback(progress);
  }

  @Override
  public void onResume() {
    super.onResume();

    if (adView != null) adView.resume();

    // In the full version, resuming toggles play. With no player, that starts the default audio.
    if (fullVersion && !pendingResumeToggle) {
      togglePlay(null);
      pendingResumeToggle = false;
    }

  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // Marks that the user has seeked at least once, which changes how PlaybackSyncTask computes
    // highlight times.
    seekedByUser = true;
  }

  public void showOffsetEditor(View v) {
    if (offsetEditor == null) return;
    
    offsetEditor.setVisibility(View.VISIBLE);
  }
  
  /**
   * With no player, this resets the bar and starts the default audio. Otherwise it flips the
   * player between paused and started and updates the icon to match.
   */
  public void togglePlay(View v) {

    if (mediaPlayer == null) {
      progressBar.setProgress(0);
      playDefaultAudio(defaultAudioPath);
      return;
    }

    boolean wasPlaying = mediaPlayer.isPlaying();

    if (wasPlaying) {
      mediaPlayer.pause();//if playing, pause
      showPlayIcon();
    } else {
      mediaPlayer.start();//if paused, play
      showPauseIcon();
    }

    if (progressTask != null)
      progressTask.setPaused(wasPlaying);
  }

}
