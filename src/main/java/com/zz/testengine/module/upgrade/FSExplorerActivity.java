/*
 * Lets the user browse folders and reports one chosen file back by broadcast. onCreate wires the
 * list and chooses the start folder. open() rebuilds two lists in the same order: entries holds
 * File objects, with null for the ".." row, and the adapter holds the display strings, so a
 * clicked position indexes both. Clicks send folders and the ".." row to open() and files to
 * pick(). current tracks the folder on screen, and startFolder marks where Back stops climbing.
 */
package com.zz.testengine.module.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zz.testengine.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Picks an image file for the upgrade screens. It opens at /sdcard/ponversion (where they save
 * downloads), or at external storage when that folder is missing. Folders open in place, and the
 * ".." row opens the parent folder; picking a file broadcasts ACTION_FILE_SELECTOR with the
 * file's absolute path in the "path" extra and closes the screen. Back goes up one folder, and
 * leaves from the starting folder.
 */
public class FSExplorerActivity extends AppCompatActivity {

    public static final String ACTION_FILE_SELECTOR = "com.zz.testengine.action.FILE_SELECTOR";
    public static final String EXTRA_PATH = "path";
    private static final String UPGRADE_FOLDER = "/sdcard/ponversion";

    private TextView tvPath;
    private TextView tvEmpty;
    private ArrayAdapter<String> adapter;
    /**
     * open() fills this and the adapter rows in the same order, so a list position maps straight
     * to an entry; null stands for the ".." row.
     */
    private final List<File> entries = new ArrayList<>();
    /**
     * Set once in onCreate; onBackPressed finishes the screen instead of climbing when current
     * equals it.
     */
    private File startFolder;
    private File current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fs_explorer);
        setTitle("选择升级文件");
        tvPath = (TextView) findViewById(R.id.fs_path);
        tvEmpty = (TextView) findViewById(R.id.fs_empty);
        ListView listView = (ListView) findViewById(R.id.fs_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file == null) {
                    // The ".." row is added only when current's parent was non-null and readable,
                    // so getParentFile() is non-null here.
                    open(current.getParentFile());
                } else if (file.isDirectory()) {
                    open(file);
                } else {
                    pick(file);
                }
            }
        });

        File folder = new File(UPGRADE_FOLDER);
        // If the upgrade folder is absent or is a plain file, the list starts at external storage
        // instead.
        if (!folder.isDirectory()) {
            folder = android.os.Environment.getExternalStorageDirectory();
        }
        startFolder = folder;
        open(folder);
    }

    /**
     * Lists folder: a ".." row when the parent can be read (a null entry), sub-folders (shown
     * with a trailing '/'), then files, each by name. Hidden entries are left out.
     */
    private void open(File folder) {
        current = folder;
        tvPath.setText(folder.getAbsolutePath());
        // entries is cleared first and the adapter is rebuilt from it below, which keeps both
        // lists in the same order.
        entries.clear();
        File parentFolder = folder.getParentFile();
        if (parentFolder != null && parentFolder.canRead()) {
            entries.add(null);
        }
        int shown = 0;
        // listFiles returns null when the folder cannot be listed; then at most the ".." row
        // shows.
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Folders sort before files, then by case-insensitive name: "b", "A.bin" and
                    // "c.img" order as "b/", "A.bin", "c.img".
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File file : files) {
                // Dot-prefixed names are skipped and are not counted in shown.
                if (!file.getName().startsWith(".")) {
                    entries.add(file);
                    shown++;
                }
            }
        }
        // The first text is used when listFiles returned null and the second otherwise; shown
        // excludes the ".." row, so an unreadable, empty or all-hidden folder shows the message.
        tvEmpty.setText(files == null ? "无法读取该目录" : "该目录为空");
        tvEmpty.setVisibility(shown == 0 ? View.VISIBLE : View.GONE);
        adapter.clear();
        for (File file : entries) {
            if (file == null) {
                adapter.add("..");
            } else {
                adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void pick(File file) {
        // The path leaves as a broadcast, not an activity result, and finish() follows, so the
        // screen closes right after sending.
        Intent intent = new Intent(ACTION_FILE_SELECTOR);
        intent.putExtra(EXTRA_PATH, file.getAbsolutePath());
        // The upgrade screens register their receivers at runtime in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        File parent = current == null ? null : current.getParentFile();
        // Back climbs only while current is not the start folder and its parent is readable;
        // otherwise the default Back finishes the screen.
        if (parent != null && !current.equals(startFolder) && parent.canRead()) {
            open(parent);
        } else {
            super.onBackPressed();
        }
    }
}
