/*
 * Base for the player tests. Each test gets a fresh database and reset static player flags.
 * Helpers insert songs and midis directly, register playable audio with Robolectric's media
 * shadow, open a player activity and step the main looper's clock. The opened activity is kept in
 * player so that the After method can stop its playback.
 */
package com.galvato;

import app.util.AppDatabaseTest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;


import app.util.AudioRecorder;
import app.util.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the player tests: data, audio the test host can play, and waiting. */
abstract class PlayerTestBase {
    SQLiteDatabase db;
    SongPlayerActivity player;

    @Before
    public void data() {
        db = AppDatabaseTest.fresh();
        // These statics carry over between tests, so the guide toggle, reload request, selection
        // and recorder are cleared here.
        SongPlayerActivity.karaokeGuideEnabled = true;
        SongDetailActivity.reloadRequested = false;
        HomeActivity.selectedIds.clear();
        AudioRecorder.recorder = null;
        new File(StoragePaths.downloadsDir).mkdirs();
    }

    @After
    public void stopPlayer() {
        // Clearing the player also ends the player's progress thread.
        if (player != null) player.stopPlayback();
    }

    int song(String title, String lyrics, String guide, String fileName) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("artist", "Artist");
        v.put("lyrics", lyrics);
        v.put("guide", guide);
        v.put("fileName", fileName);
        v.put("duration", "1:00");
        // The insert returns the new row id, or -1 on failure, and the cast keeps that value.
        return (int) db.insert("songs", null, v);
    }

    int midi(int id, String lyrics) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("title", "Midi");
        v.put("artist", "Artist");
        v.put("lyrics", lyrics);
        v.put("fileName", "tune");
        v.put("album", "Album");
        v.put("duration", "1:00");
        // CONFLICT_REPLACE overwrites a row whose _id already exists instead of failing.
        db.insertWithOnConflict("midis", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        return id;
    }

    /** Makes the path playable on the test host, 60 s long. */
    static String audio(String path) {
        // MediaInfo(60000, 0) gives the source a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return path;
    }

    @SuppressWarnings("unchecked")
    <T extends SongPlayerActivity> T open(Class<T> type, int id, String playableType) {
        Intent i = new Intent().putExtra("_id", id).putExtra("PLAYABLE_TYPE", playableType);
        // setup runs the activity through create, start and resume to visible, and idle then runs
        // the work posted during those steps.
        player = Robolectric.buildActivity(type, i).setup().get();
        idle();
        return (T) player;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the audio play on for the given time. */
    static void play(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the players' background tasks to report to the main thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 tries of 20 ms give background threads about five seconds of real time. Each
        // sleep is followed by idling, so results posted to the main thread are delivered. The
        // final assert fails the test if the condition never holds.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void menu(Activity activity, int itemId) {
        // Resetting lastMenuClickTime stops an earlier click's time from affecting this one.
        SongPlayerActivity.lastMenuClickTime = 0;
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static List<String> lines(Activity activity) {
        LinearLayout container = activity.findViewById(R.id.detail_container);
        List<String> lines = new ArrayList<>();
        // The container's last child is left out.
        for (int i = 0; i < container.getChildCount() - 1; i++) {
            lines.add(((TextView) container.getChildAt(i)).getText().toString());
        }
        return lines;
    }
}
