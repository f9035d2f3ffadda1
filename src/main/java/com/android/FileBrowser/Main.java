/*
 * Browses directories one at a time. viewFiles refills the shared files list and shows the names
 * in the same order, so a click position indexes straight into files. A directory click descends
 * into it, a file click asks another app to view the file, and back climbs one level until
 * currentPath equals rootPath.
 */
package com.android.FileBrowser;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 文件浏览：列出extra "path"目录中的文件（目录在前），点目录进入，点文件用能打开它的应用打开，
 * 返回键回到上一级，回到起始目录后关闭。
 */
public class Main extends ListActivity {

    /**
     * Absolute form of the starting directory; back navigation stops here.
     */
    private String rootPath;
    private String currentPath;
    /**
     * Sorted entries of currentPath, kept index-aligned with the adapter's rows.
     */
    private final ArrayList<FileInfo> files = new ArrayList<FileInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        rootPath = extras == null ? null : extras.getString("path");
        if (rootPath == null)
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File root = new File(rootPath);
        if (!root.exists())
            root.mkdirs();
        // Normalised so the string test in onBackPressed can match: File drops a trailing slash,
        // so "/sdcard/Docs/" becomes "/sdcard/Docs".
        rootPath = root.getAbsolutePath();
        viewFiles(rootPath);
    }

    private void viewFiles(String path) {
        currentPath = path;
        setTitle(path);
        files.clear();
        // listFiles gives null for a non-directory or an unreadable one, which leaves an empty
        // list.
        File[] list = new File(path).listFiles();
        for (int i = 0; list != null && i < list.length; i++) {
            File f = list[i];
            if (f.isHidden())
                continue;
            FileInfo info = new FileInfo();
            info.Name = f.getName();
            info.Path = f.getAbsolutePath();
            info.IsDirectory = f.isDirectory();
            info.Size = f.length();
            info.ModifiedDate = f.lastModified();
            files.add(info);
        }
        Collections.sort(files, new FileComparator());
        ArrayList<String> names = new ArrayList<String>();
        for (FileInfo info : files)
            names.add(info.IsDirectory ? info.Name + "/" : info.Name);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        FileInfo info = files.get(position);
        if (info.IsDirectory) {
            viewFiles(info.Path);
            return;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(info.Path)).toString());
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setDataAndType(Uri.fromFile(new File(info.Path)), type == null ? "*/*" : type);
        try {
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            Toast.makeText(this, "无法打开该文件", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (currentPath != null && !currentPath.equals(rootPath)) {
            // At a filesystem root getParentFile is null and the screen closes. Example: with root
            // /sdcard/Docs and current /sdcard/Docs/a/b, back goes to /sdcard/Docs/a, then to
            // /sdcard/Docs, and the next back closes.
            File parent = new File(currentPath).getParentFile();
            if (parent != null) {
                viewFiles(parent.getAbsolutePath());
                return;
            }
        }
        super.onBackPressed();
    }
}
