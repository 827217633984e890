/*
 * Plays a song like SongDetailActivity while recording the user. Record mode makes onCreate ask
 * for permission, and setupWindow swaps in the recording layout. Once the playable is ready, a new
 * AudioRecorder starts recording in place of the update check. The stop and cancel handlers end
 * the take, and onDestroy discards an unfinished one.
 */
package com.galvato;

import android.util.Log;
import android.view.View;

import app.util.AudioRecorder;
import app.util.AppUtils;

public class SongRecordActivity extends SongDetailActivity {

    public AudioRecorder recorder;

    public SongRecordActivity()
    {
        // Gives stop and cancel a recorder before playback is ready; onPlayableReady replaces it
        // with the instance that records.
        this.recorder = new AudioRecorder(this);
    }

    @Override
    public void setupWindow() {
        setContentView(R.layout.playable_record);
        Log.d("Player", "SongRecordActivity");

        AppUtils.showLongToast("Recording started...", this);
    }

    public void cancel(View view) {
        this.recorder.discardRecording();
        this.onBackPressed();
    }

    /**
     * An IllegalStateException from stopRecording is treated as nothing recorded; any failure
     * shows a message and leaves the screen.
     */
    public void stop(View view) {
        try {
            this.recorder.stopRecording();
        } catch (IllegalStateException e) {
            AppUtils.showLongToast("No audio to save...", this);
            this.onBackPressed();
        } catch (Exception e) {
            AppUtils.showLongToast(e.getMessage(), this);
            this.onBackPressed();
        }
    }

    /**
     * Leaving with Back, or any other destroy while still recording, releases the recorder and
     * drops the unfinished file, as cancel does.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static AudioRecorder.recorder, not this instance's field, decides whether anything
        // is still open.
        if (AudioRecorder.recorder != null) {
            this.recorder.discardRecording();
        }
    }

    @Override
    public boolean isRecordMode() {
        return true;
    }

    @Override
    public void onPlayableReady() {
        this.recorder = new AudioRecorder(this);
        this.recorder.startRecording();
    }
}
