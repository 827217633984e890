/*
 * Checks SearchResult.search over an in-memory database that holds only the columns the search
 * reads.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {
    /** Title or artist matches from both tables, by title ignoring case; selection by id and type. */
    @Test
    public void searchJoinsMidisAndSongsInTitleOrder() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE midis (_id INTEGER, artist TEXT, title TEXT)");
        db.execSQL("CREATE TABLE songs (_id INTEGER, artist TEXT, title TEXT)");
        // "love" matches MIDI 1 by title, MIDI 2 by artist only and song 1 by title in a different
        // case, while MIDI 3 and song 2 match nothing.
        db.execSQL("INSERT INTO midis VALUES (1, 'Band', 'beta Love'), (2, 'Lovers', 'Zeta'), (3, 'X', 'Other')");
        db.execSQL("INSERT INTO songs VALUES (1, 'Y', 'Alpha love'), (2, 'Z', 'Nothing')");
        List<SearchResult> found = SearchResult.search("love",
                new ArrayList<>(Arrays.asList(new PlayableKey(1, "SONG"))), db);
        List<String> rows = new ArrayList<>();
        for (SearchResult r : found) {
            rows.add(r.getId() + r.getType() + r.getTitle() + r.isSelected());
        }
        // Sorting ignores case, giving Alpha, beta, Zeta; a case-sensitive sort would put Zeta
        // before beta.
        assertEquals(Arrays.asList("1SONGAlpha lovetrue", "1MIDIbeta Lovefalse", "2MIDIZetafalse"), rows);
    }
}
