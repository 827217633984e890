/*
 * Edits one row of the songs table: onCreate loads title, artist, lyrics and file name for the _id
 * extra, or leaves the form empty when that extra is missing or zero, and saveClicked writes the
 * form back through Song.save and returns the id to the caller. The file name field can be filled
 * by the chooser activity or the system picker, and picker content is first copied into the songs
 * directory. Lyrics line breaks are stored as the literal text \r\n and turned back into newlines
 * on load, so both conversions must stay in step.
 */
package com.galvato;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import app.data.Song;

import app.util.AppDatabase;
import app.util.FileUtils;
import app.util.StoragePaths;
import app.util.StringUtils;
import app.util.AppUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

public class EditSongActivity extends androidx.appcompat.app.AppCompatActivity {

    public long songId;
    public SQLiteDatabase database;
    public EditText songTitleTextView, artistTextView, lyricsTextView, fileNameTextView;

    public final SQLiteDatabase getDatabase() {
        // Opens the database again only when the cached handle is null or closed; otherwise the
        // same handle is reused.
        return database == null || !database.isOpen() ? database = AppDatabase.getDatabase(this) : database;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_edit_song);
        songTitleTextView = findViewById(R.id.edit_song_title);
        artistTextView = findViewById(R.id.edit_song_artist);
        lyricsTextView = findViewById(R.id.edit_song_lyrics);
        fileNameTextView = findViewById(R.id.edit_filename);

        Button browseSD = findViewById(R.id.browse_sd_button);
        Button browse = findViewById(R.id.browse_button);
        Button selectAudio = findViewById(R.id.select_audio);

