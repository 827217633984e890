/*
 * Shows a searchable list that merges rows from the midis and songs tables, and sends taps, long
 * presses and context-menu choices to player, detail, editor, playlist and delete actions.
 * refreshList builds one UNION ALL query from the search box text and gives the cursor to
 * SongAdapter. It also fills the static midiIds list once, and SongAdapter.bindView reads that
 * list to decide whether to show the karaoke tag. A long press stores the row's id and type in
 * selectedPlayableId and playableType through ItemLongClickListener. The context menu handlers and
 * confirmDelete then read those fields, so the long press must come before any menu choice. The
 * static hideActions flag is shared by every instance and by the adapter. It trims the menu, the
 * per-item record button and the add and request buttons.
 */
package com.galvato;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.audiosearch.SongListFragment;
import app.data.Audio;
import app.data.Playable;
import app.data.PlayableType;
import app.data.Playlist;
import app.data.Settings;
import app.data.Song;
import app.ui.ListHighlighter;
import app.ui.PlaylistDialogs;
import app.util.AppDatabase;
import app.util.AppException;
import app.util.AppUtils;
import app.util.StringUtils;

import java.util.Date;
import java.util.List;

public class SongSearchFragment extends SongListFragment {

    /**
     * Set in onAttach and cleared in onDetach. The listener interface declares no methods, so this
     * only holds the host reference.
     */
    public OnFragmentInteractionListener callback;
    /**
     * Static, so it is shared by every instance. When true, each onResume runs the query again;
     * otherwise the list is kept as it was.
     */
    public static boolean reloadOnResume;
    /**
     * Static cache of MIDI ids, shared by all instances and read by SongAdapter.bindView.
     * refreshList loads it only while it is null, so later refreshes reuse the first result.
     */
    public static List<String> midiIds;
    /**
     * Static flag read by onActivityCreated, onCreateContextMenu and SongAdapter.newView. It is
     * false by default, which means every action is shown.
     */
    public static boolean hideActions = false;

    public static List<String> getMidiIds() {
        return midiIds;
    }

    public static boolean isHideActions() {
        return hideActions;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(reloadOnResume) {
            refreshList();
        }
    }

    @Override
    public String getSearchHint() {
        if(AppUtils.isTestingMode(getActivity())) {
            return "Testing Mode is on...";
        }
        return "Search...";
    }

