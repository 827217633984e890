package app.util;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;

import com.galvato.RecordingsActivity;
import com.galvato.SongPlayerActivity;

import java.io.File;

/**
 * Records microphone audio into the recordings folder while a song
 * is playing.
 */

public class AudioRecorder {

    /**
     * Static, so every instance shares one recorder. Null means nothing is being recorded.
     */
    public static MediaRecorder recorder = null;

    public final SongPlayerActivity activity;
    public String outputPath;

    public AudioRecorder(SongPlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Releases the recorder and deletes the partial file. Any exception, including one from a null
     * recorder, is shown as a toast.
     */
    public void discardRecording() {
        try {
            // Stop audio recording
            recorder.release();
            recorder = null;
            File file = new File(outputPath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            AppUtils.showLongToast(e.getMessage() + ":" + e, activity);
        }
    }

    public void startRecording() {
        try {
            String sdDirectoryPath;
            String state = Environment.getExternalStorageState();
            boolean cardDetected = state.equals(Environment.MEDIA_MOUNTED);
            if (!cardDetected) {
                AppUtils.showLongToast("Recording aborted. No SD card detected.", activity);
                return;
            }

            sdDirectoryPath = RecordingsActivity.getRecordingsDir().getAbsolutePath();

            // start recording 
            recorder = new MediaRecorder();

            // MediaRecorder needs this order: source, output format, encoder and its settings,
            // output file, prepare, start. Here it records 44.1 kHz AAC at 96 kbps.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(96000);
            // Produces, for example, "<dir>/Title - 123456789.mp4"; the millisecond timestamp
            // keeps repeated takes of one song apart. A separator in the title becomes "_".
            outputPath = StringUtils.join(sdDirectoryPath, File.separator, String.valueOf(activity.getSongTitle()).replace(File.separatorChar, '_'), " - ", System.currentTimeMillis(), ".mp4");
            recorder.setOutputFile(outputPath);
            try {
                // A failed prepare is only shown as a toast. The start call that follows then
                // throws, and the outer catch reports it and releases the recorder.
                recorder.prepare();
            } catch (Exception e) {
                AppUtils.showLongToast("Error preparing recorder: " + e.getMessage(), activity);
            }
            recorder.start();

        } catch (Exception e) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            AppUtils.showLongToast(e.getMessage() + ":" + e, activity);
        }
    }

    /**
     * Stops and releases the recorder before opening the recordings screen so the file is
     * finalized. Then it stops playback and closes the player.
     */
    public void stopRecording() {
        if (recorder == null) {
            throw new IllegalStateException("No recording to stop");
        }
        try {
            recorder.stop();
        } finally {
            recorder.release();
            recorder = null;
        }

        AppUtils.showLongToast("Saving audio...", activity);
        // start Recordings Activity
        Intent intent = new Intent(activity, RecordingsActivity.class);
        activity.startActivity(intent);

        activity.stopPlayback();
        activity.finish();
    }

}
