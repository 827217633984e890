/*
 * Checks that AudioUpdate.parseList turns a JSON array of update records into objects and reads
 * every field as nullable text. A body that is not JSON, such as an HTML error page, gives an
 * empty list rather than a failure.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioUpdateTest {
    /** Missing keys, JSON null and the text "null" read as null; numbers as text; bad JSON as no entries. */
    @Test
    public void parseListReadsNullableFieldsAndIgnoresBadJson() {
        // "size" is a JSON number yet comes back as "120", and " NULL " is padded and upper-case,
        // so the null-text check ignores case and surrounding spaces.
        List<AudioUpdate> list = AudioUpdate.parseList(
                "[{\"id\":\"7\",\"size\":120,\"artist\":null,\"lyrics\":\" NULL \"},{\"id\":\"8\"}]");
        assertEquals(2, list.size());
        AudioUpdate first = list.get(0);
        assertEquals("7", first.getId());
        assertEquals("120", first.getSize());
        assertNull(first.getArtist());
        assertNull(first.getLyrics());
        assertNull(first.getHash());
        assertEquals("8", list.get(1).getId());
        assertTrue(AudioUpdate.parseList("<html>Server error</html>").isEmpty());
    }
}
