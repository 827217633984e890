/*
 * Tests HomeActivity's start, drawer, activity results and back handling, using helpers from
 * HomeTestBase. Most checks inspect the intent returned by started(), or the library fragment's
 * search box and song list. Drawer actions are fired through the navigation menu. Results from the
 * editor are fed back with receiveResult to show the list refreshing and the detail screen
 * opening.
 */
package com.galvato;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends HomeTestBase {

    @Test
    public void launcherOpensHomeWithTwoTabs() {
        MidiListActivity launcher = Robolectric.buildActivity(MidiListActivity.class).setup().get();
        // The launcher only forwards: it starts HomeActivity and finishes itself.
        started(launcher, HomeActivity.class);
        assertTrue(launcher.isFinishing());

        HomeActivity home = start(HomeActivity.class);
        assertNotNull(home.getSupportActionBar());
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        // The first tab's label has two spaces between its words.
        assertEquals("Songs  Offline", tabs.getTabAt(0).getText().toString());
        assertEquals("Library", tabs.getTabAt(1).getText().toString());
        View sync = home.findViewById(R.id.sync_fab);
        // The sync button shows only while the Library tab, index 1, is selected.
        assertEquals(View.GONE, sync.getVisibility());
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, sync.getVisibility());
        tabs.getTabAt(0).select();
        assertEquals(View.GONE, sync.getVisibility());
    }

    @Test
    public void drawerItemsStartTheirScreens() {
        HomeActivity home = start(HomeActivity.class);
        NavigationView nav = home.findViewById(R.id.nav_view);
        // The two arrays are matched by index, so each drawer item must sit at the same position
        // as the screen it opens.
        int[] items = {R.id.nav_add_song, R.id.nav_playlists, R.id.nav_recordings, R.id.nav_settings,
                R.id.nav_game, R.id.nav_downloads};
        Class<?>[] screens = {EditSongActivity.class, PlaylistsActivity.class, RecordingsActivity.class,
                SettingsActivity.class, MidiGameActivity.class, DownloadsActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            started(home, screens[i]);
        }

        // Request Song: a mail intent, or a message when no app takes it.
        shadowOf(home.getApplication()).checkActivities(true);
        nav.getMenu().performIdentifierAction(R.id.nav_request, 0);
        // With activity checking on, starting an intent that no app resolves throws, so the first
        // request ends in the error toast.
        assertEquals("Error occurred, sorry about that.", ShadowToast.getTextOfLatestToast());
        Intent mail = new Intent(Intent.ACTION_SENDTO).setDataAndNormalize(
                android.net.Uri.parse("mailto:requests@mail.example"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "Mail";
        // Registering a resolver for the same mailto intent lets the second request start
        // normally.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        nav.getMenu().performIdentifierAction(R.id.nav_request, 0);
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // Only the end of the subject is fixed; its start is not checked.
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" Song Request"));
        shadowOf(home.getApplication()).checkActivities(false);

        // About: the app info dialog, whose links open their pages.
        nav.getMenu().performIdentifierAction(R.id.nav_about, 0);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        // Each link keeps its page address in its tag, and a click opens that address.
        View link = about.findViewById(R.id.logo_ubergizmo);
        link.performClick();
        assertEquals(link.getTag(), shadowOf(home).getNextStartedActivity().getDataString());
        View partner = about.findViewById(R.id.wordGizmo);
        assertEquals(View.VISIBLE, partner.getVisibility());
        partner.performClick();
        assertEquals(partner.getTag(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void savedSongRefreshesListAndOpensDetail() {
        HomeActivity home = start(HomeActivity.class);
        home.addSong(null);
        Intent editor = started(home, EditSongActivity.class);
        int id = song("Zyx Added Song", "Someone");
        // The editor returns the id as a long; HomeActivity passes it on to the detail screen as
        // an int, as checked below.
        shadowOf(home).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("_id", (long) id));
        Intent detail = started(home, SongDetailActivity.class);
        assertEquals(id, detail.getIntExtra("_id", 0));
        assertEquals("SONG", detail.getStringExtra("PLAYABLE_TYPE"));
        // The new row can be found afterwards, showing that the library list reloaded after the
        // result.
        home.libraryFragment.searchBox.setText("Zyx Added");
        assertEquals(1, home.libraryFragment.songList.getAdapter().getCount());
    }

    @Test
    public void recreatedHomeClearsAndRefreshesTheShownFragments() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.recreate();
        idle();
        // After recreate, controller.get() returns the new activity, so the fragment and search
        // box reached from here belong to the recreated screen.
        HomeActivity home = controller.get();
        EditText search = home.libraryFragment.searchBox;
        search.setText("abc");
        home.clear(null);
        assertEquals("", search.getText().toString());

        home.addSong(null);
        int id = song("Zyx Added Song", "Someone");
        shadowOf(home).receiveResult(started(home, EditSongActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("_id", (long) id));
        assertEquals(id, started(home, SongDetailActivity.class).getIntExtra("_id", 0));
        search.setText("Zyx Added");
        assertEquals(1, home.libraryFragment.songList.getAdapter().getCount());
    }

    @Test
    public void menuKeyOpensDrawerAndBackUnwindsInOrder() {
        HomeActivity home = start(HomeActivity.class);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The activity consumes both the down and the up of the menu key.
        assertTrue(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertTrue(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Back: closes the drawer, then clears a search, then returns to the first tab, then leaves.
        EditText search = home.libraryFragment.searchBox;
        search.setText("abc");
        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Closing the drawer leaves the search text alone; only the next back press clears it.
        assertEquals("abc", search.getText().toString());
        home.onBackPressed();
        assertEquals("", search.getText().toString());
        home.viewPager.setCurrentItem(1);
        home.onBackPressed();
        // Going back from a later tab to the first does not finish the activity; only a back press
        // on the first tab, with nothing else to undo, does.
        assertEquals(0, home.viewPager.getCurrentItem());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
