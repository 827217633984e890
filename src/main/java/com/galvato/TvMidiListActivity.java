/*
 * Home screen for TV: reuses HomeActivity, swaps in the TV layout and toolbar, and adds a
 * SongSearchFragment with its actions hidden. isTv also sets SongPlayerActivity.fullVersion on
 * each call, so the flag is on as soon as anything asks whether this is TV.
 */
package com.galvato;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;

public class TvMidiListActivity extends HomeActivity {

    @Override
    public boolean isTv() {
        // A side effect of the query: every call turns on full-version mode.
        SongPlayerActivity.fullVersion = true;
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Any navigation item closes the drawer
        this.getDrawerLayout().closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_home_tv);
        Log.d("isTV", String.valueOf(this.isTv()));

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        this.libraryFragment = new SongSearchFragment();
        this.libraryFragment.setHideActions(this.isTv());
        this.getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.home_contents, this.libraryFragment)
                .commit();
    }
}
