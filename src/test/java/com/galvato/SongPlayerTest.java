/*
 * Tests SongDetailActivity, the song screen built on SongPlayerActivity, through the inherited
 * open, song, audio and menu helpers. It covers lyric rows and guide highlighting, the context
 * menus, the add-lyrics path, the menu tap throttle, how the audio file is chosen from its
 * extension, the progress thread, and media keys. Paths passed to audio are the ones expected to
 * play; a file never passed to it, such as missing.mp3, leaves the player stopped. The static
 * lastMenuClickTime holds the time of the last menu tap and decides whether the next tap is
 * dropped.
 */
package com.galvato;

import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.media.MediaPlayer;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.ListHighlighter;
import app.util.MediaFileUtils;
import app.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongPlayerTest extends PlayerTestBase {

    String clip(SongDetailActivity a) {
        // The clipboard text goes through String.valueOf, so a null clip compares as "null"
        // instead of throwing.
        return String.valueOf(((ClipboardManager) a.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText());
    }

    @Test
    public void songPlaysFromDownloadsAndGuideHighlightsTheMappedLine() throws Exception {
        String path = audio(StoragePaths.downloadsDir + "/a.mp3");
        SongDetailActivity a = open(SongDetailActivity.class, song("Title", "one\n\nthree", "5=3", "a.mp3"), "SONG");

        // The empty line between "one" and "three" shows as a single space row, and another space
        // row follows the last line.
        assertEquals(Arrays.asList("one", " ", "three", " "), lines(a));
        MediaPlayer mp = a.mediaPlayer;
        assertEquals(DataSource.toDataSource(path), shadowOf(mp).getDataSource());
        assertTrue(mp.isPlaying());

        // With the guide "5=3", playing to 1000 ms must light the third row (index 2); waitFor
        // polls until the colour changes.
        play(1000);
        TextView three = a.textViews.get(2);
        waitFor(() -> three.getCurrentTextColor() == ListHighlighter.highlightTextColor);

        a.findViewById(R.id.toggle_play).performClick();
        assertFalse(mp.isPlaying());
        // A user seek to 1000 ms while paused starts playback again at that position.
        a.onProgressChanged(a.progressBar, 1000, true);
        idle();
        assertTrue(mp.isPlaying());
        assertEquals(1000, mp.getCurrentPosition());
        // A seek while paused plays on with the guide.
        a.karaokeTrack.resetHighlights();
        // Clearing the highlights and waiting again proves the guide keeps running after the seek.
        waitFor(() -> three.getCurrentTextColor() == ListHighlighter.highlightTextColor);
    }

    @Test
    public void menusCopyLyricsShowInfoEditAndDelete() {
        int id = song("Title", "one", null, "a.mp3");
        SongDetailActivity a = open(SongDetailActivity.class, id, "SONG");

        // Menu item 10 copies the lyrics to the clipboard, item 1 shows the info view, item 9
        // opens the editor, and item 14 asks to delete.
        menu(a, 10);
        assertEquals("one", clip(a));

        a.onContextItemSelected(new RoboMenuItem(1));
        assertEquals("Title", ((TextView) a.songInfoView.findViewById(R.id.song_title)).getText().toString());
        // The info view shows "1:00" as the duration and hides the album label.
        assertEquals("1:00", ((TextView) a.songInfoView.findViewById(R.id.song_duration)).getText().toString());
        assertEquals(View.GONE, a.songInfoView.findViewById(R.id.song_album_label).getVisibility());

        menu(a, 9);
        assertEquals(EditSongActivity.class.getName(), next(a));

        menu(a, 14);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, the song's row is gone from the songs table and the screen finishes.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "songs", "_id = ?", new String[]{String.valueOf(id)}));
        assertTrue(a.isFinishing());
    }

    @Test
    public void songWithoutLyricsOffersAddLyricsAndMissingFileIsNotPlaying() {
        SongDetailActivity a = open(SongDetailActivity.class, song("Title", "", null, "missing.mp3"), "SONG");

        // A file that cannot play leads to a toast and a stopped player; with empty lyrics, the
        // add-lyrics button is shown and leads to the editor.
        assertTrue(ShadowToast.showedToast("Music not playing.\nSorry about that..."));
        assertFalse(a.mediaPlayer.isPlaying());
        View add = a.findViewById(R.id.add_lyrics_button);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertEquals(EditSongActivity.class.getName(), next(a));
    }

    @Test
    public void menuTapsWithinASecondAreDropped() {
        SongDetailActivity a = open(SongDetailActivity.class, song("Title", "one", null, "a.mp3"), "SONG");
        // The first copy goes through menu; the clipboard is then overwritten so that a later copy
        // can be seen.
        menu(a, 10);
        ((ClipboardManager) a.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).setText("x");

        // This click falls within a second of the last menu tap, so it is dropped and the
        // clipboard keeps "x".
        shadowOf(a).clickMenuItem(10);
        assertEquals("x", clip(a));

        // Moving the last tap a second into the past lets the next click through, which restores
        // "one".
        SongPlayerActivity.lastMenuClickTime = new Date().getTime() - 1000;
        shadowOf(a).clickMenuItem(10);
        assertEquals("one", clip(a));
    }

    @Test
    public void playerChoosesByExtension() throws Exception {
        // .galvato: decrypted with the reversed key into the audio folder, then played.
        byte[] plain = "MThd tune".getBytes("UTF-8");
        // The test encrypts with the reversed key and the default AES settings, so playback only
        // matches if the player decrypts the same way.
        String key = new StringBuilder(MediaFileUtils.CryptoConstants.encryptionKey).reverse().toString();
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        Files.write(new File(StoragePaths.downloadsDir, "tune.galvato").toPath(), cipher.doFinal(plain));
        String mid = audio(StoragePaths.audioDir + "/tune.mid");
        SongDetailActivity a = open(SongDetailActivity.class, song("T", "x", null, "tune.galvato"), "SONG");
        assertEquals(DataSource.toDataSource(mid), shadowOf(a.mediaPlayer).getDataSource());
        // The decrypted bytes land in audioDir as tune.mid, and that file is what the player is
        // given.
        assertArrayEquals(plain, Files.readAllBytes(new File(mid).toPath()));
        a.stopPlayback();

        // .galvato2: the hidden format has no decoder here, so nothing plays.
        Files.write(new File(StoragePaths.downloadsDir, "hidden.galvato2").toPath(), new byte[]{1, 2});
        a = open(SongDetailActivity.class, song("T", "x", null, "hidden.galvato2"), "SONG");
        // For .galvato2, no player is created at all, and the toast text differs from the
        // missing-file one.
        assertNull(a.mediaPlayer);
        assertTrue(ShadowToast.showedToast("Music not playing. Sorry about that...."));

        // Any other file plays from the path as given.
        File file = File.createTempFile("song", ".mp3");
        file.deleteOnExit();
        audio(file.getPath());
        a = open(SongDetailActivity.class, song("T", "x", null, file.getPath()), "SONG");
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(a.mediaPlayer).getDataSource());
    }

    /**
     * Finds live threads that are running a class whose name ends in ProgressRunnable by scanning
     * every thread's stack.
     */
    static Set<Thread> progressThreads() {
        Set<Thread> threads = new HashSet<>();
        Thread.getAllStackTraces().forEach((t, stack) -> {
            for (StackTraceElement e : stack) if (e.getClassName().endsWith("ProgressRunnable")) threads.add(t);
        });
        return threads;
    }

    @Test
    public void playingAgainEndsTheOldProgressThread() throws Exception {
        // Such threads left over from other tests are recorded first and removed, so only the ones
        // this screen started are checked.
        Set<Thread> others = progressThreads();
        String path = audio(StoragePaths.downloadsDir + "/a.mp3");
        SongDetailActivity a = open(SongDetailActivity.class, song("Title", "one", null, "a.mp3"), "SONG");
        Set<Thread> first = progressThreads();
        first.removeAll(others);
        assertFalse(first.isEmpty());

        // Playing again must end the first progress threads; waitFor polls until none of them is
        // alive.
        a.playAudioFileSafely(path);
        assertTrue(a.mediaPlayer.isPlaying());
        waitFor(() -> first.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void stopKeyThenPlayPauseKeyPlaysAgain() {
        String path = audio(StoragePaths.downloadsDir + "/a.mp3");
        SongDetailActivity a = open(SongDetailActivity.class, song("Title", "one", null, "a.mp3"), "SONG");
        // As on a device, a released player throws.
        shadowOf(a.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The stop key leaves the player released; play/pause must then set up a new player on the
        // same file and play it.
        a.onKeyDown(KeyEvent.KEYCODE_MEDIA_STOP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP));
        a.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertTrue(a.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(path), shadowOf(a.mediaPlayer).getDataSource());
    }
}
