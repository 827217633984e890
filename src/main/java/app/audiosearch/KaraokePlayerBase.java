/*
 * Sets up a fullscreen karaoke player screen: it inflates the karaoke layout, binds the offset
 * picker and song detail views to inherited fields, loads an ad unless fullVersion is set, and
 * registers title and artist for context menus.
 */
package app.audiosearch;

import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvato.R;
import com.galvato.SongPlayerActivity;

import java.util.List;

public abstract class KaraokePlayerBase extends SongPlayerActivity {
    public List<TextView> textViews;
    public LinearLayout detailContainer;

    public void initViews() {
        // Must run first, since the setContentView call inside it gives the lookups below a layout
        // to search.
        setupWindow();
        if (!fullVersion) {
            loadAd();
        }
        titleView = findViewById(R.id.detail_song_name);
        artistView = findViewById(R.id.detail_artist);
        audioByView = findViewById(R.id.detail_audio_creator);
        detailContainer = findViewById(R.id.detail_container);
        registerForContextMenu(artistView);
        registerForContextMenu(titleView);
    }

    public void setupWindow() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.karaoke_player);
        offsetEditor = findViewById(R.id.offset_picker);
        offsetInput = findViewById(R.id.offset);
    }

}
