/*
 * Runs the karaoke player with isEditMode answering true.
 */
package com.galvato;

public class KaraokeEditorActivity extends KaraokePlayerActivity {

    @Override
    public boolean isEditMode() {
        return true;
    }
}