    @Override
    public void loadSongs() {
       // Only wires focus and the listeners. The rows themselves come from refreshList.
       songList.requestFocus();
        songList.setOnItemLongClickListener(new ItemLongClickListener());

        songList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Clicks within 500 ms of the previous one are dropped. The timestamp is
                        // stored in lastClickTime and updated even when the click is dropped, so a
                        // fast series keeps being ignored.
                        long now = new Date().getTime();
                        long diff = now - lastClickTime;
                        lastClickTime = now;
                        if ( diff < 500 ) {
                            return;
                        }
                        // CursorAdapter.getItem moves the adapter's cursor to this position and
                        // returns it, so the cursor field now points at the tapped row.
                        cursor = (Cursor) adapter.getItem(position);
                        // The type column holds the literal 'MIDI' or 'SONG' from the query in
                        // refreshList, which matches the PlayableType constant names used here.
                        final PlayableType type = PlayableType.valueOf(cursor.getString(
                                cursor.getColumnIndex("type")));
                        final int playableId = cursor.getInt(cursor.getColumnIndex("_id"));
                        Class<?> activityClass;
                        // MIDI rows open the karaoke player and SONG rows open the song detail
                        // screen, which matches the Play choice in onContextItemSelected.
                        if(type == PlayableType.MIDI) {
                            activityClass = KaraokePlayerActivity.class;
                        } else {
                            activityClass = SongDetailActivity.class;
                        }
                        openDetail(playableId, activityClass);
                    }
                });
    }

    @Override
    public void refreshList() {
        try {
            // Closes the previous query's cursor before the cursor field is replaced below.
            closeCursor();
            SQLiteDatabase db = AppDatabase.getDatabase(getActivity());
            AppDatabase appDatabase = AppDatabase.getInstance(getActivity());
            // Runs once while midiIds is null. An id that fails to parse or throws AppException in
            // loadMap is skipped, but it stays in midiIds and can still get the karaoke tag.
            if(midiIds == null) {
                midiIds = ListHighlighter.loadIds(db, appDatabase);
                for(String id : midiIds) {
                    try {
                        ListHighlighter.loadMap(Integer.parseInt(id), PlayableType.MIDI, db);
                    } catch (NumberFormatException | AppException ignored) {}
                }
            }
            // The language filter is added only to the midis branch, so song rows are never
            // filtered by language. ORDER BY sorts the combined result case-insensitively by
            // title. The four ? placeholders are bound in order from args.
            String sql = "SELECT _id, title, artist,  'MIDI' as type FROM midis m " +
                    "WHERE (title LIKE ? OR artist LIKE ?) " +
                    Settings.load(db, appDatabase).getLanguageFilterSql() +
                    "UNION ALL " +
                    "SELECT _id, title, artist, 'SONG' as type FROM songs s " +
                    "WHERE (title LIKE ? OR artist LIKE ?) " +
                    "ORDER BY title COLLATE NOCASE";
            // If searchBox is null, the search text is empty. The same pattern is bound to all
            // four placeholders, so title and artist in both tables are matched alike.
            String searchString = searchBox == null ? "" : searchBox.getText().toString();
            String args[] = new String[]{
                    StringUtils.join("%", searchString, "%"),
                    StringUtils.join("%", searchString, "%"),
                    StringUtils.join("%", searchString, "%"),
                    StringUtils.join("%", searchString, "%")};
            // Kept in the field so that closeCursor can close it on the next refresh.
            cursor = db.rawQuery(sql, args);
            adapter = new SongAdapter(getActivity(), cursor);
            songList.setAdapter(adapter);
            // With no matching rows, requestWrapper is shown. Any result hides it again.
            if(cursor.getCount() < 1){
                requestWrapper.setVisibility(View.VISIBLE);
            } else {
                requestWrapper.setVisibility(View.GONE);
            }
            registerForContextMenu(songList);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Instance method that writes the static flag, so it affects every instance and adapter.
     * onActivityCreated reads the flag only at creation, so buttons are hidden only if this is
     * called first.
     */
    public void setHideActions(boolean hide) {
        hideActions = hide;
    }

    /**
     * Acts on selectedPlayableId from the last long press, always as a SONG. The Delete Song menu
     * item is added only for SONG rows.
     */
    public final void confirmDelete() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Confirm Delete");

        // set dialog message
        alertDialogBuilder
                .setMessage("Delete selected song from Galvato?");

        // Inflated without a parent because the dialog hosts this view.
        final View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.delete_song, null);

        alertDialogBuilder.setView(view);

        alertDialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
                CompoundButton deleteFile = view.findViewById(R.id.delete_audio);
                SQLiteDatabase db = AppDatabase.getDatabase(getActivity());
                // The audio file is deleted only when the checkbox is ticked. The Song is loaded
                // first because deleteById below removes the row that holds the file name.
                if(deleteFile.isChecked()) {
                    Song song = Song.findById(selectedPlayableId, db);
                    String filePath = song.getFileName();
                    Audio.deleteFile(filePath, getActivity());
                }
                // Removes the highlight record and playlist references before the song row itself,
                // then refreshes so the row leaves the list.
                ListHighlighter.deleteRecord(selectedPlayableId, PlayableType.SONG, db);
                Playlist.deleteSongFromAll(selectedPlayableId, PlayableType.SONG, db);
                Song.deleteById(selectedPlayableId,db);
                AppUtils.showLongToast("Song deleted successfully.", getActivity());
                refreshList();
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", AppUtils.noOpListener);
        // show the dialog
        alertDialogBuilder.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With actions shown, the buttons are left as they are. Each button is null-checked
        // because it may not exist.
        if(!hideActions ){
            return;
        }
        if(addSongButton != null) {
            addSongButton.setVisibility(View.GONE);
        }
        if(requestSongButton != null) {
            requestSongButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails at once. The reference is
        // cleared again in onDetach.
        if (context instanceof OnFragmentInteractionListener) {
            callback = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // These ids match the ones added in onCreateContextMenu, with 9 for Edit Song. Any other
        // id is passed to the superclass.
        switch (item.getItemId()) {
            case 100:
                openDetail(selectedPlayableId, playableType == PlayableType.MIDI ? KaraokePlayerActivity.class : SongDetailActivity.class);
                return true;
            case 101:
                ((HomeActivity) getActivity()).startRecording(selectedPlayableId, playableType);
                return true;
            case 102:
                SQLiteDatabase db = AppDatabase.getDatabase(getActivity());
                // Loads the playable to get its song name and artist for the search.
                Playable playable = Playable.findPlayable(selectedPlayableId, playableType, db);
                AppUtils.searchYoutube(playable.getSongName(), playable.getArtist(), getActivity());
                return true;
            case 103:
                (new PlaylistDialogs(selectedPlayableId, playableType, getActivity(),
                        AppDatabase.getDatabase(getActivity())))
                        .showPlaylistSelector();
                return true;
            case 104:
                confirmDelete();
                return true;
            case 105:
                Playable.openEditor(selectedPlayableId, playableType.name(), getActivity());
                return true;
            case 9:
                Song.openEditor(selectedPlayableId, getActivity());
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Choose Action");
        // Reads the static flag, so the menu follows the current shared setting, not the one in
        // force when the view was built.
        boolean hideActions = this.isHideActions();
        menu.add(0, 100, 0, "Play");
        // In hidden mode the menu offers only Play and the search.
        if(hideActions) {
            menu.add(0, 102, 0, "Search in YouTube");
            return;
        }
        menu.add(0, 101, 0, "Record");
        menu.add(0, 103, 0, "Add to Playlist");
        menu.add(0, 102, 0, "Search in YouTube");
        // Edit Song and Delete Song are offered only for SONG rows, while the karaoke editor is
        // offered for both types.
        if(playableType == PlayableType.SONG) {
            menu.add(0, 9, 0, getResources().getString(R.string.edit_song));
        }
        menu.add(0, 105, 0, getResources().getString(R.string.karaoke_editor));
        if(playableType == PlayableType.SONG) {
            menu.add(0, 104, 0, "Delete Song");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    public interface OnFragmentInteractionListener {
    }

    /**
     * CursorAdapter built with autoRequery off. bindView reads columns by position, so the cursor
     * must have the column order _id, title, artist, type from refreshList.
     */
    public static class SongAdapter extends androidx.cursoradapter.widget.CursorAdapter {

        public Activity activity;
        public LayoutInflater inflater;

        public SongAdapter(Context context, Cursor cursor) {
            super(context, cursor, false);
            // The cast requires an Activity context. Any other Context throws ClassCastException
            // here.
            this.activity = (Activity) context;
            this.inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Caches the row's TextViews so bindView avoids a findViewById call for each one. Each
         * setter returns the view it was given.
         */
        public static class ViewHolder {
            public TextView songName;
            public TextView artist;
            public TextView midiId;
            public TextView type;
            public TextView karaokeTag;

            public TextView getSongName() {
                return songName;
            }

            public TextView setSongName(TextView songName) {
                this.songName = songName;
                return songName;
            }

            public TextView getArtist() {
                return artist;
            }

            public TextView setArtist(TextView artist) {
                this.artist = artist;
                return artist;
            }

            public TextView getMidiId() {
                return midiId;
            }

            public TextView setMidiId(TextView midiId) {
                this.midiId = midiId;
                return midiId;
            }

            public TextView getType() {
                return type;
            }

            public TextView setType(TextView type) {
                this.type = type;
                return type;
            }

            public TextView getKaraokeTag() {
                return karaokeTag;
            }

            public TextView setKaraokeTag(TextView karaokeTag) {
                this.karaokeTag = karaokeTag;
                return karaokeTag;
            }
        }

        // Inflates a new list item view and returns it.
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = this.inflater.inflate(R.layout.list_item_layout, parent,
                    false);

            ViewHolder holder = new ViewHolder();
            // bind puts the _id into R.id.item_midiId. The long-click listener reads the id back
            // from there, so keep the two in step.
            holder.setSongName(view.findViewById(R.id.item_song_name));
            holder.setArtist(view.findViewById(R.id.item_artist));
            holder.setMidiId(view.findViewById(R.id.item_midiId));
            holder.setType(view.findViewById(R.id.item_type));
            holder.setKaraokeTag(view.findViewById(R.id.karaoke_tag));
            // The record button is hidden only when the view is first inflated. Recycled views
            // keep the state they were created with.
            if(isHideActions()) {
                View recordButton = view.findViewById(R.id.item_record);
                recordButton.setVisibility(View.GONE);
            }
            view.setTag(holder);

            return view;
        }

        // Binds the data of the cursor's current row to the given view.
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // first, find which fields to modify from the view
            // use cursor to find the correct content
            ViewHolder holder = (ViewHolder) view.getTag();

            // extract properties from cursor
            String midiId = cursor.getString(0);
            String songName = cursor.getString(1);
            String artist = cursor.getString(2);
            String type = cursor.getString(3);

            // populate fields with extracted properties
            holder.getMidiId().setText(midiId);
            holder.getSongName().setText(songName);
            holder.getArtist().setText(artist);
            holder.getType().setText(type);

            TextView karaokeTag = holder.getKaraokeTag();
            // Starts as GONE so that a recycled view that showed the tag for an earlier MIDI row
            // hides it again.
            int visibility = View.GONE;
            // This checks whether the MIDI row's id is in midiIds. refreshList fills midiIds before
            // it creates any adapter.
            if("MIDI".equals(type) && getMidiIds().contains(midiId)) {
                karaokeTag = holder.getKaraokeTag();
                visibility = View.VISIBLE;
            }
            karaokeTag.setVisibility(visibility);
        }
    }

    /**
     * Saves the pressed row's id and type for the context menu handlers.
     */
    public class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        public ItemLongClickListener() {
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            TextView midiIdView = view.findViewById(R.id.item_midiId);
            TextView typeView = view.findViewById(R.id.item_type);
            // Reads the id back from the text bindView wrote. The type text must be a PlayableType
            // name, or valueOf throws.
            selectedPlayableId = Integer.valueOf(midiIdView.getText().toString());
            playableType = PlayableType.valueOf(typeView.getText().toString());

            // Returning false leaves the press unconsumed, so the context menu registered in
            // refreshList still opens.
            return false;
        }
    }
}
