/*
 * Plain holder for a storage location's path and its removable and mounted flags.
 */
package com.ralnoto.wisdomtree.videocache;

public class StorageInfo {

    public String path;
    public boolean isRemoveable;
    public boolean isMounted;

}
