/*
 * Extends the activity's search watcher, so each text change still reruns the search, then shows
 * the clear button while the box has text and removes it from layout when empty.
 */
package com.galvato;

import android.view.View;

public class ClearButtonWatcher extends DownloadsActivity.SearchTextWatcher {

    public final DownloadsActivity outerActivity;

    public ClearButtonWatcher(DownloadsActivity outerActivity) {
        outerActivity.super();
        this.outerActivity = outerActivity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        DownloadsActivity.clearButtonOf(outerActivity).setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
    }
}
