/*
 * Exercises the karaoke player and editor against a fresh database. The cases cover lyrics and
 * details for midis, the guide toggle, the mature prompt for id 871, building a guide by tapping
 * lines during playback, and replaying a song's audio. Playback is simulated by advancing the
 * looper clock, and background loading is awaited before highlight maps are read.
 */
package com.galvato;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.PlayableType;
import app.ui.ListHighlighter;
import app.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KaraokePlayerTest extends PlayerTestBase {

    /**
     * Toasts are matched exactly, so the line break and punctuation must equal the app's text.
     */
    static final String NOT_PLAYING = "Music not playing.\nSorry about that...";

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static TextView line(KaraokePlayerActivity a, int i) {
        return (TextView) ((LinearLayout) a.findViewById(R.id.detail_container)).getChildAt(i);
    }

    @Test
    public void midiShowsLyricsAndDetailsAndTogglesGuide() throws Exception {
        // Stores a guide for midi 9001 before it opens, so the guide can become active.
        ListHighlighter.insertRecord(9001, PlayableType.MIDI, "5=1", db);
        KaraokePlayerActivity a = open(KaraokePlayerActivity.class, midi(9001, "la\nli"), "MIDI");

        assertEquals("Midi", ((TextView) a.findViewById(R.id.detail_song_name)).getText().toString());
        // The lyrics la and li yield their two line texts plus a single-space entry; lines leaves
        // out the container's last child.
        assertEquals(Arrays.asList("la", "li", " "), lines(a));
        a.onContextItemSelected(new RoboMenuItem(1));
        assertEquals("Album", ((TextView) a.songInfoView.findViewById(R.id.song_album)).getText().toString());

        waitFor(a::isKaraokeGuideActive);
        // Menu item 15 flips karaokeGuideEnabled on each click: off with a toast, then back on.
        menu(a, 15);
        assertFalse(SongPlayerActivity.karaokeGuideEnabled);
        assertEquals("Karaoke guide temporarily disabled.", ShadowToast.getTextOfLatestToast());
        menu(a, 15);
        assertTrue(SongPlayerActivity.karaokeGuideEnabled);
    }

    @Test
    public void midiHighlightsWithItsOwnGuideNotTheSongOfTheSameId() throws Exception {
        // The guide is stored for SONG id 1 while the player opens MIDI id 1. Key 5 must map to 1,
        // not to the song record's 3.
        ListHighlighter.insertRecord(1, PlayableType.SONG, "5=3", db);
        KaraokePlayerActivity a = open(KaraokePlayerActivity.class, 1, "MIDI");
        waitFor(a.loadTask::isCancelled);
        assertEquals(1, a.karaokeTrack.indexMap.get(5));
    }

    @Test
    public void matureMidiAsksFirstAndRemembersConfirm() {
        // The test expects id 871 to bring up the mature prompt before any playback.
        midi(871, "la");
        KaraokePlayerActivity a = open(KaraokePlayerActivity.class, 871, "MIDI");
        assertEquals("Mature Content", shadowOf(dialog()).getTitle().toString());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(a.isFinishing());

        // The device Back key leaves as the Back button does.
        a = open(KaraokePlayerActivity.class, 871, "MIDI");
        dialog().onBackPressed();
        idle();
        assertTrue(a.isFinishing());

        a = open(KaraokePlayerActivity.class, 871, "MIDI");
        // Before confirm no playback has been tried, so the not-playing toast must be absent.
        assertFalse(ShadowToast.showedToast(NOT_PLAYING));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirm starts the midi, whose hidden audio has no decoder here.
        assertTrue(ShadowToast.showedToast(NOT_PLAYING));
        assertTrue(HomeActivity.selectedIds.contains(871));

        // Resetting clears the latest dialog, so a null result proves that this open showed no
        // prompt.
        ShadowAlertDialog.reset();
        open(KaraokePlayerActivity.class, 871, "MIDI");
        assertNull(dialog());
    }

    @Test
    public void editorMapsRemovesSavesAndAsksBeforeLeaving() throws Exception {
        audio(StoragePaths.downloadsDir + "/e.mp3");
        // The song's guide column starts the editor; the guide saved over it is the one played.
        int id = song("Title", "one\ntwo", "5=1", "e.mp3");
        KaraokeEditorActivity e = open(KaraokeEditorActivity.class, id, "SONG");
        waitFor(e.loadTask::isCancelled);

        // A line tap after 400 ms, then another after a further 600 ms of playback, turn the
        // stored guide 5=1 into 2=1,5=2.
        play(400);
        line(e, 0).performClick();
        play(600);
        line(e, 1).performClick();
        assertEquals(ListHighlighter.titleTextColor, line(e, 1).getCurrentTextColor());
        assertEquals("2=1,5=2", e.karaokeTrack.toString());

        // A long press fades the line, then asks; Delete drops that line's mapping.
        line(e, 0).performLongClick();
        Animation fade = line(e, 0).getAnimation();
        fade.getTransformation(0, new Transformation());
        fade.getTransformation(10000, new Transformation());
        assertEquals("Delete Guide", shadowOf(dialog()).getTitle().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("5=2", e.karaokeTrack.toString());

        // With unsaved edits, Back asks and keeps the editor open. Once menu item 12 has saved 5=2
        // to the database, Back closes it.
        e.onBackPressed();
        assertEquals("Confim Exit", shadowOf(dialog()).getTitle().toString());
        assertFalse(e.isFinishing());

        menu(e, 12);
        assertEquals("5=2", ListHighlighter.toMapString(ListHighlighter.loadMap(id, PlayableType.SONG, db)));
        e.onBackPressed();
        assertTrue(e.isFinishing());
        e.stopPlayback();

        // The song player then highlights with the saved guide.
        SongDetailActivity p = open(SongDetailActivity.class, id, "SONG");
        play(1000);
        waitFor(() -> p.textViews.get(1).getCurrentTextColor() == ListHighlighter.highlightTextColor);
    }

    @Test
    public void editorClosesWithoutLyricsAndShowsInstructions() {
        // Using create alone is enough, because the editor finishes during creation when the
        // lyrics are only whitespace.
        KaraokeEditorActivity e = Robolectric.buildActivity(KaraokeEditorActivity.class,
                new android.content.Intent().putExtra("_id", song("T", " ", null, "e.mp3")).putExtra("PLAYABLE_TYPE", "SONG")).create().get();
        assertTrue(e.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please add lyrics"));

        e = open(KaraokeEditorActivity.class, song("T", "one", null, "e.mp3"), "SONG");
        menu(e, 11);
        assertEquals("How To Use Karaoke Editor", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void matureSongConfirmAndReplayPlayItsAudio() {
        String path = audio(StoragePaths.downloadsDir + "/m.mp3");
        // The new song row is moved to _id 871, so the song path meets the same prompt as the
        // midi.
        db.execSQL("UPDATE songs SET _id = 871 WHERE _id = ?", new Object[]{song("T", "la", null, "m.mp3")});
        KaraokePlayerActivity a = open(KaraokePlayerActivity.class, 871, "SONG");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(DataSource.toDataSource(path), shadowOf(a.mediaPlayer).getDataSource());

        // Play after the song has stopped starts the same audio again.
        a.stopPlayback();
        a.togglePlay(null);
        assertTrue(a.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(path), shadowOf(a.mediaPlayer).getDataSource());
    }
}
