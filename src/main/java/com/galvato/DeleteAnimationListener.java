/*
 * Drives the long-press feedback on a lyric line. While the fade-in plays, the line shows dark
 * cyan text on white; when it ends, the line goes back to default colors and a Delete/Close dialog
 * opens. The dialog's two button listeners each keep this listener so they can reach the line and
 * the activity.
 */
package com.galvato;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.animation.Animation;

import app.ui.ListHighlighter;

public class DeleteAnimationListener implements Animation.AnimationListener {

    public final LineLongClickListener lineListener;

    public DeleteAnimationListener(LineLongClickListener lineListener) {

        this.lineListener = lineListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        lineListener.line.setBackgroundColor(Color.WHITE);

        lineListener.line.setTextColor(lineListener.activity.getResources()
                .getColor(R.color.cyan_dark));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    @Override
    public void onAnimationEnd(Animation animation) {

        // Resetting to the default text color also removes the tapped-line color that addLyricLine
        // sets in edit mode.
        lineListener.line.setBackgroundColor(Color.TRANSPARENT);
        lineListener.line.setTextColor(ListHighlighter.defaultTextColor);

        AlertDialog.Builder alert = new AlertDialog.Builder(
                lineListener.activity);
        alert.setTitle("Delete Guide");
        alert.setMessage("Delete lyrics guide for this line?");
        alert.setIcon(R.drawable.app_logo);

        alert.setPositiveButton("Delete",
                new ConfirmDeleteListener(this));

        alert.setNegativeButton("Close",
                new CancelDeleteListener(this));

        alert.show();
    }

}
