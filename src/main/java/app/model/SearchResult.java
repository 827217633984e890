/*
 * Runs one LIKE search over titles and artists in both the midis and songs tables and turns each
 * matching row into a SearchResult. Each result is tagged MIDI or SONG by its source table and
 * marked selected when its id and type appear in the caller's PlayableKey list. Results come back
 * sorted by title, ignoring case.
 */
package app.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResult {

    public static List<SearchResult> search(String keyword, List<PlayableKey> selectedIds, SQLiteDatabase db) {

        Cursor c;
        List<SearchResult> list = new ArrayList<SearchResult>();

        // Putting % signs around the keyword makes LIKE a substring match, e.g. "love" is searched
        // as "%love%"; the same value is bound to all four placeholders.
        keyword = StringUtils.join("%", keyword, "%");
        // UNION drops only rows identical in all four columns; because the type literal differs
        // per table, a midi and a song with the same id, artist and title both stay.
        c = db.rawQuery("SELECT _id, artist, title, 'MIDI' as type FROM midis " +
                        "WHERE title LIKE ? OR artist like ? " +
                        "UNION " +
                        "SELECT _id, artist, title, 'SONG' as type FROM songs " +
                        "WHERE title LIKE ? OR artist like ? " +
                        "ORDER BY title COLLATE NOCASE ASC", new String[]{keyword, keyword, keyword, keyword});

        int titleColIndex = c.getColumnIndex("title");
        int artistColIndex = c.getColumnIndex("artist");
        int idColIndex = c.getColumnIndex("_id");
        int typeColIndex = c.getColumnIndex("type");

        if (!c.moveToFirst()) {
            c.close();
            return list;
        }

        int id = c.getInt(idColIndex);
        String type = c.getString(typeColIndex);
        // selected comes from building a PlayableKey from this row's id and type and calling
        // contains, so it depends on how PlayableKey compares equal.
        list.add(new SearchResult(id,
                                  type,
                                  c.getString(titleColIndex),
                                  c.getString(artistColIndex),
                                  selectedIds.contains(new PlayableKey(id, type))));
        while (c.moveToNext()) {
            id = c.getInt(idColIndex);
            type = c.getString(typeColIndex);
            list.add(new SearchResult(id,
                                      c.getString(typeColIndex),
                                      c.getString(titleColIndex),
                                      c.getString(artistColIndex),
                                      selectedIds.contains(new PlayableKey(id, type))));
        }
        c.close();
        return list;
    }

    public int id;
    public String title, artist;
    public boolean selected;
    public final String type;

    public SearchResult(int id, String type, String title, String artist, boolean selected) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.selected = selected;
        this.type = type;
    }

    public String getArtist() {
        return artist;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }


}
