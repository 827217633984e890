/*
 * Starts the delete flow for a lyric line: a long press plays the platform fade-in on it, and
 * DeleteAnimationListener opens the delete dialog when the fade ends.
 */
package com.galvato;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class LineLongClickListener implements View.OnLongClickListener {
    public final KaraokePlayerActivity activity;
    public final TextView line;

    public LineLongClickListener(KaraokePlayerActivity activity, TextView line) {

        this.activity = activity;
        this.line = line;

    }

    @Override
    public boolean onLongClick(View v) {

        Animation anim = AnimationUtils.loadAnimation(
                activity, android.R.anim.fade_in);
        anim.setAnimationListener(new DeleteAnimationListener(this));
        line.startAnimation(anim);

        // Returning true consumes the long press, so the line's tap listener does not also map it.
        return true;
    }
}
