/*
 * Runs a twelve-round song quiz. Each round loads four random English songs from the midis table,
 * picks one as the answer and binds all four titles to the answer buttons. handleAnswer counts the
 * guess and opens a correct or wrong dialog. That dialog's Next button updates the score and
 * progress bar, then either starts the next round through showQuestion or, at twelve guesses,
 * shows the game-over dialog. Rounds 1 to 4 show a lyrics preview, rounds 5 to 7 show distinct
 * lyrics, and later rounds decode and play the song's audio file, while the high score is kept in
 * the settings table s.
 */
package com.galvato;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.data.MidiPlayable;
import app.util.AppDatabase;
import app.util.FileUtils;
import app.util.MediaFileUtils;
import app.util.StringUtils;
import app.util.AppUtils;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class MidiGameActivity extends AppCompatActivity
{
    //region Fields
    public Button answerButton1;
    public Button answerButton2;
    public Button answerButton3;
    public Button answerButton4;
    public TextView scoreView;
    public TextView highScoreView;
    public ProgressBar progressBar;
    public TextView songInfo;
    public ImageView musicPlayingIcon;

    public TextView songInfoLabel;
    public MediaPlayer player;

    /**
     * The answer for the round on screen; handleAnswer compares button tags against its id.
     */
    public MidiPlayable currentSong;
    /**
     * Answers given so far in this game, 0 to 12; it picks the question kind in showQuestion,
     * drives the progress bar and ends the game at 12.
     */
    public int guessCount;
    /**
     * Time in ms when the current question finished loading; the correct dialog subtracts it to
     * compute the speed bonus.
     */
    public long startTime;
    /**
     * Running total for this game, normally changed through setScoreLabel so the label stays in
     * step.
     */
    public int score;

    /**
     * Opened lazily by getDatabase; code here reaches it through that method.
     */
    public SQLiteDatabase database;

    //endregion

    //region Static helpers

    public static int readHighScore(SQLiteDatabase db)
    {
        // Any failure, such as no highscore row, a null value or non-numeric text, yields 0 so the
        // game can still start.
        try
        {
            return Integer.parseInt(readSetting("highscore", db));
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static String readSetting(String key, SQLiteDatabase db)
    {
        // Returns the value column of the row in s whose code equals key; the moveToFirst result
        // is not checked, so with no matching row getString throws, which readHighScore turns into
        // 0.
        Cursor cursor = db.rawQuery("SELECT value FROM s WHERE code = ?", new String[]{key});
        cursor.moveToFirst();

        String string = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();
        return string;
    }
    //endregion

    public final void bindSongToButton(MidiPlayable choice, Button button)
    {
        // The song id is stored as a keyed tag so handleAnswer can tell which choice the button
        // stands for after each rebind.
        button.setText(choice.getSongName());
        button.setTag(R.integer.MIDI_ID, choice.getId());
    }

    public final void handleAnswer(Button button)
    {
        // Counted before the check, so the dialogs and checkGameOver already see this guess
        // included.
        guessCount++;

        // Ids are compared as Long objects with equals; the tag holds whatever getId returned when
        // the button was bound.
        if (!((Long) button.getTag(R.integer.MIDI_ID)).equals(currentSong.getId()))
            showWrongDialog();
        else
            showCorrectDialog();
    }

    //region Button clicks

    public void button1Clicked(View view)
    {
        handleAnswer(answerButton1);
    }

    public void button2Clicked(View view)
    {
        handleAnswer(answerButton2);
    }

    public void button3Clicked(View view)
    {
        handleAnswer(answerButton3);
    }

    public void button4Clicked(View view)
    {
        handleAnswer(answerButton4);
    }
    //endregion

    //region Dialogs

    public final boolean checkGameOver()
    {
        // Every answer adds one before this check, so equality with 12 is reached exactly on the
        // twelfth answer.
        boolean gameOver = guessCount == 12;
        if (gameOver) showGameOverDialog();

        return gameOver;
    }

    public void showCorrectDialog()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage("You got it!");
        dialogBuilder.setPositiveButton("Next", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Each correct answer earns 2000 plus a speed bonus; for example, tapping Next
                // 2500 ms after the question appeared adds 2000 + 4500 = 6500. The bonus is
                // measured when Next is tapped, not when the answer button was pressed.
                setScoreLabel(score + 2000 + remainingTimeBonus());
                progressBar.setProgress(guessCount);

                if (!checkGameOver())
                    showQuestion();
            }

            private int remainingTimeBonus()
            {
                long diffInMs = Calendar.getInstance().getTimeInMillis() - startTime;
                // The bonus is the milliseconds left of a 7000 ms window and zero once it has
                // passed; 9000 ms elapsed gives 0.
                return (int) (diffInMs <= 7000 ? 7000 - diffInMs : 0);
            }
        });
        // Not cancelable, so the Next button is the only way on and the round flow always
        // continues through it.
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    public void showWrongDialog()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(String.format("Oops! Correct answer is %s", currentSong.getSongName()));
        dialogBuilder.setPositiveButton("Next", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Unlike the correct path, the score is left unchanged; only progress and the next
                // question follow.
                if (!checkGameOver())
                {
                    progressBar.setProgress(guessCount);
                    showQuestion();
                }
            }
        });
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    public final SQLiteDatabase getDatabase()
    {
        // Opened on first use and cached for the activity's life.
        if (database == null)
            database = AppDatabase.getDatabase(this);

        return database;
    }

    public final List<Long> pickRandomSongIds()
    {
        SQLiteDatabase db = getDatabase();

        // Only English songs are candidates, and all their ids are read into memory first.
        Cursor cursor = db.rawQuery("SELECT _id from midis WHERE language = 'English'", new String[]{});

        List<Long> ids = new ArrayList<Long>(cursor.getCount());
        int idColumnIndex = cursor.getColumnIndex("_id");
        while (cursor.moveToNext())
            ids.add(cursor.getLong(idColumnIndex));

        cursor.close();

        int count = ids.size();
        List<Integer> usedIds = new ArrayList<Integer>(4);
        List<Long> selectedSongs = new ArrayList<Long>(4);

        Random rand = new Random();
        // Draws until four distinct list positions are found, so it needs at least four English
        // rows. Positions are drawn 1-based (1 to count), kept that way in usedIds and shifted
        // back with idx - 1; with 10 ids, a draw of 10 selects ids.get(9).
        while (usedIds.size() < 4)
        {
            int idx = rand.nextInt(count) + 1;
            if (usedIds.contains(idx)) continue;

            selectedSongs.add(ids.get(idx - 1));
            usedIds.add(idx);
        }

        return selectedSongs;
    }

    public final List<MidiPlayable> loadChoices()
    {
        // Four distinct ids from pickRandomSongIds; each is then loaded by its own query.
        List<Long> selectedSongIds = pickRandomSongIds();
        List<MidiPlayable> selectedSongs = new ArrayList<MidiPlayable>(4);

        for (int i = 0; i < 4; i++)
        {
            Cursor cursor = getDatabase().rawQuery("SELECT _id, artist, title, lyrics_preview, distinct_lyrics, fileName from midis WHERE _id = ?",
                    new String[]{String.valueOf(selectedSongIds.get(i))});

            int idIndex = cursor.getColumnIndex("_id");
            int titleIndex = cursor.getColumnIndex("title");
            int distinctLyricsIndex = cursor.getColumnIndex("distinct_lyrics");
            int lyricsPreviewIndex = cursor.getColumnIndex("lyrics_preview");
            int artistIndex = cursor.getColumnIndex("artist");
            int pathIndex = cursor.getColumnIndex("fileName");
            cursor.moveToFirst();

            MidiPlayable song = new MidiPlayable();
            song.setId(cursor.getInt(idIndex));
            song.setSongName(cursor.getString(titleIndex));
            // Columns land in differently named fields: distinct_lyrics goes into album and
            // lyrics_preview into composer, and showQuestion reads them back as lyric text.
            song.setAlbum(cursor.getString(distinctLyricsIndex));
            song.setComposer(cursor.getString(lyricsPreviewIndex));
            song.setArtist(cursor.getString(artistIndex));
            song.setFileName(cursor.getString(pathIndex));
            selectedSongs.add(song);
            cursor.close();
        }
        return selectedSongs;
    }

    public final void playSong(String songLink, boolean useHttp)
    {
        // Releases any earlier player before the file work starts, so the old song stops even if
        // this one fails.
        stopMusic();
        // The normalized name, lower-cased for non-HTTP loads, names both the asset to copy and
        // the encoded copy on disk.
        String assetPath = StringUtils.toNormalizedName(songLink);
        if (!useHttp) assetPath = assetPath.toLowerCase();

        File downloadDirectory = MediaFileUtils.prepareAudioDirectory();

        String encryptedPath = downloadDirectory.getAbsolutePath() + "/" + assetPath + ".galvato2";

        try
        {
            // Copies the encoded file to the audio directory with a .galvato2 suffix, then decodes
            // it next to it under the plain songLink name. Each step that fails shows a toast and
            // returns without playing.
            if (!MediaFileUtils.copyEncryptedMidi(assetPath, encryptedPath, useHttp, this))
            {
                AppUtils.showLongToast("Audio not playing. Sorry about that...", this);
                return;
            }
        }
        catch (IOException e)
        {
            AppUtils.showLongToast("Audio not playing. Sorry about that....", this);
            return;
        }

        // The decoded file sits in the same directory under the raw songLink name, which is what
        // the player reads.
        String decryptedPath = downloadDirectory.getAbsolutePath() + "/" + songLink;

        try
        {
            new StringBuilder(MediaFileUtils.CryptoConstants.encryptionKey).reverse().toString();
            MediaFileUtils.decodeFile(encryptedPath, decryptedPath);
        }
        catch (Exception e)
        {
            AppUtils.showLongToast("Music not playing. Sorry about that...", this);
            return;
        }

        try
        {
            // stopMusic already cleared the player at the top, so in the usual path a new
            // MediaPlayer is made here; the else branch stops and releases any player still held.
            if (player == null)
            {
                player = new MediaPlayer();
                player.setDataSource(decryptedPath);
            }
            else
            {
                if (player.isPlaying())
                    player.stop();

                player.release();
                player = new MediaPlayer();
                player.setDataSource(decryptedPath);
            }
            // prepare is synchronous and blocks until the file is ready; an IOException from
            // setDataSource or prepare ends with the error toast.
            player.prepare();
        }
        catch (IOException e)
        {
            showPlaybackError(e);
            return;
        }

        try
        {
            // Started in its own try, so a failure here also only shows the error toast.
            player.start();
        }
        catch (Exception e)
        {
            showPlaybackError(e);
        }
    }

    public final void showQuestion()
    {
        // Both views are made visible first and then hidden again per question kind below.
        songInfo.setVisibility(View.VISIBLE);
        musicPlayingIcon.setVisibility(View.VISIBLE);
        List<MidiPlayable> choices = loadChoices();
        // One of the four loaded choices, chosen uniformly, becomes the answer.
        int choice = new Random().nextInt(4);
        currentSong = choices.get(choice);

        // guessCount 0 to 3 asks by the lyrics preview, 4 to 6 by the distinct lyrics, and 7 and
        // above by playing the song; the fifth question (guessCount 4) falls into the middle
        // branch.
        if (guessCount <= 3)
        {
            songInfoLabel.setText("What song starts with...");
            // The lyric text stores line breaks as the four characters backslash, r, backslash, n,
            // and they are replaced with real newlines for display.
            songInfo.setText(currentSong.getComposer().replace("\\r\\n", "\n"));
            bindChoices(choices);
            musicPlayingIcon.setVisibility(View.GONE);
        }
        else if (guessCount > 6)
        {
            songInfoLabel.setText("What song is playing...");
            bindChoices(choices);
            songInfo.setVisibility(View.GONE);
            // Audio rounds always pass useHttp false, so playSong lower-cases the asset name.
            playSong(currentSong.getFileName(), false);
        }
        else
        {
            songInfoLabel.setText("What song has the lyrics...");
            songInfo.setText(currentSong.getAlbum().replace("\\r\\n", "\n"));
            bindChoices(choices);
            musicPlayingIcon.setVisibility(View.GONE);
        }

        // Set last, after any audio load, so the bonus clock starts once the question is ready.
        startTime = Calendar.getInstance().getTimeInMillis();
    }

    public final void bindChoices(List<MidiPlayable> choices)
    {
        // Buttons take the choices in list order, and the answer's place among them comes from
        // showQuestion's random index.
        bindSongToButton(choices.get(0), answerButton1);
        bindSongToButton(choices.get(1), answerButton2);
        bindSongToButton(choices.get(2), answerButton3);
        bindSongToButton(choices.get(3), answerButton4);
    }

    public void showGameOverDialog()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // Compared once, when the dialog is built, against the stored high score; a tie does not
        // count as a new high score.
        final boolean newHighScore = readHighScore(getDatabase()) < score;

        String message = newHighScore
                ? "Congratulations! You got the new high score :)\n\nPlay again?"
                : "Game over! Play again?";

        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The high score is shown and saved before restartGame resets score to 0, so this
                // order matters.
                if (newHighScore)
                {
                    displayHighScore(score);
                    writeHighScore(score, getDatabase());
                }

                restartGame();
            }
        });

        dialogBuilder.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                stopMusic();
                // Calls the base back handling directly, skipping this class's onBackPressed
                // override, so the reset is done by the lines below instead.
                MidiGameActivity.super.onBackPressed();
                guessCount = 0;
                progressBar.setProgress(guessCount);

                // The high score must be written before score is cleared on the next line.
                if (newHighScore)
                    writeHighScore(score, getDatabase());

                score = 0;
            }
        });

        dialogBuilder.show();
    }

    //endregion

    //region Overrides

    @Override
    public void onBackPressed()
    {
        // Stops audio and resets guesses and score so a later return starts from zero.
        stopMusic();
        guessCount = 0;
        setScoreLabel(0);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.midi_game);

        answerButton1 = findViewById(R.id.button1);
        answerButton2 = findViewById(R.id.button2);
        answerButton3 = findViewById(R.id.button3);
        answerButton4 = findViewById(R.id.button4);

        scoreView = findViewById(R.id.score);
        highScoreView = findViewById(R.id.high_score);
        progressBar = findViewById(R.id.gameProgress);
        songInfo = findViewById(R.id.song_info);
        songInfoLabel = findViewById(R.id.song_info_label);
        musicPlayingIcon = findViewById(R.id.music_playing);

        // showQuestion needs the views found above; onResume runs next and calls restartGame,
        // which replaces this first question.
        showQuestion();
        setScoreLabel(0);
        displayHighScore(readHighScore(getDatabase()));

        FileUtils.getSongsDir(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every resume, including the first after onCreate, starts a fresh game from zero.
        restartGame();
    }
    //endregion

    //region Misc methods...

    public final void showPlaybackError(Exception e)
    {
        AppUtils.showLongToast("Music not playing.\nSorry about that...", this);
        if (e != null) e.printStackTrace();
    }

    public final void restartGame()
    {
        AppUtils.showShortToast("Guessing Game Started!", this);
        stopMusic();
        setScoreLabel(0);
        guessCount = 0;
        // Progress goes back to 0 with guessCount, so the bar and the question kind both restart
        // at the first round.
        progressBar.setProgress(guessCount);
        showQuestion();
    }

    public final void stopMusic()
    {
        // Stops and releases the player; playSong builds a new one for the next song.
        if (player != null && player.isPlaying())
            player.stop();
        if (player != null)
            player.release();
        player = null;
    }

    public final void displayHighScore(Integer highScoreValue)
    {
        highScoreView.setText(String.format("High Score: %s", Integer.toString(highScoreValue)));
    }

    public void setScoreLabel(int scoreValue)
    {
        // The score field is updated here too, so one call both changes and shows the score.
        score = scoreValue;
        scoreView.setText(String.format("Your score: %s", Integer.toString(scoreValue)));
    }

    public static void writeHighScore(Integer highScoreValue, SQLiteDatabase dbConnection)
    {
        ContentValues values = new ContentValues(1);
        values.put("value", highScoreValue);
        // update only changes an existing row with code highscore; if that row is missing, nothing
        // is stored.
        dbConnection.update("s", values, "code='highscore'", null);
    }

    //endregion
}
