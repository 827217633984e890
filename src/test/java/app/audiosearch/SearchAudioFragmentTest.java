/*
 * Drives HomeActivity's audio tab against a local TestServer and a fresh catalogue database:
 * refreshing the update list, searching the catalogue, and turning a tapped entry into a
 * downloaded, saved song. The helpers type queries, read the visible rows with their tags, tap
 * rows and wait for dialogs or toasts, because searches, refreshes and downloads finish in the
 * background. Catalogue rows go to the external database; songs and the latest update live in the
 * app database.
 */
package app.audiosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galvato.HomeActivity;
import com.galvato.R;
import com.galvato.SongDetailActivity;

import app.data.Audio;
import app.data.Settings;
import app.data.Song;
import app.util.AppDatabase;
import app.util.FileUtils;
import app.util.SongDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SearchAudioFragmentTest {
    @Rule
    public TestServer server = new TestServer();
    HomeActivity home;
    SearchAudioFragment audio;

    @Before
    public void setUp() throws Exception {
        // Clears the cached database handles, so each test opens a fresh catalogue and app
        // database instead of reusing the last test's.
        AppDatabase.database = AppDatabase.externalDatabase = SongDatabase.sharedDatabase = null;
        AppDatabase.instance = AppDatabase.externalInstance = null;
        // Opened here first, so the screen's background search and the rows added below never
        // copy the catalogue at the same time.
        AppDatabase.getExternalDatabase(RuntimeEnvironment.getApplication());
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        audio = home.audioFragment;
        // Waits until the tab has set up its list, so tests never touch a half-built screen.
        TestServer.await(() -> audio.songList != null);
    }

    /** Adds a catalogue row whose label and file name are both the given name. */
    void addRow(String id, String name, String updatedAt, String guide, String lyrics, String hash) {
        Audio a = new Audio();
        a.id = id;
        a.name = a.fileName = name;
        a.updatedAt = updatedAt;
        a.guide = guide;
        a.lyrics = lyrics;
        a.hash = hash;
        // Saved straight into the catalogue database, not through the server, so a test controls
        // the row's date, tags and hash.
        a.save(AppDatabase.getExternalDatabase(home));
    }

    /** Types into the audio tab's box and returns its rows as "name tag" (tag only when shown). */
    List<String> search(String query) throws Exception {
        audio.searchBox.setText(query);
        TestServer.await(() -> audio.searchingLabel.getVisibility() == View.GONE);
        return rows();
    }

    List<String> rows() {
        ListAdapter adapter = audio.songList.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, audio.songList);
            TextView tag = row.findViewById(R.id.tag);
            rows.add(((TextView) row.findViewById(R.id.item_song_name)).getText()
                    + (tag.getVisibility() == View.VISIBLE ? " " + tag.getText() : ""));
        }
        return rows;
    }

    void tap(int position) {
        // Zeroed so the previous tap's time cannot affect this one.
        SongListFragment.lastClickTime = 0;
        audio.songList.performItemClick(null, position, 0);
    }

    AlertDialog awaitDialog(String title) throws Exception {
        // Matches on the title as well, so a dialog with another title that is still the latest is
        // not taken for this one.
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static final String DOWNLOAD_ERROR = "Error encountered while downloading audio. Please try again later.";

    /** Waits for the toast; the refresh's progress bar must have ended with it. */
    void assertToast(String text) throws Exception {
        TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.audioProgressBar.getVisibility());
    }

    @Test
    public void refreshListsSavesAndRemembersNewerEntries() throws Exception {
        // Stores a latest update at the end of 2029, the point from which the first refresh asks
        // for changes.
        Settings.setLatestUpdate("2029-12-31 23:59:59", AppDatabase.getDatabase(home));
        server.add("Old.mp3", "old", "id=20290101001", "updatedAt=2029-01-01 10:00:00", "songName=Old");
        server.add("New One.mp3", "one", "id=20300101001", "updatedAt=2030-01-01 10:00:00", "songName=New One", "artist=Ann");
        server.add("New Two.mp3", "two", "id=20300101002", "updatedAt=2030-02-01 10:00:00", "songName=New Two");
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        AlertDialog dialog = awaitDialog("Recent Updates");
        // Only the two 2030 entries are listed, in this order, each after a check mark and between
        // blank lines; " - " and the artist are added only when an artist is present.
        assertEquals("\n\u2713 New One - Ann\n\n\u2713 New Two\n", shadowOf(dialog).getMessage().toString());
        assertEquals("New Two.mp3", Audio.findById("20300101002", AppDatabase.getExternalDatabase(home)).getName());
        assertNull(Audio.findById("20290101001", AppDatabase.getExternalDatabase(home)));
        // The stored latest update advances to the newest listed date, 2030-02-01 10:00:00.
        assertEquals("2030-02-01 10:00:00", Settings.getLatestUpdate(AppDatabase.getDatabase(home)));
        assertEquals(View.GONE, home.audioProgressBar.getVisibility());

        home.findViewById(R.id.sync_fab).performClick();
        // A second refresh from that date finds nothing newer and reports the list as current.
        assertToast("Your audio list is up-to-date.");
        // The stored latest update is sent as from, its space encoded.
        assertEquals(Arrays.asList("/audio/list.php?from=2029-12-31%2023:59:59", "/audio/list.php?from=2030-02-01%2010:00:00"),
                server.server.requests);
    }

    @Test
    public void refreshReportsOfflineAndServerErrors() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the refresh must stop at the offline toast before any request is
        // sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        home.findViewById(R.id.sync_fab).performClick();
        assertToast(home.getString(R.string.audio_refresh_check_internet_connection));
        assertTrue(server.server.requests.isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Files.delete removes only an empty folder, so this relies on nothing having been added
        // to the server in this test; with the folder gone, the list request fails.
        Files.delete(server.folder.toPath());
        home.findViewById(R.id.sync_fab).performClick();
        assertToast("Error encountered while retrieving updates. Please try again later.");
    }

    @Test
    public void searchListsMatchesNewestFirstWithTheirTags() throws Exception {
        addRow("1", "zq Alpha", "2030-01-01 00:00:00", "alpha.mid", null, null);
        addRow("2", "zq beta", "2030-01-01 00:00:00", null, "la la", null);
        addRow("3", "zq Gamma", "2031-01-01 00:00:00", "g.mid", "la", null);
        addRow("4", "zq sexy", "2029-01-01 00:00:00", null, null, null);
        addRow("5", "zq sex", "2032-01-01 00:00:00", null, null, null);
        addRow("6", "other", "2033-01-01 00:00:00", null, null, null);
        // Gamma (2031) leads, Alpha and beta share 2030 with Alpha first, then sexy (2029). A
        // guide file gives KARAOKE even when lyrics are present, lyrics alone give LYRICS, and
        // neither gives no tag; "zq sex" is left out although it is newest, and "other" does not
        // match.
        assertEquals(Arrays.asList("zq Gamma KARAOKE", "zq Alpha KARAOKE", "zq beta LYRICS", "zq sexy"), search("zq"));
    }

    @Test
    public void searchCancelledMidQueryLeavesTheNewerResults() throws Exception {
        addRow("1", "zq old", "2030-01-01 00:00:00", null, null, null);
        addRow("2", "zq new", "2030-01-01 00:00:00", null, null, null);
        List<Runnable> queued = new ArrayList<>();
        // Background tasks are queued here instead of run, so the test decides when, and on which
        // thread, each search works.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        SQLiteDatabase db = AppDatabase.getExternalDatabase(home);
        db.beginTransaction(); // holds the older search inside its query
        audio.searchBox.setText("zq old");
        SearchAudioFragment.SearchTask older = SearchAudioFragment.searchTask;
        // Runs the older search's background work on its own thread, where it blocks on the open
        // transaction.
        Thread late = new Thread(queued.get(queued.size() - 1));
        late.start();
        TestServer.await(() -> late.getState() == Thread.State.WAITING || late.getState() == Thread.State.TIMED_WAITING);
        audio.searchBox.setText("zq new");
        // The newer search runs on this thread, which owns the transaction, so it finishes while
        // the older one is still blocked.
        queued.get(queued.size() - 1).run();
        db.endTransaction();
        late.join();
        TestServer.await(() -> audio.searchingLabel.getVisibility() == View.GONE);
        assertEquals(Arrays.asList("zq new"), rows());
        // The late older result is not shown, and its cursor is closed rather than left open.
        assertTrue(older.result.isClosed());
    }

    @Test
    public void tapDownloadsCheckedFileSavesSongAndOpensIt() throws Exception {
        server.add("Tune.mp3", "tune", "id=20300101005", "updatedAt=2030-01-05 00:00:00", "songName=Tune");
        // The local row is dated before the server's entry for the same id; the tap must still
        // download and save the file.
        addRow("20300101005", "Tune.mp3", "2030-01-01 00:00:00", null, null, "stale");
        search("Tune.mp3");
        tap(0);
        AlertDialog dialog = awaitDialog("Download finished");
        File downloaded = FileUtils.getDownloadFile("Tune.mp3", home);
        assertEquals("tune", new String(Files.readAllBytes(downloaded.toPath())));
        // The download also creates a song in the app database, found by file name; its id is what
        // the player must be opened with.
        long songId = Song.findByName("Tune.mp3", AppDatabase.getDatabase(home)).getId();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog opens the song's detail screen with that id.
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(SongDetailActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(songId, play.getIntExtra("_id", 0));

        int requests = server.server.requests.size();
        tap(0);
        assertEquals(songId, shadowOf(home).getNextStartedActivity().getIntExtra("_id", 0));
        // A second tap on a downloaded song opens it straight away, with no new server request.
        assertEquals(requests, server.server.requests.size());
    }

    @Test
    public void fileFailingTheHashCheckIsDeletedAndNotSaved() throws Exception {
        server.add("Bad.mp3", "bad");
        addRow("20300101006", "Bad.mp3", "2030-01-01 00:00:00", null, null, "0123456789abcdef0123456789abcdef");
        search("Bad.mp3");
        tap(0);
        assertToast(DOWNLOAD_ERROR);
        // The file was fetched, so the failure comes after the download, from the check.
        assertTrue(server.server.requests.contains("/audio/new/Bad.mp3"));
        assertFalse(FileUtils.getDownloadFile("Bad.mp3", home).exists());
        assertFalse(home.getFileStreamPath("Bad.mp3").exists());
        // A failed check leaves no file in downloads or app storage, and no song.
        assertNull(Song.findByName("Bad.mp3", AppDatabase.getDatabase(home)));
    }

    @Test
    public void failedDownloadsAreReportedAsErrors() throws Exception {
        addRow("20300101007", "Gone.mp3", "2030-01-01 00:00:00", null, null, null); // not on the server
        search("Gone.mp3");
        tap(0);
        // A request for a file the server lacks ends in the same error toast.
        assertToast(DOWNLOAD_ERROR);

        // A short id's file is checked and copied, but gives no song to play.
        ShadowToast.reset();
        server.add("Short.mp3", "short", "id=7", "updatedAt=2030-01-07 00:00:00", "songName=Short");
        addRow("7", "Short.mp3", "2030-01-01 00:00:00", null, null, null);
        search("Short.mp3");
        tap(0);
        assertToast(DOWNLOAD_ERROR);
        assertTrue(server.server.requests.contains("/audio/download2.php?file=Short.mp3"));
    }
}
