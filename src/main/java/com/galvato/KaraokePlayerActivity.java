/*
 * Plays a song or MIDI entry from the local database with its lyrics laid out one view per line,
 * which a ListHighlighter highlights against playback. onCreate reads the row and builds the line
 * views, then starts LoadSongTask. It either plays at once by type and file format or waits behind
 * a content-warning dialog, and it loads ads for the non-full version. In edit mode, tapping a
 * line maps it to the playback position and long-pressing starts deletion; both set
 * hasUnsavedChanges, which saveChanges clears and onBackPressed checks. Subclasses change behavior
 * through isEditMode, isRecordMode, setupLayout and loadAdOnStart.
 */
package com.galvato;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.data.PlayableType;
import app.ui.ListHighlighter;
import app.util.AppException;
import app.util.ContentWarning;
import app.util.StringUtils;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * View Karaoke or view and edit karaoke guides (map lyrics to audio)
 */
public class KaraokePlayerActivity extends SongPlayerActivity {

	/**
	 * Guards onSongCompleted so an ad is not shown again while this is true; the full-screen
	 * callbacks set it back to false on dismissal or failure.
	 */
	public boolean adShown = false;

	/**
	 * Set when an ad loads, and set to null once it is shown or fails to load, so a shown ad is
	 * never shown twice.
	 */
	public InterstitialAd adInterstitial;
	/**
	 * Row id from the intent extra "_id", 0 when absent; it is also the key for content ratings
	 * and for saving the guide.
	 */
	public int playableId;
	public boolean adLoaded;
	/**
	 * Set by a line tap in edit mode and by ConfirmDeleteListener, cleared only by saveChanges,
	 * and read by onBackPressed.
	 */
	public boolean hasUnsavedChanges = false;

