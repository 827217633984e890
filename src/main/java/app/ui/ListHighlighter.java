/*
 * Keeps a map from 200 ms time slots to 1-based line numbers and uses it to highlight the matching
 * TextView as playback time advances, scrolling so the line before it stays in view. Static
 * helpers store and read these maps as "slot=line" text in SQLite and convert between text and
 * map. mapRow, removeMapping and clearIndex edit the in-memory map that highlight reads.
 */
package app.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.data.PlayableType;
import app.util.AppDatabase;
import app.util.AppException;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ListHighlighter {

    public static final int TRANSPARENT = Color.parseColor("#00000000");
    public static final int HIGHLIGHT_BACKGROUND = Color.parseColor("#33000000");

    public static String tableName = "h";

    public static int defaultTextColor = Color.parseColor("#EEEEEE");
    public static int highlightTextColor = Color.YELLOW;
    public static int titleTextColor = Color.YELLOW;

    public List<TextView> views;
    public TextView titleView;
    public int position;
    public ScrollView scrollView;
    public boolean autoScroll = true;
    /**
     * Keys are time slots and values are 1-based line numbers; mapRow drops a line's earlier slot
     * when it maps that line again.
     */
    public final SparseIntArray indexMap = new SparseIntArray(60);

    public ListHighlighter(List<TextView> views, TextView titleView, ScrollView scroller) {
        this.views = views;
        this.titleView = titleView;
        this.scrollView = scroller;
        this.scrollView.setSmoothScrollingEnabled(true);
    }

    public static long insertRecord(long _id, PlayableType type, String value, SQLiteDatabase db){
        ContentValues values = new ContentValues(2);
        values.put("_id", _id);
        values.put("value", value);
        values.put("type", type.name());
        return db.insert(PlayableType.SONG.getValue(), null, values);
    }

    public static int deleteRecord(int _id, PlayableType type, SQLiteDatabase db){
        return db.delete(PlayableType.SONG.getValue(), "_id='" + _id + "' AND type='" + type.name() + "'", null);
    }

    public static SparseIntArray parseMap(String imap) {
        SparseIntArray map = new SparseIntArray();
        if (StringUtils.isBlank(imap)) {
            return map;
        }
        String[] tokens = imap.split(",");
        for (String entry : tokens) {
            String[] vals = entry.split("=");
            if (vals.length < 2) {
                continue;
            }
            try {
                map.put(Integer.parseInt(vals[0]), Integer.parseInt(vals[1]));
            } catch (NumberFormatException nfe) {
                // do nothing
            }
        }
        return map;
    }

    /**
     * The table is chosen by the type's value; if there is no row for the id, an AppException is
     * thrown.
     */
    public static SparseIntArray loadMap(int _id, PlayableType type, SQLiteDatabase db) throws AppException {
        return readMap(db.rawQuery("SELECT value FROM " + type.getValue() + " WHERE _id = ?", new String[]{String.valueOf(_id)}));
    }

    /**
     * The guide saved in the karaoke editor (table ch, as insertRecord writes it) for this id and
     * type only.
     */
    public static SparseIntArray loadSavedMap(int _id, PlayableType type, SQLiteDatabase db) throws AppException {
        return readMap(db.rawQuery("SELECT value FROM " + PlayableType.SONG.getValue() + " WHERE _id = ? AND type = ?",
                new String[]{String.valueOf(_id), type.name()}));
    }

    /**
     * Only the first row's value is parsed, and the cursor is closed on both paths.
     */
    private static SparseIntArray readMap(Cursor cursor) throws AppException {
        if (cursor.moveToFirst()) {
            String imap = cursor.getString(cursor.getColumnIndex("value"));
            cursor.close();
            return parseMap(imap);
        } else {
            cursor.close();
            throw new AppException("Record not found!");
        }
    }

    /**
     * Creates the helper table first when it is missing, then returns every _id in it as a string.
     */
    public static List<String> loadIds(SQLiteDatabase db, AppDatabase appDatabase) {
        if (!appDatabase.tableExists(tableName, db)){
            appDatabase.loadHelperData(db);
        }
        Cursor cursor = db.rawQuery("SELECT _id FROM h", null);
        List<String> _ids = new ArrayList<String>();
        while (cursor.moveToNext()) {
            _ids.add(cursor.getString(cursor.getColumnIndex("_id")));
        }
        cursor.close();
        return _ids;
    }

    public static boolean isEmpty(SparseIntArray map) {
        return !(map != null && map.size() > 0);
    }

    /**
     * A null or empty map gives "". Otherwise pairs come out in ascending key order, as
     * SparseIntArray keeps them, so parseMap reads the text back into the same map.
     */
    public static String toMapString(SparseIntArray map) {
        if (isEmpty(map)) {
            return "";
        }
        int size = map.size();

        if (size <= 0) {
            return "{}";
        }

        StringBuilder b = new StringBuilder(size * 28);
        for (int i = 0; ; i++) {
            if (i > 0) {
                b.append(",");
            }
            b.append(map.keyAt(i));
            b.append('=');
            b.append(map.valueAt(i));
            if (!(i < size - 1)) {
                return b.toString();
            }
        }
    }

    public void highlight(int millis) {
        // Integer division puts times into 200 ms slots, so any time from 1000 to 1199 ms gives
        // slot 5.
        int pos = millis / 200;

        // An unmapped slot reads as 0, so a time with no mapped line leaves the current highlight
        // alone.
        int line = indexMap.get(pos);

        if (line < 1) {
            return;
        }

        if(titleView != null) {
            titleView.setTextColor(titleTextColor);
        }
        TextView currentEntry;
        try {
            // An out-of-range line also returns with no change.
            currentEntry = views.get(line - 1);
        } catch (Exception e) {
            return;
        }
        TextView priorEntry = ((line > 2) &&  (views.size() > (line - 2))) ? views.get(line - 2) : null;
        if(currentEntry == null){
            return;
        }
        // Clears every row first so that only one line is highlighted at a time.
        resetHighlights();
        currentEntry.setTextColor(highlightTextColor);
        currentEntry.setBackgroundColor(HIGHLIGHT_BACKGROUND);
        scrollToView(priorEntry);
    }

    public void mapRow(int time, int line) {
        int dupInd = indexMap.indexOfValue(line);
        if(dupInd > -1) {
            indexMap.removeAt(dupInd);
        }
        indexMap.put(time, line);
    }

    public void clearIndex() {
        indexMap.clear();
    }

    public void resetHighlights() {
        for (TextView view : views) {
            view.setTextColor(defaultTextColor);
            view.setBackgroundColor(TRANSPARENT);
        }
    }

    public int getPosition() {
        return position;
    }

    public boolean isIndexEmpty() {
        return isEmpty(indexMap);
    }

    public void removeMapping(int line){
        int ind = indexMap.indexOfValue(line + 1);
        if(ind > -1) {
            indexMap.removeAt(ind);
        }
    }

    public final void scrollToView(final View view) {
        if (view == null || !autoScroll) {
            return;
        }
        // Posting defers the scroll until the view has been laid out, so getTop gives its position
        // within its parent.
        view.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, view.getTop());
            }
        });
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    @Override
    public String toString() {
        return toMapString(indexMap);
    }
}
