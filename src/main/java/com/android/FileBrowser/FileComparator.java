/*
 * Sorts directories ahead of files, then orders each group by case-sensitive name comparison; only
 * the sign of the result matters.
 */
package com.android.FileBrowser;

import java.util.Comparator;

public class FileComparator implements Comparator<FileInfo> {
    @Override
    public int compare(FileInfo source, FileInfo target) {
        if (source.IsDirectory && !target.IsDirectory) return -1000;
        if (!source.IsDirectory && target.IsDirectory) return 1000;
        return source.Name.compareTo(target.Name);
    }
}
