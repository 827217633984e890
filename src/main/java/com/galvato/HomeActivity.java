/*
 * Runs the home screen: a tabbed swipe pager of two song list fragments, a navigation drawer and a
 * toolbar menu, and sends clicks from layouts and drawer items on to other activities. onCreate
 * sets up the toolbar, drawer and pager first, then picks up or creates the two fragments, which
 * the inner adapter hands to the pager when asked. currentFragment tracks the list that the back
 * key, clear and refresh act on. Refresh moves to the audio page, shows a progress bar and asks
 * that fragment to check for updates. Adding a song returns a result that refreshes the library
 * and opens the new song.
 */
package com.galvato;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import app.audiosearch.SearchAudioFragment;
import app.audiosearch.SongListFragment;

import app.data.PlayableType;
import app.data.Song;

import app.util.AppInfoDialog;
import app.util.NetworkUtils;
import app.util.StorageHelper;
import app.util.AppUtils;

import java.util.HashSet;
import java.util.Set;

public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SongSearchFragment.OnFragmentInteractionListener {
    /**
     * Static, so one set is shared by every instance and outlives a recreation of the activity
     * within the process.
     */
    public static final Set<Integer> selectedIds = new HashSet<>();
    public static String searchQuery;
    public SearchAudioFragment audioFragment;
    /**
     * Looked up only on the non-TV path of onCreate; page changes show it on page 1 and hide it on
     * page 0.
     */
    public FloatingActionButton syncFab;
    public SongSearchFragment libraryFragment;
    public SectionsPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public DrawerLayout drawerLayout;

    /**
     * Can be null until a page change, back press or refresh assigns it; getCurrentFragment works
     * it out again from the pager.
     */
    public SongListFragment currentFragment;
    /**
     * Null until initAudioProgressBar runs, so callers check it or initialise it first.
     */
    public ProgressBar audioProgressBar;

    public void hideAudioProgressBar() {
        if (audioProgressBar != null)
            audioProgressBar.setVisibility(View.GONE);
    }

    public final void tintNavigationView(NavigationView nv) {
        nv.setItemTextColor(ColorStateList.valueOf(Color.BLACK));
        nv.setItemIconTintList(ColorStateList.valueOf(Color.GRAY));
    }

    /**
     * Page 0 is the library and any other page is the audio list, matching SectionsPagerAdapter.getItem.
     */
    public final SongListFragment getCurrentFragment() {
        if (isTv())
            return libraryFragment;
        return ((viewPager.getCurrentItem() == 0) ? libraryFragment : audioFragment);
    }

    /**
     * Looks the view up lazily. onBackPressed reads the field directly, so there it stays null
     * until this getter or setupNavigationDrawer has run.
     */
    public DrawerLayout getDrawerLayout() {
        if (drawerLayout == null)
            drawerLayout = findViewById(R.id.drawer_layout);
        return drawerLayout;
    }

    /**
     * Sets SongPlayerActivity.fullVersion to false on each call and returns false, so the TV
     * branches in this class are skipped and the pager has two pages.
     */
    public boolean isTv() {
        SongPlayerActivity.fullVersion = false;
        return false;
    }

    public final void initAudioProgressBar() {
        audioProgressBar = findViewById(R.id.audioProgressBar);
        // mutate() gives this bar its own drawable copy, so the white filter does not tint other
        // bars built from the same resource.
        Drawable drawable = audioProgressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        audioProgressBar.setProgressDrawable(drawable);
        audioProgressBar.setVisibility(View.GONE);
    }

    /**
     * The toolbar must already be the support action bar; syncState makes the toggle icon match
     * the drawer's current open or closed state.
     */
    public final void setupNavigationDrawer(Toolbar toolbar) {
        if (isTv())
            return;
        drawerLayout = getDrawerLayout();

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );

        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        NavigationView nv = findViewById(R.id.nav_view);
        tintNavigationView(nv);
        nv.setNavigationItemSelectedListener(this);
    }

    /**
     * Needs mounted external storage. MIDI items go to KaraokeRecordActivity and all other types
     * to SongRecordActivity, with the type passed by its enum name.
     */
    public void startRecording(int id, PlayableType playableType) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            AppUtils.showLongToast(
                    "Cannot start recording. No SD card mounted.", this);
        } else {
            Intent i = new Intent(this, (playableType == PlayableType.MIDI) ? KaraokeRecordActivity.class : SongRecordActivity.class);
            i.putExtra("PLAYABLE_TYPE", playableType.name());
            i.putExtra("_id", id);
            startActivity(i);
        }
    }

    public void addSong(View view) {
        Intent i = new Intent(this, EditSongActivity.class);
        // The request code 10111 is matched in onActivityResult to refresh the library after the
        // edit.
        startActivityForResult(i, 10111);
    }

    public void clear(View view) {
        currentFragment = getCurrentFragment();
        if (currentFragment != null)
            currentFragment.clear(view);
    }

    /**
     * The drawer closes for every selection, including ids that match no branch.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == R.id.nav_add_song) {
            addSong(null);
        } else if (id == R.id.nav_playlists) {
            Intent i = new Intent(this, PlaylistsActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_recordings) {
            Intent i = new Intent(this, RecordingsActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_game) {
            Intent i = new Intent(this, MidiGameActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_request) {
            doSendSongRequest(null);
        } else if (id == R.id.nav_about) {
            AppInfoDialog.showAppInfo(this, isTv());
        } else if (id == R.id.nav_downloads) {
            Intent i = new Intent(this, DownloadsActivity.class);
            startActivity(i);
        }
        getDrawerLayout().closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * An ACTION_SENDTO with a mailto URI matches only mail apps. If none is installed,
     * startActivity throws ActivityNotFoundException, which is caught and shown as a toast.
     */
    public void doSendSongRequest(View v) {
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.song_request_prefix) + " Song Request");
        i.setDataAndNormalize(Uri.parse("mailto:requests@mail.example"));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppUtils.showLongToast("Error occurred, sorry about that.", this);
        }
    }

    /**
     * Falls back to opening the view's URL only when the partner app could not be launched.
     */
    public void linkedViewClicked(View v) {
        if (!AppUtils.launchPartnerApp(v, this))
            AppUtils.openTagUrl(v, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode,
                intent);

        // Only a successful add-song result is handled; cancelled edits leave the list as it is.
        if (requestCode == 10111
                && resultCode == RESULT_OK) {
            libraryFragment.refreshList();

            // The id comes as a long extra and is narrowed to int. When it is missing the default
            // 0 fails the check below, so no detail opens; an extra of 42L opens song 42.
            int songId = (int) intent.getLongExtra("_id", 0);

            if (songId > 0)
                libraryFragment.openDetail(songId, SongDetailActivity.class);
        }
    }

    /**
     * Checks run in order: close an open drawer; then, when this is the task root, clear a
     * non-empty search, else go back to page 0, else leave. A box holding only spaces trims to
     * empty, so on the audio page it moves to the library instead.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (isTaskRoot()) {
            currentFragment = getCurrentFragment();

            if (currentFragment != null
                    && currentFragment.getSearchBox() != null
                    && currentFragment.getSearchBox().getText().toString().trim().length() > 0) {
                currentFragment.clear(null);
            } else if (currentFragment != libraryFragment) {
                viewPager.setCurrentItem(0);
                currentFragment = libraryFragment;
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the first layout pass already has no
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Log.e("HomeActivity", "HomeActivity");
        setContentView(R.layout.activity_home);
        Log.d("isTV", String.valueOf(isTv()));

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Must come before setupNavigationDrawer, whose toggle attaches to this toolbar.
        setSupportActionBar(toolbar);

        setupNavigationDrawer(toolbar);

        // Create the adapter that will return a fragment for each tab.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Keeping as many offscreen pages as there are pages stops either fragment's view from
        // being destroyed while swiping.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int pageNumber) {
                // Page 1 is the audio list, as in SectionsPagerAdapter.getItem.
                boolean isAudioPage = (pageNumber == 1);

                if (isAudioPage) {
                    syncFab.setVisibility(View.VISIBLE);
                    // Slides the button up from 500 px below its place to its place over 500 ms.
                    ObjectAnimator.ofFloat(syncFab, "translationY", 500.f, 0.f).setDuration(500).start();
                    AppUtils.hideKeyboard(HomeActivity.this);

                    if (audioFragment != null) {
                        currentFragment = audioFragment;
                    }
                } else {
                    syncFab.setVisibility(View.GONE);

                    if (libraryFragment != null) {
                        currentFragment = libraryFragment;
                    }
                }
                // Any page change hides the bar, which also ends the guard in updateAudioList.
                audioProgressBar.setVisibility(View.GONE);
            }
        });

        // The adapter reads these fields only when it asks for a page, so they are assigned after
        // setAdapter. After a recreation the fragment manager has already restored the pager's
        // fragments under the adapter's tags, so those are taken and only missing ones are made.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0");
        // The cast relies on page 0 always holding a SongSearchFragment.
        libraryFragment = restored != null ? (SongSearchFragment) restored : new SongSearchFragment();
        libraryFragment.setHideActions(isTv());

        // The audio fragment, progress bar and file migrations are set up only when not on TV.
        if (!isTv()) {
            syncFab = findViewById(R.id.sync_fab);
            restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":1");
            audioFragment = restored != null ? (SearchAudioFragment) restored : new SearchAudioFragment();
            initAudioProgressBar();
            StorageHelper.migrateRecordings(this);
            Song.migrateLegacyFiles(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!isTv())
            getMenuInflater().inflate(R.menu.menu_home, menu);
        // Returning true lets the menu show; on TV it is simply empty.
        return true;
    }

    /**
     * The menu key opens the drawer if it is closed and is consumed even on TV.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!isTv()) {
                DrawerLayout drawerLayout = getDrawerLayout();
                if (!drawerLayout.isDrawerOpen(GravityCompat.START))
                    drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * For the menu key, any action other than down returns true without handling, so only the down
     * event reaches onKeyDown and the drawer opens once per press.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // AppCompat hands the menu key to the toolbar's action bar, which keeps it, so it is sent
        // to onKeyDown here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
            return event.getAction() != KeyEvent.ACTION_DOWN || onKeyDown(event.getKeyCode(), event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_refresh:
                if (isTv())
                    return true;
                try {
                    // Without a network the action is consumed after a toast and no update starts.
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        AppUtils.showLongToast(getString(R.string.check_internet_connection), this);
                        return true;
                    }

                    SongListFragment fragment = audioFragment;

                    // A null currentFragment also differs from the audio fragment, so the pager
                    // still moves to page 1 before updating.
                    if (currentFragment != fragment) {
                        viewPager.setCurrentItem(1);
                        currentFragment = fragment;
                    }
                    updateAudioList(null);

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads two sibling text views of the clicked view. The id text must parse as an int and the
     * type text must be an exact PlayableType constant name; otherwise parsing throws. For "7" and
     * "MIDI" it calls startRecording(7, MIDI), which opens KaraokeRecordActivity.
     */
    public void recordClicked(View v) {
        TextView idView = ((View) v.getParent())
                .findViewById(R.id.item_midiId);

        TextView typeView = ((View) v.getParent())
                .findViewById(R.id.item_type);

        startRecording(Integer.parseInt(idView.getText().toString()), PlayableType.valueOf(typeView.getText().toString()));
    }

    public void updateAudioList(View v) {
        if (audioProgressBar == null)
            initAudioProgressBar();

        // A visible bar marks an update in progress, so repeated taps start nothing until the bar
        // is hidden by hideAudioProgressBar or a page change.
        if (audioProgressBar.getVisibility() == View.VISIBLE)
            return;

        audioProgressBar.setVisibility(View.VISIBLE);
        audioFragment.checkRecentUpdates();
    }

    /**
     * FragmentPagerAdapter tags each fragment "android:switcher:" plus container id and position,
     * the tags onCreate searches; getItem is called only for positions the fragment manager does
     * not already hold.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return isTv() ? 1 : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (isTv())
                return "Songs  Offline";

            switch (position) {
                case 0:
                    return "Songs  Offline";
                case 1:
                    return "Library";
            }
            // Positions outside 0 and 1 get no title.
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            if (isTv()) {
                return libraryFragment;
            } else {
                if (position == 0) {
                    return libraryFragment;
                } else {
                    return audioFragment;
                }
            }
        }
    }
}