        // read song id
        String songIdStr = String.valueOf(getIntent().getIntExtra("_id", 0));
        // The int extra is turned into text and back so the same string can bind the query
        // placeholder; a missing extra gives 0, which skips loading entirely.
        songId = Integer.parseInt(songIdStr);
        if(songId != 0) {
            Cursor cursor = getDatabase().rawQuery("SELECT _id, " +
                              "artist, " +
                              "title, " +
                              "lyrics, " +
                              "fileName, " +
                              "duration " +
                              "FROM songs " +
                              "WHERE _id = ?", new String[] {songIdStr});
            // With no matching row a toast is shown and the field setup below is skipped, while
            // songId keeps its value for saveClicked.
            if (!cursor.moveToFirst()) {
                AppUtils.showLongToast("Error loading song details.", this);
                cursor.close();
                return;
            }
            songTitleTextView.setText(cursor.getString(cursor.getColumnIndex("title")));
            artistTextView.setText(cursor.getString(cursor.getColumnIndex("artist")));

            String lyrics = cursor.getString(cursor.getColumnIndex("lyrics"));
            // Stored lyrics hold the literal characters \r\n; they become real newlines for
            // editing, and null lyrics show as an empty field.
            lyricsTextView.setText((lyrics == null ? "" : lyrics).replace("\\r\\n", "\n"));

            String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
            cursor.close();

            fileNameTextView.setText(fileName);
            // When isAnyGalvatoFile accepts the stored name, the file name field is locked and
            // greyed and all three picker buttons are hidden; any other name keeps them visible.
            if (StringUtils.isAnyGalvatoFile(fileName)) {

                fileNameTextView.setEnabled(false);
                fileNameTextView.setFocusable(false);
                fileNameTextView.setTextColor(Color.GRAY);

                browseSD.setVisibility(View.GONE);
                browse.setVisibility(View.GONE);

                selectAudio.setVisibility(View.GONE);
            } else {
                browseSD.setVisibility(View.VISIBLE);
                browse.setVisibility(View.VISIBLE);

                selectAudio.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_song, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            // Passes null for the view, which saveClicked never reads.
            saveClicked(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void saveClicked(View view) {
        // Built only from the form fields plus songId; no other value read in onCreate carries
        // over into this object.
        Song song = new Song();

        String songTitle = songTitleTextView.getText().toString();
        if (StringUtils.isBlank(songTitle)) {
            AppUtils.showLongToast("Please enter a song title", this);
            return;
        }
        song.setSongName(songTitle);
        song.setArtist(artistTextView.getText().toString());
        // Newlines are written back as literal \r\n text, the inverse of the replacement in
        // onCreate.
        song.setLyrics(lyricsTextView.getText().toString().replace("\n", "\\r\\n"));
        song.setFileName(Song.resolveLocalPath(fileNameTextView.getText().toString(), this));
        song.setId(songId);

        // This local shadows the field and holds what save returns, which goes back to the caller
        // as the _id extra.
        long songId = song.save(getDatabase());

        AppUtils.showLongToast("Song successfully saved!", this);
        Intent intent = new Intent();
        intent.putExtra("_id", songId);
        setResult(RESULT_OK, intent);
        SongDetailActivity.reloadRequested = true;
        finish();
    }

    public void cancelClicked(View view) {
        this.onBackPressed();
    }

    public void searchLyricsOnline(View view) {

        String searchTxt = songTitleTextView.getText().toString();
        String artist        = artistTextView.getText().toString();
        if (StringUtils.isBlank(searchTxt)) {
            AppUtils.showLongToast("Please enter Song Title.", this);
            return;
        }
        // Artist is appended only when not blank, e.g. title "Hello" and artist "Band" search for
        // "Lyrics Hello Band".
        if (!StringUtils.isBlank(artist)) searchTxt = StringUtils.join(searchTxt, " ", artist);

        try {

            // The query text is encoded, so characters such as & # % stay part of the query.
            AppUtils.openUrl(StringUtils.join("https://www.google.com.ph/search?q=", Uri.encode(StringUtils.join("Lyrics ", searchTxt))), this);

        } catch (ActivityNotFoundException e) {
            AppUtils.showLongToast("Browser app not found. Please install an app that can open web pages.", this);
        }
    }

    /**
     * Returns the provider's display name for the uri: an empty string when the resolver gives no
     * cursor, and null for an empty cursor, a missing column or any other exception, since the
     * IllegalArgumentException thrown here is caught below.
     */
    public final String getDisplayName(Uri uri) {
        final String filename;
        try {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor == null)
                return "";
            if (cursor.getCount() <= 0) {
                cursor.close();
                throw new IllegalArgumentException("Can't obtain file name, cursor is empty");
            }
            cursor.moveToFirst();
            filename = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
            cursor.close();
        } catch (Exception e) {
            return null;
        }
        return filename;
    }

    public void showAudioSelector(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, Song.SUPPORTED_EXTENSIONS);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        // Request code 10102 sends the picked content to the copying branch of onActivityResult.
        startActivityForResult(
                Intent.createChooser(intent, "Choose audio file"),
                10102
        );
    }

    public void showFileChooser(View view) {
        Intent intent = new Intent(this, SdFileChooserActivity.class);
        intent.putStringArrayListExtra("filterFileExtension", Song.SUPPORTED_EXTENSIONS);
        // Both chooser methods start the same SdFileChooserActivity filtered by the supported
        // extensions and share request code 10101.
        startActivityForResult(intent, 10101);
    }

    public void showSdFileChooser(View view) {
        Intent intent = new Intent(this, SdFileChooserActivity.class);
        intent.putStringArrayListExtra("filterFileExtension", Song.SUPPORTED_EXTENSIONS);
        startActivityForResult(intent, 10101);
    }

    // request codes: 10101 = file chooser activities, 10102 = system audio picker
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 10101 && resultCode == RESULT_OK) {
                // The chooser activity returns its pick as the fileSelected extra, shown in the
                // field unchanged.
                String path = data.getStringExtra("fileSelected");
                fileNameTextView.setText(path);
            } else if (requestCode == 10102 && resultCode == RESULT_OK) {
                Uri selectedFileUri = data.getData();
                // Each guard returns quietly: no uri, a uri without a path, or no usable display
                // name leaves the field unchanged.
                if (selectedFileUri == null) return;
                if (selectedFileUri.getPath() == null) return;
                final String derivedFileName = getDisplayName(selectedFileUri);
                Log.d("derivedFileName", String.valueOf(derivedFileName));
                if (StringUtils.isBlank(derivedFileName)) return;
                // getName keeps only the last path segment, e.g. "a/b/song.mp3" becomes
                // "song.mp3", so the copy lands directly in songsDir.
                final String fileName = !StringUtils.isBlank(derivedFileName) ? new File(derivedFileName).getName() : String.valueOf(new Date().getTime());
                Log.d("fileName", String.valueOf(fileName));
                // Rejects names that would refer to the directory itself or its parent.
                if (StringUtils.isBlank(fileName) || ".".equals(fileName) || "..".equals(fileName)) return;
                InputStream inputStream = getContentResolver().openInputStream(selectedFileUri);
                File destinationFile = new File(StoragePaths.songsDir + "/" + fileName);
                FileUtils.copyStream(inputStream, destinationFile);
                // The field then holds the copy's absolute path instead of the content uri.
                fileNameTextView.setText(destinationFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
