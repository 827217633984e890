/*
 * Checks ad handling in the free version of the player. A banner and an interstitial load on
 * start, and the interstitial is gone once the song has played past its end. A completed song logs
 * one ad event. A blank ad unit id makes a load fail with a logged message. Destroying the
 * activity empties the banner.
 */
package com.galvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
import android.widget.TextView;

import app.util.StoragePaths;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KaraokeAdsTest extends PlayerTestBase {

    /** The player, asking for a blank ad unit id once blankAdUnit is set. */
    public static class BlankAdUnitPlayer extends KaraokePlayerActivity {
        boolean blankAdUnit;

        @Override
        public Resources getResources() {
            Resources r = super.getResources();
            // Until blankAdUnit is set, the stock Resources pass straight through. After that, a
            // wrapper returns a single space only for the interstitial unit string, and every
            // other lookup still resolves normally.
            return !blankAdUnit ? r : new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.after_karaoke_interstitial ? " " : super.getString(id);
                }
            };
        }
    }

    @Test
    public void bannerAndInterstitialShownOnceAfterTheSong() {
        SongPlayerActivity.fullVersion = false;
        audio(StoragePaths.downloadsDir + "/ad.mp3");
        Intent i = new Intent().putExtra("_id", song("T", "la", null, "ad.mp3")).putExtra("PLAYABLE_TYPE", "SONG");
        ActivityController<BlankAdUnitPlayer> c = Robolectric.buildActivity(BlankAdUnitPlayer.class, i).setup();
        BlankAdUnitPlayer a = c.get();
        // Keeping the activity in player lets the base class stop its playback after the test.
        player = a;
        idle();
        AdView banner = a.findViewById(R.id.adView);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        assertTrue(a.adLoaded);
        assertNotNull(a.adInterstitial);

        // Sixty-one seconds run past the 60 s length that audio registered for the file. By then
        // adInterstitial must be null.
        play(61000);
        assertNull(a.adInterstitial);
        a.onSongCompleted();
        idle();
        assertEquals(1, ShadowLog.getLogsForTag("Ad").size());

        a.blankAdUnit = true;
        a.showInterstitialAd();
        idle();
        assertEquals("Invalid ad unit ID.", ShadowLog.getLogsForTag("Ad FailedToLoad").get(0).msg);

        // The whole lifecycle is driven through to destroy, after which the banner must have no
        // child views.
        c.pause().resume().pause().stop().destroy();
        assertEquals(0, banner.getChildCount());
    }
}
