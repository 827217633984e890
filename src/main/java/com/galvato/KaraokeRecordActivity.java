/*
 * Records audio while a song plays, reusing the karaoke player's whole start-up. loadAdOnStart is
 * replaced so the recorder starts where the player would load an ad, and setupLayout swaps in the
 * recording layout. The cancel and stop handlers take a View, matching layout click callbacks.
 * onDestroy discards a recording still in progress.
 */
package com.galvato;

import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import app.util.AudioRecorder;
import app.util.AppUtils;

public class KaraokeRecordActivity extends KaraokePlayerActivity {

	/**
	 * Null until loadAdOnStart runs.
	 */
	public AudioRecorder recorder;

	@Override
	public boolean isRecordMode() {
		return true;
	}

	@Override
	public void setupLayout() {

		Log.d("Player", "KaraokeRecordActivity");

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.playable_record);
	}

	@Override
	public void loadAdOnStart() {

		recorder = new AudioRecorder(this);
		recorder.startRecording();
		
		AppUtils.showLongToast("Recording started...", this);
	}

	/**
	 * Leaving with Back, or any other destroy while still recording, releases the recorder and
	 * drops the unfinished file, as cancel does.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();

		if (recorder != null && AudioRecorder.recorder != null)
			recorder.discardRecording();
	}

	public void cancel(View v) {
		recorder.discardRecording();
		onBackPressed();
	}

	/**
	 * A successful stop stays on screen. IllegalStateException keeps the default message, while
	 * any other failure shows its own message, and both failures then leave.
	 */
	public void stop(View v) {

		String errorMsg = "No audio to save...";
		
		try {
			recorder.stopRecording();
			return;
		} catch (IllegalStateException e) {
			// no recording to stop
		} catch (Exception e){
			errorMsg = e.getMessage();
		}
		
		AppUtils.showLongToast(errorMsg, this);
		onBackPressed();
	}
}
