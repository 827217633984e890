/*
 * Pins how StringUtils reads colon-separated durations and trims audio suffixes from names.
 */
package app.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class StringUtilsTest {

    @Test
    public void parseDurationMsReadsMinutesAndSeconds() {
        // Only the first two colon fields count: "3:25" is (3*60+25)*1000 = 205000, and "1:02:03"
        // reads as 1:02, giving 62000; text with no colon throws instead of returning a value.
        assertEquals(205000, StringUtils.parseDurationMs("3:25"));
        assertEquals(62000, StringUtils.parseDurationMs("1:02:03"));
        assertEquals(34000, StringUtils.parseDurationMs("x:10"));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> StringUtils.parseDurationMs("90"));
    }

    @Test
    public void toNormalizedNameStripsAudioSuffixesButKeepsThePackageName() {
        // Only a trailing audio suffix is removed, so the inner dots of a package-like name stay.
        assertEquals("com.galvato.song", StringUtils.toNormalizedName("com.galvato.song.galvato2"));
        assertEquals("a", StringUtils.toNormalizedName("a.galvato"));
        assertEquals("tune", StringUtils.toNormalizedName("tune.mid"));
        assertEquals("take", StringUtils.toNormalizedName("take.3gp"));
    }
}
