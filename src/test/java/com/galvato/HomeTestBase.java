/*
 * Gives the home screen tests a common base: each test begins with a fresh database and cleared
 * static state, builds activities through Robolectric, and drains the main looper so that posted
 * work has run before assertions read views. The helpers insert songs, check which screen was
 * launched next, and render list rows as text for comparison.
 */
package com.galvato;

import app.util.AppDatabaseTest;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import app.audiosearch.SongListFragment;
import app.data.Song;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the home screen tests: a fresh database, starting, waiting and reading rows. */
abstract class HomeTestBase {
    SQLiteDatabase db;

    /**
     * Static fields outlive a single test in the same JVM. They are reset before the database is
     * replaced, so a midiIds value or click time left by an earlier test cannot leak in.
     */
    @Before
    public void freshState() {
        SongSearchFragment.midiIds = null;
        SongListFragment.lastClickTime = 0;
        db = AppDatabaseTest.fresh();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets an animated drawer move settle. */
    static void settle(View drawer) {
        // Sixty steps of 16 ms advance the clock by 960 ms. Calling computeScroll after each step
        // moves the drawer's scroller as it would move frame by frame.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    int song(String title, String artist) {
        Song song = new Song();
        song.setSongName(title);
        song.setArtist(artist);
        song.setFileName(title + ".mp3");
        // The row id from save is cast to int because the tests compare ids and pass them as int
        // values.
        return (int) song.save(db);
    }

    /** Asserts that the activity started the given screen and returns the Intent. */
    static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The list's rows as "title / artist" with " KARAOKE" when the tag shows. */
    static String row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row, so the text shows the current
        // data rather than a recycled view.
        View view = list.getAdapter().getView(position, null, list);
        TextView tag = view.findViewById(R.id.karaoke_tag);
        return ((TextView) view.findViewById(R.id.item_song_name)).getText() + " / "
                + ((TextView) view.findViewById(R.id.item_artist)).getText()
                + (tag.getVisibility() == View.VISIBLE ? " " + tag.getText() : "");
    }
}
