/*
 * Plain record of one listed file's name, path, type, size and time.
 */
package com.android.FileBrowser;

/**
 * 文件浏览中的一项
 */
public class FileInfo {
    public String Name;
    public String Path;
    public boolean IsDirectory;
    public long Size;
    public long ModifiedDate;
}
