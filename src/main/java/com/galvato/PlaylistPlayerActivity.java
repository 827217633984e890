package com.galvato;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.data.PlayableType;
import app.data.Playlist;
import app.model.PlayableKey;
import app.util.AppDatabase;

/**
 * Plays one playlist entry: starts the player its type uses (KaraokePlayerActivity for a midi,
 * SongDetailActivity for a song) for the entry at CURRENT_INDEX of PLAYLIST_ID, shuffled first
 * when SHUFFLE is set, and returns RESULT_OK once that player has finished, so PlaylistActivity
 * starts the next entry.
 */
public class PlaylistPlayerActivity extends AppCompatActivity
{
    public static final int PLAYER_REQUEST = 10113;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A recreated screen already started its player, whose return still comes here.
        if (savedInstanceState != null) return;

        Playlist playlist = Playlist.loadPlaylist(getIntent().getIntExtra("PLAYLIST_ID", -1), AppDatabase.getDatabase(this));
        int index = getIntent().getIntExtra("CURRENT_INDEX", 0);
        if (playlist == null || index < 0 || index >= playlist.getEntries().size())
        {
            finish();
            return;
        }
        // The order is shuffled in memory only, so each entry's own type picks its player.
        if (getIntent().getBooleanExtra("SHUFFLE", false)) playlist.shuffle();

        PlayableKey entry = playlist.getEntries().get(index);
        PlayableType type = entry.getPlayableType();
        Intent player = new Intent(this, type == PlayableType.MIDI ? KaraokePlayerActivity.class : SongDetailActivity.class);
        player.putExtra("_id", entry.getId());
        player.putExtra("PLAYABLE_TYPE", type.name());
        startActivityForResult(player, PLAYER_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The players set no result of their own: their return is the song's completion.
        if (requestCode == PLAYER_REQUEST)
        {
            setResult(RESULT_OK);
            finish();
        }
    }
}
