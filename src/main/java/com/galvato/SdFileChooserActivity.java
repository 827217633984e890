/*
 * Lets the user browse folders from /sdcard and pick one file, handing its path back to the caller
 * as the "fileSelected" result extra. onCreate reads an optional "filterFileExtension" list into a
 * FileFilter, then populateList shows the starting directory. A tap on a folder or on the ".."
 * entry, and each Back press below the top, lists the new directory again through populateList. A
 * tap on a file sets selectedFile, sets RESULT_OK and finishes. currentDirectory is the state that
 * both clicks and Back move.
 */
package com.galvato;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import app.data.SortableEntry;
import app.ui.FileListAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SdFileChooserActivity extends androidx.appcompat.app.AppCompatActivity {
    public FileListAdapter fileAdapter;
    public FileFilter fileFilter;
    /**
     * Compared with the text from the last dot onward, so entries need the leading dot, such as
     * ".mp3"; ArrayList.contains uses equals, so case must match too.
     */
    public ArrayList<String> filterExtensions;
    public File currentDirectory;
    public File selectedFile;
    public ListView fileListView = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_file_chooser);

        fileListView = findViewById(R.id.list_view);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getStringArrayList("filterFileExtension") != null) {
                filterExtensions = extras.getStringArrayList("filterFileExtension");
                // Without this extra, fileFilter stays null and populateList lists every entry.
                this.fileFilter = new FileFilter() {

                    // For "song.kar" the tested suffix is ".kar"; a file whose name has no dot is
                    // rejected, while directories always pass so browsing still works.
                    public boolean accept(File file) {
                        // Keep directories and files with an allowed extension
                        return file.isDirectory() || file.getName().contains(".") && getFilterExtensions(SdFileChooserActivity.this).contains((file.getName().substring(file.getName().lastIndexOf("."))));
                    }

                };
            }
        }


        this.currentDirectory = new File("/sdcard/");
        populateList(this.currentDirectory);
    }

    /**
     * Rebuilds the adapter for directory f: visible folders sorted, then visible files sorted,
     * with a ".." entry first below the top. The click listener is registered again on each call.
     */
    public final void populateList(File f) {
        File[] files = null;
        if (this.fileFilter != null)
            files = f.listFiles(this.fileFilter);
        else
            files = f.listFiles();

        List<SortableEntry> dirsList = new ArrayList<>();
        List<SortableEntry> fileList = new ArrayList<>();

        // If listFiles returns null, for example when f is not a readable directory, the loop
        // throws and the catch leaves both lists empty, so at most the ".." entry is shown.
        try {
            for (File file : files) {
                if (file.isDirectory() && !file.isHidden())
                    dirsList.add(new SortableEntry(file.getName(), getString(R.string.folder), file.getAbsolutePath(), true, false));
                else {
                    if (!file.isHidden()) {   // Do not list hidden files
                        // The size label is the raw byte count from File.length().
                        fileList.add(new SortableEntry(file.getName(), getString(R.string.fileSize) + ": " + file.length(), file.getAbsolutePath(), false, false));
                    }
                }

            }
        } catch (Exception e) {
            // noop
        }

        Collections.sort(dirsList);
        Collections.sort(fileList);
        dirsList.addAll(fileList);
        // No ".." entry in a folder named "sdcard" (any case) or at the filesystem root; the
        // entry's path is f.getParent().
        if (!f.getName().equalsIgnoreCase("sdcard") && f.getParentFile() != null) {
            dirsList.add(0, new SortableEntry("..", getString(R.string.parentDirectory), f.getParent(), false, true));
        }

        fileAdapter = new FileListAdapter(this, R.layout.file_view, dirsList);

        this.fileListView.setAdapter(this.fileAdapter);

        this.fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Sort through item and see what it is
                SortableEntry selected = getFileAdapter(SdFileChooserActivity.this).getItem(position);
                // The ".." entry is flagged as parent rather than directory, so both flags are
                // checked before relisting by path.
                if (selected.isDirectory() || selected.isParent()) {
                    currentDirectory = new File(selected.getPath());
                    populateList(currentDirectory);

                } else {
                    selectedFile = new File(selected.getPath());

                    Intent intent = new Intent();
                    // Only a leading "/sdcard" in the path is replaced with the platform's external
                    // storage path.
                    intent.putExtra("fileSelected", getSelectedFile(SdFileChooserActivity.this).getAbsolutePath().replaceFirst("^/sdcard", Environment.getExternalStorageDirectory().getPath()));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

        });
    }

    public static FileListAdapter getFileAdapter(SdFileChooserActivity activity) {
        return activity.fileAdapter;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks one level up, like the ".." entry, until it reaches a folder named exactly
        // "sdcard" or the root, then finishes without calling setResult. Returning false after
        // handling keeps super.onKeyDown from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!this.currentDirectory.getName().equals("sdcard") && this.currentDirectory.getParentFile() != null) {
                this.currentDirectory = this.currentDirectory.getParentFile();
                populateList(this.currentDirectory);
            } else
                this.finish();

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    public static File setCurrentDirectory(SdFileChooserActivity activity, File value) {
        activity.currentDirectory = value;
        return activity.currentDirectory;
    }

    public static File getCurrentDirectory(SdFileChooserActivity activity) {
        return activity.currentDirectory;
    }

    public static void showDirectory(SdFileChooserActivity activity, File directory) {
        activity.populateList(directory);
    }

    public static File setSelectedFile(SdFileChooserActivity activity, File value) {
        activity.selectedFile = value;
        return activity.selectedFile;
    }

    public static File getSelectedFile(SdFileChooserActivity activity) {
        return activity.selectedFile;
    }

    /**
     * Raw list used by the filter; null when no "filterFileExtension" extra was given.
     */
    public static ArrayList getFilterExtensions(SdFileChooserActivity activity) {
        return activity.filterExtensions;
    }
}
