/*
 * Handles the Delete button of the delete-guide dialog. It reaches the long-pressed line and its
 * activity through the animation listener, removes that line's mapping from the activity's
 * highlighter, and marks the activity as having unsaved changes.
 */
package com.galvato;

import android.content.DialogInterface;
import android.util.Log;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final DeleteAnimationListener animationListener;

    public ConfirmDeleteListener(DeleteAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

        Log.d("Delete", "Selected");

        try {

            // The tag is the index i set in addLyricLine. A missing or non-numeric tag throws, the
            // catch below swallows it, and nothing is deleted.
            int pressedIndex = Integer
                    .parseInt(String.valueOf(animationListener.lineListener.line
                            .getTag()));
            Log.d("pressedIndex", String.valueOf(pressedIndex));

            if (pressedIndex < 0)
                return;

            animationListener.lineListener.activity.karaokeTrack
                    .removeMapping(pressedIndex);

            animationListener.lineListener.activity.hasUnsavedChanges = true;
        } catch (Exception e) {
            // ignored
        }
    }

}
