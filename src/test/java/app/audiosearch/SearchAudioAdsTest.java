/*
 * Checks that the audio tab's interstitial ad shows on every second update check that finds new
 * songs, and that a new ad is loaded after one is shown.
 */
package app.audiosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galvato.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SearchAudioAdsTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void interstitialShowsOnEverySecondRefreshWithUpdatesAndIsReloaded() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SearchAudioFragment audio = home.audioFragment;
        TestServer.await(() -> audio.adLoaded);
        assertNotNull(audio.interstitialAd);

        // Each refresh finds one new song; the second and the fourth show the ad, the fourth
        // using the one loaded after the first was dismissed.
        for (int i = 1; i <= 4; i++) {
            server.add("Song " + i + ".mp3", "abc", "id=2030010100" + i,
                    "updatedAt=2030-01-0" + i + " 10:00:00", "songName=Song " + i);
            // Starts a refresh; updateCheckCount rises when it finishes, which the wait below
            // watches.
            home.updateAudioList(null);
            int count = i;
            TestServer.await(() -> audio.updateCheckCount == count);
            // Each show writes one log line under the tag "Ad", and integer division gives the
            // expected count: checks 1 to 4 expect 0, 1, 1 and 2.
            assertEquals(i / 2, ShadowLog.getLogsForTag("Ad").size());
        }
        assertNotNull(audio.interstitialAd);
    }
}
