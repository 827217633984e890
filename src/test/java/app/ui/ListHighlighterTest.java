/*
 * Checks ListHighlighter, which maps time slots to line numbers, writes and parses that map as
 * text, and colours the line that belongs to a given time.
 */
package app.ui;

import android.content.Context;
import android.widget.ScrollView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ListHighlighterTest {

    @Test
    public void mapsOneSlotPerLineAndHighlightsTheMappedLine() {
        Context c = RuntimeEnvironment.getApplication();
        List<TextView> views = Arrays.asList(new TextView(c), new TextView(c), new TextView(c));
        ListHighlighter h = new ListHighlighter(views, new TextView(c), new ScrollView(c));

        // Slots are 200 ms; remapping a line moves it to the new slot.
        h.mapRow(5, 2);
        h.mapRow(9, 2);
        h.mapRow(3, 1);
        assertEquals("3=1,9=2", h.toString());

        h.highlight(1850);
        assertEquals(ListHighlighter.highlightTextColor, views.get(1).getCurrentTextColor());
        h.highlight(1000); // an unmapped slot keeps the current highlight
        assertEquals(ListHighlighter.highlightTextColor, views.get(1).getCurrentTextColor());
        h.highlight(600);
        assertEquals(ListHighlighter.highlightTextColor, views.get(0).getCurrentTextColor());
        assertEquals(ListHighlighter.defaultTextColor, views.get(1).getCurrentTextColor());

        // removeMapping takes the 0-based line index.
        h.removeMapping(0);
        assertEquals("9=2", h.toString());
        h.removeMapping(0); // a line with no mapping left
        assertEquals("9=2", h.toString());
    }

    @Test
    public void parsesAndWritesMaps() {
        // Entries with a key that is not a number, or with no "=", are dropped, and the rest come
        // out in slot order; blank text and null both give an empty string.
        assertEquals("5=1,12=3", ListHighlighter.toMapString(ListHighlighter.parseMap("12=3,x=2,7,5=1")));
        assertEquals("", ListHighlighter.toMapString(ListHighlighter.parseMap(" ")));
        assertEquals("", ListHighlighter.toMapString(null));
    }
}
