package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.accessibility.CaptioningManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsInternalTest {

    @Test
    public void builderTakesCaptioningSettingsAndViewport() {
        Context context = RuntimeEnvironment.getApplication();
        CaptioningManager captioning = context.getSystemService(CaptioningManager.class);
        oo0 builder = new oo0();
        // Only the locale is set and captioning is still disabled. So d is expected to leave h at
        // 0 and g empty: the locale alone is not picked up.
        shadowOf(captioning).setLocale(Locale.GERMAN);
        builder.d(context);
        assertEquals(0, builder.h);
        assertTrue(builder.g.isEmpty());

        shadowOf(captioning).setEnabled(true);
        // Chaining d and e checks that both return the same builder instance rather than a new
        // one.
        assertSame(builder, builder.d(context).e(640, 360, false));
        assertEquals(1088, builder.h);
        assertEquals(Arrays.asList("de"), builder.g);
        assertEquals(640, builder.a);
        assertEquals(360, builder.b);
        assertFalse(builder.c);

        // The copy made through rr0 is expected to hold the very same g list object (assertSame),
        // not an equal one. A change to that list through either builder shows in both. The values
        // a and h are carried over as well.
        oo0 copy = new oo0(new rr0(builder));
        assertSame(builder.g, copy.g);
        assertEquals(640, copy.a);
        assertEquals(1088, copy.h);
    }

    @Test
    public void captioningSettingsAreReadOnAThreadWithoutALooper() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CaptioningManager captioning = context.getSystemService(CaptioningManager.class);
        shadowOf(captioning).setEnabled(true);
        shadowOf(captioning).setLocale(Locale.GERMAN);
        oo0 builder = new oo0();
        // d runs on a plain Thread with no Looper prepared. The test passes only if d reads the
        // captioning settings there without needing a Looper, and join makes its writes visible to
        // the assertions.
        Thread worker = new Thread(() -> builder.d(context));
        worker.start();
        worker.join();
        assertEquals(1088, builder.h);
        assertEquals(Arrays.asList("de"), builder.g);
    }

    @Test
    public void l11HandsBuilderProductToSink() {
        // ar2 is nested in ir2, which is nested in jr2, so the value "unit-7" sits at
        // source.b.b.a.
        final jr2 source = new jr2(new ir2(new ar2("unit-7")));
        List<String> sink = new ArrayList<>();
        l11 listener = new l11(source, sink::add,
                (s, extra, value) -> s == source && extra == null ? "built:" + value : "wrong");
        // The av event carries no data. The assertion shows that one event sends exactly one
        // product to the sink.
        listener.d(new av());
        assertEquals(Arrays.asList("built:unit-7"), sink);
    }
}
