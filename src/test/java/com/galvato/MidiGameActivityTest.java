/*
 * Plays the midi quiz through its dialogs. Each round offers four distinct English titles, one of
 * them the current song. Answering opens a dialog that says right or wrong, and pressing its
 * button moves on. A game lasts twelve rounds, and a right answer adds 2000 to 9000 points. The
 * closing dialog says whether the score beat the high score stored in table s.
 */
package com.galvato;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MidiGameActivityTest extends EditTestBase {
    MidiGameActivity game;

    void start() {
        game = Robolectric.buildActivity(MidiGameActivity.class).setup().get();
        idle();
    }

    Button[] buttons() {
        return new Button[]{game.answerButton1, game.answerButton2, game.answerButton3, game.answerButton4};
    }

    /** Picks the right or a wrong button, presses the dialog's Next and returns its message. */
    String answer(boolean right) {
        for (Button b : buttons()) {
            // Each button carries its midi id as a tag. The first button whose match with the
            // current song equals right is clicked, and the loop stops so only one answer is
            // given.
            if (b.getTag(R.integer.MIDI_ID).equals(game.currentSong.getId()) == right) {
                b.performClick();
                break;
            }
        }
        return press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a button of the dialog on show and returns its message. */
    static String press(int which) {
        // Idling first lets the click show the dialog before it is read. Idling after the press
        // lets the button's action run.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(which).performClick();
        idle();
        return message;
    }

    @Test
    public void twelveQuestionsScoreAndEndWithStoredHighScore() {
        start();
        for (int q = 0; q < 12; q++) {
            Set<String> titles = new HashSet<>();
            for (Button b : buttons()) {
                titles.add(b.getText().toString());
                assertEquals("English", value("SELECT language FROM midis WHERE _id = ? AND title = ?",
                        b.getTag(R.integer.MIDI_ID), b.getText()));
            }
            assertEquals(4, titles.size());
            assertTrue(titles.contains(game.currentSong.getSongName()));
            String label = game.songInfoLabel.getText().toString();
            // Rounds 0 to 3 show the lyrics preview, with CRLF turned into newlines to match the
            // view. Rounds 7 to 11 try to play the tune and leave a not-playing toast. Rounds 4 to
            // 6 are not checked.
            if (q < 4) {
                assertEquals("What song starts with...", label);
                assertEquals(value("SELECT replace(lyrics_preview, '\\r\\n', char(10)) FROM midis WHERE _id = ?",
                        game.currentSong.getId()), game.songInfo.getText().toString());
            } else if (q >= 7) {
                assertEquals("What song is playing...", label);
                assertTrue(ShadowToast.getTextOfLatestToast().contains("not playing"));
            }
            int before = game.score;
            // Only round 1 is answered wrongly, and a wrong answer leaves the score unchanged.
            if (q == 1) {
                assertEquals("Oops! Correct answer is " + game.currentSong.getSongName(), answer(false));
                assertEquals(before, game.score);
            } else {
                assertEquals("You got it!", answer(true));
                assertTrue(game.score - before >= 2000 && game.score - before <= 9000);
            }
        }
        int score = game.score;
        assertEquals("Congratulations! You got the new high score :)\n\nPlay again?",
                press(DialogInterface.BUTTON_POSITIVE));
        assertEquals("High Score: " + score, game.highScoreView.getText().toString());
        assertEquals(String.valueOf(score), value("SELECT value FROM s WHERE code = 'highscore'"));
        assertEquals("Your score: 0", game.scoreView.getText().toString());
    }

    @Test
    public void bonusEndsAfterSevenSecondsAndGameEndsAtTwelveWithoutRecordOnTie() {
        start();
        // Moving startTime back 7001 ms puts the answer just past seven seconds, so it earns only
        // 2000. Answering 3000 ms late next adds more than 2000 and at most 6000.
        game.startTime -= 7001;
        answer(true);
        assertEquals(2000, game.score);
        game.startTime -= 3000;
        answer(true);
        assertTrue(game.score > 4000 && game.score <= 8000);
        db.execSQL("UPDATE s SET value = ? WHERE code = 'highscore'", new Object[]{game.score});
        int tie = game.score;

        // Setting guessCount to 10 skips to the last two rounds. The progress bar then reads 11,
        // and the twelfth answer ends the game.
        game.guessCount = 10;
        assertTrue(answer(false).startsWith("Oops!"));
        assertEquals(11, game.progressBar.getProgress());
        assertTrue(answer(false).startsWith("Oops!"));
        assertEquals("Game over! Play again?", press(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(game.isFinishing());
        // A score equal to the stored value leaves the stored value unchanged.
        assertEquals(String.valueOf(tie), value("SELECT value FROM s WHERE code = 'highscore'"));
    }
}
