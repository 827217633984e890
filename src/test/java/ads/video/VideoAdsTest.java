/*
 * Covers how the video controller passes lifecycle callbacks set before or after a controller is
 * attached, the video options read from a builder, the ad size helpers' fixed, flexible, fluid and
 * auto-height checks, and the additional video CSI feature constants.
 */
package ads.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.i00;
import com.google.android.gms.internal.ads.j00;

import feature.FeatureDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {

    @Test
    public void controllerGetsCallbacksSetBeforeOrAfterItIsAttached() {
        final List<String> events = new ArrayList<>();
        VideoController.LifecycleCallbacks callbacks = new VideoController.LifecycleCallbacks() {
            @Override
            public void onVideoPlay() {
                events.add("play");
            }
        };
        List<i00> received = new ArrayList<>();
        VideoController video = new VideoController();
        video.setVideoLifecycleCallbacks(callbacks);
        // received collects every value the controller is given; attaching after the callbacks
        // were set must at once hand over an object whose onVideoPlay reaches them.
        video.setController(received::add);
        received.get(0).onVideoPlay();
        assertEquals(Arrays.asList("play"), events);

        // Clearing the callbacks passes null to the already attached controller as a second value.
        video.setVideoLifecycleCallbacks(null);
        assertEquals(2, received.size());
        assertNull(received.get(1));

        // A failing controller is logged, not thrown.
        video.setController(c -> { throw new RemoteException("gone"); });
        video.setVideoLifecycleCallbacks(callbacks);
    }

    @Test
    public void optionsSizesAndCsiFeature() {
        j00 builder = new j00();
        builder.c = true;
        builder.d = false;
        builder.e = true;
        // The options read the builder when made, and each getter must report its flag as set
        // above.
        VideoOptions options = new VideoOptions(builder);
        assertTrue(options.getCustomControlsRequested());
        assertFalse(options.getStartMuted());
        assertTrue(options.getClickToExpandRequested());

        AdDimensions banner = AdSizesKt.createNamed(320, 50, "BANNER");
        assertEquals(320, AdSizesKt.getWidth(banner));
        assertEquals(50, AdSizesKt.getHeight(banner));
        // A plain named size of 320 by 50 is none of flexible, fluid or auto-height.
        assertFalse(AdSizesKt.isFlexible(banner) || AdSizesKt.isFluid(banner) || AdSizesKt.isAutoHeight(banner));
        // Fixing only the width, or only the height, must make a size flexible.
        assertTrue(AdSizesKt.isFlexible(AdSizesKt.createFixedWidth(300, 250)));
        assertTrue(AdSizesKt.isFlexible(AdSizesKt.createFixedHeight(300, 250)));
        assertTrue(AdSizesKt.isFluid(AdSizesKt.createNamed(-3, -4, "FLUID")));
        assertTrue(AdSizesKt.isAutoHeight(AdSizesKt.createNamed(-1, -2, "SMART")));

        assertEquals(new FeatureDescriptor("additional_video_csi", 1L), CsiConstants.additionalCsiParam);
        assertArrayEquals(new FeatureDescriptor[] {CsiConstants.additionalCsiParam}, CsiConstants.additionalCsiParams);
        // The array must hold the very same instance as the single constant, not an equal copy.
        assertSame(CsiConstants.additionalCsiParam, CsiConstants.additionalCsiParams[0]);
    }
}
