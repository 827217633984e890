/*
 * Handles the Close button of the delete-guide dialog: the click does nothing, so the line's
 * mapping stays and the dialog just closes.
 */
package com.galvato;

import android.content.DialogInterface;

public class CancelDeleteListener implements DialogInterface.OnClickListener {
    public final DeleteAnimationListener animationListener;

    public CancelDeleteListener(DeleteAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
