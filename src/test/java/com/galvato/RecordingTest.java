/*
 * Tests the recording screens. SongRecordActivity and KaraokeRecordActivity play a song while
 * AudioRecorder records the microphone into the recordings folder, and RecordingsActivity lists
 * the saved recordings and plays them. playableSong grants the microphone permission, mounts
 * storage, places a playable file in downloads and stores a song that points at it.
 * assertRecording then inspects the static AudioRecorder.recorder, which every screen shares. Each
 * test checks that stopping, cancelling, leaving or a failing stop releases that recorder and sets
 * the field back to null.
 */
package com.galvato;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.util.AudioRecorder;
import app.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest extends PlayerTestBase {

    /**
     * Returns the id of a song titled "Tune" whose file is r.mp3 in the downloads folder;
     * permission is granted first so the record screens do not ask for it and close.
     */
    int playableSong() {
        grant();
        audio(StoragePaths.downloadsDir + "/r.mp3");
        return song("Tune", "la", null, "r.mp3");
    }

    static void grant() {
        // Without this grant the record screens finish at once, as
        // recordScreensWithoutPermissionAskAndClose shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Checks the song plays while the microphone records into "<title> - <time>.mp4". */
    static File assertRecording(SongPlayerActivity a) {
        assertTrue(a.mediaPlayer.isPlaying());
        ShadowMediaRecorder recorder = shadowOf(AudioRecorder.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        String dir = RecordingsActivity.getRecordingsDir().getPath();
        // The path must be the recordings folder, then "Tune - ", a run of digits and ".mp4", for
        // example "<dir>/Tune - 1712345.mp4"; Pattern.quote keeps the folder's characters literal
        // in the regex.
        assertTrue(recorder.getOutputPath(), recorder.getOutputPath().matches(Pattern.quote(dir + "/Tune - ") + "\\d+\\.mp4"));
        return new File(recorder.getOutputPath());
    }

    @Test
    public void songRecordStopOpensRecordings() {
        SongRecordActivity a = open(SongRecordActivity.class, playableSong(), "SONG");
        assertRecording(a);

        a.findViewById(R.id.record_stop).performClick();
        assertEquals(RecordingsActivity.class.getName(), next(a));
        // After stop, both the static recorder and the player are null, so nothing keeps the
        // microphone or the audio once the screen finishes.
        assertNull(AudioRecorder.recorder);
        assertNull(a.mediaPlayer);
        assertTrue(a.isFinishing());
    }

    /** Stopped right after the start, stop() throws as the platform's does; the recorder is still let go. */
    @Test
    public void stopThatFailsStillReleasesTheRecorder() {
        SongRecordActivity a = open(SongRecordActivity.class, playableSong(), "SONG");
        // The recorder created when the screen opened is released first, then replaced by one
        // whose stop always throws, like a stop called too soon after start.
        AudioRecorder.recorder.release();
        MediaRecorder early = AudioRecorder.recorder = new MediaRecorder() {
            @Override
            public void stop() {
                throw new RuntimeException("stop failed.");
            }
        };
        a.findViewById(R.id.record_stop).performClick();
        // Although stop threw, the recorder still reached the released state and the static field
        // was cleared.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(early).getState());
        assertNull(AudioRecorder.recorder);
        // A second stop with no recorder left shows the "No audio to save..." toast instead of
        // failing.
        a.findViewById(R.id.record_stop).performClick();
        assertEquals("No audio to save...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void karaokeRecordCancelDiscardsTheFile() throws Exception {
        KaraokeRecordActivity a = open(KaraokeRecordActivity.class, playableSong(), "SONG");
        File file = assertRecording(a);
        // The file is created by hand because the shadow recorder writes nothing; the test then
        // checks that cancel deletes it.
        assertTrue(file.createNewFile());

        a.findViewById(R.id.record_cancel).performClick();
        assertFalse(file.exists());
        assertNull(AudioRecorder.recorder);
        assertTrue(a.isFinishing());
    }

    @Test
    public void recordScreensWithoutPermissionAskAndClose() {
        for (Class<? extends SongPlayerActivity> type : Arrays.asList(SongRecordActivity.class, KaraokeRecordActivity.class)) {
            // grant() is not called here, so the permission is missing; only create() runs,
            // because the screen finishes during creation.
            Intent i = new Intent().putExtra("_id", song("Tune", "la", null, "r.mp3")).putExtra("PLAYABLE_TYPE", "SONG");
            SongPlayerActivity a = Robolectric.buildActivity(type, i).create().get();
            assertTrue(a.isFinishing());
            assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                    shadowOf(a).getLastRequestedPermission().requestedPermissions);
            assertNull(AudioRecorder.recorder);
        }
    }

    @Test
    public void recordingsListWithDatesAndPlayOnTap() throws Exception {
        File dir = RecordingsActivity.getRecordingsDir();
        // Earlier files are cleared so that the count is exact; notes.txt is added next to show
        // that a file not ending in .mp4 is left out of the list.
        for (File old : dir.listFiles()) old.delete();
        File rec = new File(dir, "Tune - 1.mp4");
        assertTrue(rec.createNewFile());
        rec.setLastModified(1704196800000L); // 2 January 2024, noon UTC
        new File(dir, "notes.txt").createNewFile();
        // Registers the recording with the shadow media player so that tapping it can play.
        audio(rec.getPath());

        RecordingsActivity a = Robolectric.buildActivity(RecordingsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.recordings_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Tune - 1.mp4", ((TextView) row.findViewById(R.id.recording_file_name)).getText().toString());
        // The date comes from the file's last-modified time, shown in the "MMM dd, yyyy" form.
        assertEquals("Jan 02, 2024", ((TextView) row.findViewById(R.id.recording_date)).getText().toString());

        shadowOf(list).performItemClick(0);
        assertTrue(a.mediaPlayer.isPlaying());
        // A tap plays the file from the recording's own path.
        assertEquals(DataSource.toDataSource(rec.getPath()), shadowOf(a.mediaPlayer).getDataSource());
    }

    @Test
    public void leavingWhileRecordingReleasesTheRecorder() throws Exception {
        for (Class<? extends SongPlayerActivity> type : Arrays.asList(KaraokeRecordActivity.class, SongRecordActivity.class)) {
            Intent i = new Intent().putExtra("_id", playableSong()).putExtra("PLAYABLE_TYPE", "SONG");
            ActivityController<? extends SongPlayerActivity> c = Robolectric.buildActivity(type, i).setup();
            player = c.get();
            idle();
            File file = assertRecording(player);
            assertTrue(file.createNewFile());
            MediaRecorder recorder = AudioRecorder.recorder;

            // Back, then pause, stop and destroy, copies a user leaving mid-recording; afterwards
            // the recorder must be released, the field null and the partial file deleted.
            player.onBackPressed();
            c.pause().stop().destroy();
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
            assertNull(AudioRecorder.recorder);
            assertFalse(file.exists());
        }
    }
}