	/**
	 * Asks for confirmation before leaving when there are unsaved changes.
	 */
	@Override
	public void onBackPressed() {

		// Without unsaved changes Back behaves normally; otherwise the user must confirm leaving.
		if (!hasUnsavedChanges)
			super.onBackPressed();
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Confim Exit");
			builder.setMessage("You have unsaved changes. Exit editor?");
			builder.setPositiveButton("Exit",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Calls the superclass handler directly so this override's
							// unsaved-changes check is skipped and the dialog does not reopen.
							KaraokePlayerActivity.super.onBackPressed();
						}
					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
		}
	}

	/**
	 * Update the offset edit text field.
	 */
	public final void updateOffsetField() {

		// Outside edit mode nothing is written to the field.
		if (!isEditMode())
			return;

		EditText offsetInput = findViewById(R.id.offset);
		// Needs karaokeTrack, so it may be called only after onCreate has built the highlighter.
		offsetInput.setText(String.valueOf(karaokeTrack.getPosition()));
	}

	@Override
	public void onCreate(Bundle bundle) {

		super.onCreate(bundle);

		Log.d("Player", "KaraokePlayerActivity");

		// Makes onResume start the progress task even in the full version, where it otherwise
		// returns early.
		pendingResumeToggle = true;

		// In record mode, if AppUtils.requestRecordPermission returns false, onCreate stops here,
		// before any layout, query or playback.
		if (isRecordMode() && !AppUtils.requestRecordPermission(this))
			return;

		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// setupLayout may be overridden, and every view found below must exist in the layout it
		// sets.
		setupLayout();

		List<TextView> lineTracker;
		LinearLayout.LayoutParams layParams;

		int i, len;
		String[] textLines;
		LinearLayout lyricsLayoutContainer;

		// The playable type comes from the intent extra "PLAYABLE_TYPE" and chooses both the table
		// and the player.
		songType = PlayableType.parse(getIntent().getStringExtra("PLAYABLE_TYPE"));

		Log.d("INTENT_PLAYABLE_TYPE", songType.name());

		playableId = getIntent().getIntExtra("_id", 0);
		songId = playableId;

		// Songs and MIDI entries live in different tables with different columns. guide exists
		// only in songs, and album, genre, composer and description only in midis, so the column
		// reads below branch on the same type.
		String fetchSongSql = "SELECT _id, artist, title, lyrics, guide, fileName, duration, created_by, source_url FROM songs WHERE _id = ?";

		if (songType != PlayableType.SONG) {
			fetchSongSql = "SELECT _id, artist, title, lyrics, fileName, genre, album, description, composer, created_by, source_url, duration FROM midis WHERE _id = ?";
		}

		Cursor data = getDatabase().rawQuery(
				fetchSongSql,
								new String[] { String.valueOf(playableId) });

		// No row for the id: the cursor is closed, the error goes to handlePlaybackError, and
		// nothing else is built. Every other exit path also closes the cursor, either on the
		// edit-mode lyrics check or after the last read at the end.
		if (!data.moveToFirst()) {
			data.close();
			handlePlaybackError(null);
			return;
		}

		songTitle = data.getString(data.getColumnIndex("title"));
		songArtist = data.getString(data.getColumnIndex("artist"));

		titleView = findViewById(R.id.detail_song_name);
		titleView.setText(songTitle);

		artistView = findViewById(R.id.detail_artist);
		artistView.setText(songArtist);

		// duration
		songDuration = data.getString(data.getColumnIndex("duration"));

		// MIDI rows supply extra metadata, while songs supply the karaoke guide path instead.
		if (songType == PlayableType.MIDI) {

			songAlbum = data.getString(data.getColumnIndex("album"));
			songGenre = data.getString(data.getColumnIndex("genre"));
			songComposer = data.getString(data
												.getColumnIndex("composer"));
			songMore = data.getString(data.getColumnIndex("description"));

		} else {
			karaokeFilePath = data.getString(data.getColumnIndex("guide"));
		}

		audioSourceUrl = data.getString(data.getColumnIndex("source_url"));
		songCreator = data.getString(data.getColumnIndex("created_by"));

		audioByView = findViewById(R.id.detail_audio_creator);

		progressBar = findViewById(R.id.detail_seek);
		progressBar.setOnSeekBarChangeListener(this);

		playButton = findViewById(R.id.toggle_play);

		// Runs after audioByView and songCreator are set, since the label depends on both.
		updateAudioByLabel();

		registerForContextMenu(artistView);
		registerForContextMenu(titleView);

		lyrics = data.getString(data.getColumnIndex("lyrics"));

		// A null lyrics column becomes empty so the trim and split below cannot throw.
		if (lyrics == null) {
			lyrics = "";
		}

		// The editor needs lyrics to map, so blank lyrics end the activity after a toast.
		if (isEditMode() && lyrics.trim().length() < 1) {

			AppUtils.showLongToast("Please add lyrics to use the Karaoke Editor. Add lyrics by choosing Edit Song Details.",
							this);

			data.close();
			finish();
			return;
		}

		// The pattern is the literal four characters backslash, r, backslash, n, as stored in the
		// text. For example, "a\r\nb" written that way becomes "a" and "b" after the split. Java's
		// split drops trailing empty strings, so trailing blank lines get no view.
		lyrics = lyrics.replace("\\r\\n", "\n");
		textLines = lyrics.split("\n");

		len = textLines.length;

		lyricsLayoutContainer = findViewById(R.id.detail_container);

		layParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layParams.setMargins(5, 0, 5, 0);

		// Capacity is len, though len + 1 views end up in the list because of the padding line
		// added after the loop.
		lineTracker = new ArrayList<TextView>(len);

		for (i = 0; i < len; ++i) {

			// Blank lines still get a view holding a single space, so each view's tag index i
			// stays equal to its line number in the lyrics.
			if (textLines[i].length() == 0)
				textLines[i] = " ";

			// addLyricLine inserts each view before the container's last child, so the lines keep
			// their order ahead of whatever view the layout places last.
			lineTracker.add(addLyricLine(textLines[i], layParams,
					lyricsLayoutContainer, i));
		}

		// the last line is always empty to allow highlighting last line.
		lineTracker.add(addLyricLine(" ", layParams,
				lyricsLayoutContainer, i));

		// The highlighter gets every line view, including the padding line, plus the artist view
		// and the scroll container.
		karaokeTrack = new ListHighlighter(lineTracker, artistView,
				getLyricsContainer());
		// Auto-scroll is on only outside edit mode; menu item 15 can change it later.
		karaokeTrack.setAutoScroll(!isEditMode());

		// Song loading runs on the shared thread pool, so it continues in parallel with the rest
		// of onCreate.
		loadTask = new LoadSongTask(playableId, songType);
		loadTask
				.executeOnExecutor(LoadSongTask.THREAD_POOL_EXECUTOR);

		// Must come after karaokeTrack is created above.
		updateOffsetField();

		// Example: if parseDurationMs turns the duration text into 215000, the seek bar ranges
		// from 0 to 215000 ms.
		progressBar.setMax(StringUtils.parseDurationMs(songDuration));

		// Read before the cursor closes because the warning dialog's Confirm callback plays this
		// path later.
		defaultAudioPath = data.getString(data.getColumnIndex("fileName"));

		data.close();

		// A warning appears only when a rating exists for this id and the id is not yet in
		// HomeActivity.selectedIds. Confirming adds the id, so the next open of the same entry
		// plays at once.
		ContentWarning warning = SongPlayerActivity.contentRatings.get(playableId);

		if (!HomeActivity.selectedIds.contains(playableId) && warning != null) {
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
			builder.setTitle(warning.getTitle());
			builder.setMessage(warning.getMessage());
	
			builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
	
					// Unlike the path without a warning, this calls loadAdOnStart whatever
					// fullVersion is; in the record subclass that call starts recording.
					HomeActivity.selectedIds.add(playableId);
					playDefaultAudio(defaultAudioPath);
					loadAdOnStart();
	
				}
			});
	
			builder.setNegativeButton("Back",
					new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining the warning leaves without playing anything.
							finish();
						}
					});

			// The device Back key cancels the dialog, and that leaves as the Back button does.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
	
			builder.show();
	
		} else {
	
			// MIDI entries always go to the MIDI player with false as the second argument; songs
			// pass true for both galvato formats.
			if (songType == PlayableType.MIDI) {
	
				playMidi(defaultAudioPath, false);
	
			} else {
	
				// Songs choose a player by file format, checking galvato2 before galvato; anything
				// else is played as a plain audio file.
				if (StringUtils.isGalvato2File(defaultAudioPath))
					playMidi(defaultAudioPath, true);
				else if (StringUtils.isGalvatoFile(defaultAudioPath))
					playGalvatoFile(defaultAudioPath, true);
				else
					playAudioFileSafely(defaultAudioPath);
			}
	
			// In the record subclass this call starts the recorder instead of loading an ad.
			if (!SongPlayerActivity.fullVersion)
				loadAdOnStart();
		}

		// The interstitial loaded here is shown later by onSongCompleted.
		if (!SongPlayerActivity.fullVersion)
			showInterstitialAd();

	}

	/**
	 * Adds one lyrics line view above the last child of the container.
	 * In edit mode, tapping the line maps it to the current playback position.
	 */
	@Override
	public TextView addLyricLine(String text,
										LinearLayout.LayoutParams layParams, LinearLayout lyricsContainer, final int i) {

		final TextView line = new TextView(this);
		line.setText(text);
		line.setGravity(Gravity.CENTER_HORIZONTAL);
		line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		line.setTextColor(ListHighlighter.defaultTextColor);
		line.setLayoutParams(layParams);
		line.setLongClickable(true);
		// The tag is later read back by ConfirmDeleteListener as the index whose mapping is
		// removed.
		line.setTag(i);

		// Addview returns void.
		lyricsContainer.addView(line, lyricsContainer.getChildCount() - 1);

		// Outside edit mode lines are display only, with no tap or long-press handling.
		if (!isEditMode())
			return line;

		line.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without a player or highlighter there is no position to record, so the tap only
				// shows a toast.
				if (mediaPlayer == null || karaokeTrack == null) {

					AppUtils.showLongToast("Audio not playing. Highlight not saved.",
							KaraokePlayerActivity.this);

					return;
				}

				// Marks the tapped line, then maps row i + 1 to the position. For example, at
				// 12,345 ms integer division by 200 gives step 61.
				line.setTextColor(ListHighlighter.titleTextColor);
				// playback position in steps of 200 ms
				karaokeTrack.mapRow(
						mediaPlayer.getCurrentPosition() / 200, i + 1);

				hasUnsavedChanges = true;
			}
		});

		// A long press starts the fade, which ends in the delete-guide dialog.
		line.setOnLongClickListener(new LineLongClickListener(this, line));
		return line;
	}

	@Override
	public void playDefaultAudio(String filePath){
		// Ignores filePath and always plays defaultAudioPath, with the player onCreate picks for
		// the type and format.
		if (songType == PlayableType.MIDI)
			playMidi(defaultAudioPath, false);
		else if (StringUtils.isGalvato2File(defaultAudioPath))
			playMidi(defaultAudioPath, true);
		else if (StringUtils.isGalvatoFile(defaultAudioPath))
			playGalvatoFile(defaultAudioPath, true);
		else
			playAudioFileSafely(defaultAudioPath);
	}

	@Override
	public void onSongCompleted() {

		// Only one ad per shown interstitial: once shown, adInterstitial is null until another
		// loads.
		if (adShown)
			return;

		if (adInterstitial != null && adLoaded) {
			adInterstitial.show(this);
			adShown = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Edit mode offers ids 11 and 12, view mode offers 15, 9 (songs only) and 10, and 3 is
		// always added. Ids not handled in onOptionsItemSelected here go to the superclass.
		if (isEditMode()) {

			menu.add(0, 11, 0, "Instructions");

			MenuItem saveItem = menu.add(0, 12, 0, "Save Changes");
			saveItem.setIcon(android.R.drawable.ic_menu_save);

			saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		} else {

			if (isKaraokeGuideActive())
				menu.add(0, 15, 0, "Toggle Karaoke Guide");

            if (songType == PlayableType.SONG)
                menu.add(0, 9, 0, getResources().getString(R.string.edit_song));

			menu.add(0, 10, 0, "Copy Lyrics");
		}

		menu.add(0, 3, 0, "About");

		return true;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Stops the playback sync task with interruption so it does not outlive the activity.
		if (progressTask != null)
			progressTask.cancel(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// handle instructions
		if (item.getItemId() == 11) {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("How To Use Karaoke Editor");

			StringBuilder message = new StringBuilder();

			message.append("The following steps will guide you in adding highlights to your Galvato lyrics.\n\n");
			message.append("1. To add a highlight, tap the line on the lyrics while audio is playing. ");
			message.append("The color of the text changes when the line is tapped.\n\n");

			message.append("2. To preview the highlights you added, use the seekbar.\n\n");

			message.append("3. To edit previous highlights, just tap the line again while audio is playing. ");
			message.append("This will replace any previous highlight on the specific lyrics line.\n\n");

			message.append("4. To edit missed lines, use the seekbar and tap the specific line while audio is playing.\n\n");

			message.append("5. Do not forget to Save your highlights by selecting Options ");
			message.append("\u00bb Save Changes\n\n");

			message.append("6. To remove lyrics guide, long press the lyrics line.");

			alert.setMessage(message.toString());

			alert.setNegativeButton("Close", AppUtils.noOpListener);

			// Pauses playback first so the audio does not keep running behind the video.
			alert.setNeutralButton("Tutorial Video",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

							pausePlayback();
							AppUtils.openYoutube("PMPUKG9sViQ", KaraokePlayerActivity.this);
						}
					});

			alert.setCancelable(true);
			alert.show();

			return true;
		}

		// save changes
		if (item.getItemId() == 12) {

			saveChanges();
			return true;
		}

		if (item.getItemId() == 15) {

			// karaokeGuideEnabled is static, so the toggle carries over to other player screens.
			// Turning it off also clears the current highlights.
			boolean wasKaraokeOn = SongPlayerActivity.karaokeGuideEnabled;

			String msg = "Karaoke guide successfully enabled.";

			if (wasKaraokeOn) {
				msg = "Karaoke guide temporarily disabled.";
				karaokeTrack.resetHighlights();
			}

			AppUtils.showLongToast(msg, KaraokePlayerActivity.this);
			SongPlayerActivity.karaokeGuideEnabled = !wasKaraokeOn;

			// In edit mode auto-scroll stays off whatever the guide setting.
			if (!isEditMode())
				karaokeTrack
						.setAutoScroll(SongPlayerActivity.karaokeGuideEnabled);

			return true;
		}

		// Ids 17, 18 and 19 all fall through to the superclass call at the end after their own
		// handling.
		if (item.getItemId() == 17) {

            showOffsetEditor(null);

		// clear lyrics guide.
		} else if (item.getItemId() == 18) {

			// nothing to clear
			if (karaokeTrack == null || karaokeTrack.isIndexEmpty())
				return super.onOptionsItemSelected(item);

			// Highlights are cleared before the index, so no line stays colored for a mapping that
			// no longer exists.
			karaokeTrack.resetHighlights();
			karaokeTrack.clearIndex();

			//reset lyrics guide.
		} else if (item.getItemId() == 19) {

			// nothing to reset
			if (karaokeTrack == null || karaokeTrack.isIndexEmpty())
				return super.onOptionsItemSelected(item);

            // Reset clears the mapping and, for anything other than a song, reloads the stored map
            // under the MIDI type. If loading throws AppException, the index stays empty.
            karaokeTrack.resetHighlights();
            karaokeTrack.clearIndex();

            //don't refresh lyrics guide if this is an uploaded karaoke file
            if (songType == PlayableType.SONG)
                return super.onOptionsItemSelected(item);

            try {
                applyKaraokeHighlights(ListHighlighter.loadMap(songId, PlayableType.MIDI, database));
            } catch (AppException e) {
                // ignored
            }
        }

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {

		super.onResume();

		// The full version returns early unless onCreate requested the toggle. The task is created
		// once; later resumes call setPaused(false).
		if (SongPlayerActivity.fullVersion && !pendingResumeToggle)
			return;

		// The sync task is created once; later resumes only unpause it.
		if (progressTask == null) {

			progressTask = new SongPlayerActivity.PlaybackSyncTask();
			progressTask.executeOnExecutor(PlaybackSyncTask.THREAD_POOL_EXECUTOR);
		} else {
			progressTask.setPaused(false);
		}
	}

	/**
	 * Save the mapping to database.
	 */
	public final void saveChanges() {

		Log.d("midiId", String.valueOf(playableId));
		Log.d("currentType", songType.name());

		String dataMsg = "No lyrics guide was saved.";

		// Writes only when there are mappings. Deleting before inserting keeps one record per id
		// and type, and with an empty index any earlier stored record is left untouched.
		if (karaokeTrack != null && !karaokeTrack.isIndexEmpty()) {

			// avoid inserting twice
			ListHighlighter.deleteRecord(playableId, songType, getDatabase());
			ListHighlighter.insertRecord(playableId, songType, karaokeTrack.toString(), getDatabase());

			dataMsg = "Changes successfully saved.";
		}

		AppUtils.showLongToast(dataMsg, this);

		// forces reload of the song details
		if (songType == PlayableType.SONG)
			SongDetailActivity.reloadRequested = true;

		// Cleared even when nothing was written, so Back no longer asks to confirm.
		hasUnsavedChanges = false;
	}

	public final void showInterstitialAd() {
		// The ad SDK is initialized before the load request; the completion callback does nothing.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(this, getString(R.string.after_karaoke_interstitial), adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				adInterstitial = interstitialAd;
				Log.i("Ad onAdLoaded", "onAdLoaded");

				// adLoaded is not reset anywhere in this class; onSongCompleted relies on
				// adInterstitial being null after a show.
				adLoaded = true;

				adInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						// Called when ad is dismissed.
						Log.d("AdDismissed", "The ad was dismissed.");
						adShown = false;
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						// Called when ad fails to show.
						Log.d("AdFailedToShow", "The ad failed to show.");
						adShown = false;
					}

					@Override
					public void onAdShowedFullScreenContent() {
						// Called when ad is shown.
						adInterstitial = null;

						Log.d("Ad", "The ad was shown.");

					}
				});
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// Handle the error
				Log.i("Ad FailedToLoad", loadAdError.getMessage());
				// After a failed load, onSongCompleted finds no ad and shows nothing.
				adInterstitial = null;
				adShown = false;
			}
		});
	}

	/**
	 * KaraokeRecordActivity returns true, which makes onCreate ask for the record permission
	 * first.
	 */
	public boolean isRecordMode() {
		return false;
	}

	/**
	 * Called inside on create
	 */
	public void loadAdOnStart() {

		loadAd();
	}

	/**
	 * Return true if track is being edited
	 */
	public boolean isEditMode() {

		// False here, so this class is the viewer; onCreate, addLyricLine and both menu methods
		// branch on this value.
		return false;
	}

	/**
	 * Runs before onCreate looks up any views, so the layout must contain every id used there. The
	 * offset views are kept for the offset editor.
	 */
	public void setupLayout() {

		setContentView(R.layout.karaoke_player);
		offsetEditor = findViewById(R.id.offset_picker);
		offsetInput = findViewById(R.id.offset);
	}
}
