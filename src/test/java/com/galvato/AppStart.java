/*
 * Drives a launcher start under Robolectric and reports the result on standard output instead of
 * asserting. The launcher intent goes to MidiListActivity, and the intent it starts is replayed
 * into HomeActivity. The main looper is then drained, the toolbar title, tab labels and list rows
 * are printed, and the decor view is drawn into a PNG file.
 */
package com.galvato;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here: launches MidiListActivity as the launcher
 * would, follows its forward to HomeActivity, prints what the home screen shows and saves it as
 * target/home.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MidiListActivity launcher = Robolectric.buildActivity(MidiListActivity.class, launch).setup().get();
        // The forward intent is whatever MidiListActivity started during setup; if it started
        // nothing, this is null and the next line fails.
        Intent forward = shadowOf(launcher).getNextStartedActivity();
        System.out.println("MidiListActivity forwards to " + forward.getComponent().getShortClassName()
                + (launcher.isFinishing() ? " and finishes" : ""));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, forward).setup().get();
        // Draining the main looper lets posted work, such as fragment and adapter set-up, finish
        // before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Toolbar: " + ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = home.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + i + ": " + tabs.getTabAt(i).getText());
        }
        ListView list = home.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        // The list may have no adapter yet; a null adapter prints no rows.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            System.out.println("Row " + i + ":" + texts(adapter.getView(i, null, list)));
        }

        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and native graphics mode is what makes
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // for the stream to open.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Collects visible text depth first: a hidden view hides its whole subtree, and each non-empty
     * TextView (buttons included) adds a leading space, so a row showing "A" then "B" yields " A
     * B".
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : " " + text;
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
