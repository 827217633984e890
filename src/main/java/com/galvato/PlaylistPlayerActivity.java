/*
 * Adapts the karaoke player to playlists: onCreate turns a playlist id and position into one
 * entry's _id and PLAYABLE_TYPE extras before the parent starts, and onSongCompleted ends the
 * activity so its caller can move on. The shuffled order lives in a static field, so it outlasts
 * each activity instance for the rest of a run.
 */
package com.galvato;

import android.os.Bundle;

import app.data.Playlist;
import app.model.PlayableKey;
import app.util.AppDatabase;

import java.util.List;

/**
 * Plays one playlist entry: the entry at CURRENT_INDEX of PLAYLIST_ID (in the run's shuffled order
 * when SHUFFLE is set) is played as its own type by the karaoke player, and RESULT_OK is returned
 * when the song completes, so PlaylistActivity starts the next entry.
 */
public class PlaylistPlayerActivity extends KaraokePlayerActivity
{
    /** The shuffled run's order, drawn at its index 0. */
    static List<PlayableKey> shuffledEntries;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // A missing PLAYLIST_ID is passed on as -1; a null playlist or an out-of-range index skips
        // the lookup below, and the parent then starts with whatever extras the intent already
        // holds.
        Playlist playlist = Playlist.loadPlaylist(getIntent().getIntExtra("PLAYLIST_ID", -1), AppDatabase.getDatabase(this));
        int index = getIntent().getIntExtra("CURRENT_INDEX", 0);
        if (playlist != null && index >= 0 && index < playlist.getEntries().size())
        {
            List<PlayableKey> entries = playlist.getEntries();
            if (getIntent().getBooleanExtra("SHUFFLE", false))
            {
                // One order is drawn when the shuffled run starts and kept for its later entries.
                if (index == 0 || shuffledEntries == null)
                {
                    playlist.shuffle();
                    shuffledEntries = entries;
                }
                entries = shuffledEntries;
            }

            PlayableKey entry = entries.get(index);
            // Written into this activity's own intent before super.onCreate runs, so the parent's
            // setup reads them as if the caller had sent them.
            getIntent().putExtra("_id", entry.getId());
            getIntent().putExtra("PLAYABLE_TYPE", entry.getPlayableType().name());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSongCompleted()
    {
        super.onSongCompleted();
        setResult(RESULT_OK);
        finish();
    }
}
