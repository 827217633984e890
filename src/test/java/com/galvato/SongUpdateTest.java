/*
 * Tests the song update flow against a local TestServer. SongDetailActivity compares the song's
 * catalogue entry with the server's copy, offers an update in a snackbar, downloads it with
 * SongDownloadTask, and reports success in a "Download finished" dialog whose button reopens the
 * screen. The second test runs the task directly for a file the server lacks and for a hash
 * mismatch, and expects a toast, no dialog and the old file kept. Downloads run on background
 * threads, so TestServer.await polls until the snackbar, dialog or toast appears.
 */
package com.galvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import app.data.Audio;
import app.data.Song;
import app.util.AppDatabase;
import app.util.FileUtils;
import app.util.SongDatabase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SongUpdateTest extends PlayerTestBase {
    /**
     * The rule serves the files added with server.add for the length of each test.
     */
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void newerCatalogueEntryIsOfferedDownloadedAndPlayed() throws Exception {
        // The static database handles are cleared so that none left by an earlier test is reused.
        AppDatabase.externalDatabase = SongDatabase.sharedDatabase = null;
        AppDatabase.externalInstance = null;
        Context app = RuntimeEnvironment.getApplication();
        File file = FileUtils.getDownloadFile("Tune.mp3", app);
        Files.write(file.toPath(), "old tune".getBytes());
        // The server's updatedAt is later than the one stored in the entry below, which is the
        // difference the offer depends on.
        server.add("Tune.mp3", "new tune", "id=20300101007", "updatedAt=2030-03-01 00:00:00");
        Audio entry = new Audio();
        entry.id = "20300101007";
        entry.name = entry.fileName = "Tune.mp3";
        entry.updatedAt = "2030-02-01 00:00:00";
        entry.hash = "stale";
        entry.save(SongDatabase.getDatabase(app));
        ContentValues v = new ContentValues();
        v.put("title", "Tune");
        v.put("fileName", audio(file.getPath()));
        v.put("duration", "1:00");
        v.put("audio_id", entry.id);
        // The song row links to the entry through audio_id and points at the old local file.
        v.put("updated_at", "2025-01-01 00:00:00");
        int id = (int) db.insert("songs", null, v);

        SongDetailActivity detail = open(SongDetailActivity.class, id, "SONG");
        TestServer.await(() -> detail.findViewById(R.id.snackbar_text) != null);
        assertEquals("Song update is available", ((TextView) detail.findViewById(R.id.snackbar_text)).getText().toString());
        detail.findViewById(R.id.snackbar_action).performClick();
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Download finished".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // The download overwrote the same file in place, and the song still points at its absolute
        // path.
        assertEquals("new tune", new String(Files.readAllBytes(file.toPath())));
        assertEquals(file.getAbsolutePath(), Song.findById(id, db).getFileName());

        // Confirming the dialog restarts SongDetailActivity with the same _id and finishes the
        // current screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent restart = shadowOf(detail).getNextStartedActivity();
        assertEquals(SongDetailActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(id, restart.getIntExtra("_id", 0));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void failedOrRejectedDownloadIsNotReportedAsFinished() throws Exception {
        File file = FileUtils.getDownloadFile("Tune.mp3", RuntimeEnvironment.getApplication());
        Files.write(file.toPath(), "old tune".getBytes());
        server.add("Tune.mp3", "new tune");
        SongDetailActivity detail = open(SongDetailActivity.class, song("Tune", "", null, audio(file.getPath())), "SONG");
        // A file the server lacks, then a file whose hash is not the expected one.
        for (String name : new String[]{"Gone.mp3", "Tune.mp3"}) {
            Audio update = new Audio();
            update.name = name;
            update.hash = "stale";
            ShadowToast.reset();
            // Each case runs the task directly on the thread pool executor, with toasts reset
            // first so that await only sees this run's outcome.
            detail.new SongDownloadTask(update, new ProgressDialog(detail)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            TestServer.await(() -> ShadowToast.getLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("Error encountered while retrieving updates. Please try again later.", ShadowToast.getTextOfLatestToast());
        }
        // Neither failed attempt touched the existing file.
        assertEquals("old tune", new String(Files.readAllBytes(file.toPath())));
    }
}
