/*
 * Moves cached videos from an older on-disk layout to a newer one on a pool thread, then signals a
 * Handler. Construction starts the work at once. Each subdirectory of the download path is scanned
 * for files whose names have no dot. Such a file counts as old cache when the DIR record stored
 * for it in DownLoadManger equals the hash of userId plus its name. For each one, its metadata is
 * copied to a new key derived from userId, recruitId and videoId, and the file, its .pwd companion
 * and its directory are renamed to match.
 */
package com.ralnoto.wisdomtree.videocache;

import android.os.Handler;
import android.text.TextUtils;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.download.DownLoadManger;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 更新老缓存视频的保存路径
 * 
 */
public class CheckOldCacheUtil {

    private ArrayList<VideoCacheResult> oldVideoInfos = new ArrayList<VideoCacheResult>();

    public CheckOldCacheUtil(Handler handler,DownLoadManger downManger,String downPath,int code){
        checkOldLocalCache(handler,downManger,downPath,code);
    }

    /**
     * 查找本地老缓存视频
     */
    public void checkOldLocalCache(final Handler handler, final DownLoadManger downManger,final String downPath,final int code) {
        // The message with code is sent only if initOldLocalCache returns normally. Any exception,
        // including an IOException, is printed and no message is sent.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    initOldLocalCache(downManger,downPath);
                    handler.sendEmptyMessage(code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initOldLocalCache(DownLoadManger downManger,String downPath) throws IOException{
        oldVideoInfos.clear();
        // 取到下载目录下的缓存文件夹
        File[] cacheDirs = new File(downPath).listFiles();
        for (int i = 0; cacheDirs != null && i < cacheDirs.length; i++) {

            if (!cacheDirs[i].isFile()) {

                // 取到文件夹下的老缓存文件
                File[] cacheFiles = cacheDirs[i].listFiles();
                for (int j = 0; cacheFiles != null && j < cacheFiles.length; j++) {

                    String fileName = cacheFiles[j].getName();
                    // Names containing a dot, such as the .pwd companions, are skipped, so only
                    // bare names are taken as video files.
                    if (fileName.indexOf(".") == -1) {
                        String cacheDir = downManger.getVideoInfo(fileName + DownLoadManger.DIR);
                        // This is String.hashCode of userId followed by the file name, written in
                        // decimal and possibly negative. An old-layout record holds exactly this
                        // value under the DIR key.
                        String localDir = ""
                                + new StringBuilder().append(AbleApplication.userId).append(fileName).toString()
                                        .hashCode();

                        if (!TextUtils.isEmpty(cacheDir) && cacheDir.equals(localDir)) {
                            // 是老缓存数据
                            VideoCacheResult vc = getOldCacheData(downManger,localDir, fileName);
                            // 需要存的新顺序
                            int newName = (AbleApplication.userId + "_" + vc.recruitId + "_" + vc.videoId).hashCode();

                            // The parts are joined with no separator, so downPath must end with
                            // one. The directory name is newName followed by userId, the same
                            // value setNewCacheData stores under DIR.
                            String newDir = downPath + newName + AbleApplication.userId;

                            long length = downManger.getCacheVideoLength(fileName);
                            // The length is the one recorded under the old name. isDown becomes
                            // "1" only when that length is positive and the file is at least that
                            // long; for example, 5000 recorded with 3000 on disk gives "0".
                            if (length <= 0L) {
                                vc.isDown = "0";
                            } else if (cacheFiles[j].length() < length) {
                                vc.isDown = "0";
                            } else {
                                vc.isDown = "1";
                            }
                            // 保存新顺序缓存数据
                            setNewCacheData(downManger,vc,newName);

                            // 将老缓存文件名称改成新的顺序
                            File newCache = new File(cacheFiles[j].getParent() + "/" + newName);
                            // Metadata is written under the new key before any rename. The file
                            // renames happen inside the old directory before the directory itself
                            // is renamed, because their paths still point into it.
                            cacheFiles[j].renameTo(newCache);

                            // cacheFiles[j] still holds the old path after renameTo, since a File
                            // only names a path, so the companion is found by the old name.
                            File pwd = new File(cacheFiles[j].getPath() + ".pwd");
                            File newpwd = new File(cacheFiles[j].getParent() + "/" + newName + ".pwd");
                            pwd.renameTo(newpwd);

                            // 将老缓存目录名称改成新顺序的
                            File newCacheDir = new File(newDir);
                            cacheDirs[i].renameTo(newCacheDir);

                        }
                    }
                }
            }
        }
    }

    /**
     * 获取老缓存文件记录的数据
     * 
     * @param oldDir - 老数据记录中的路径
     * @param saveName - 老缓存文件的名称
     */
    private VideoCacheResult getOldCacheData(DownLoadManger downManger,String oldDir, String saveName) {

        VideoCacheResult vc = new VideoCacheResult();
        vc.fileName = saveName;
        vc.dir = oldDir;

        vc.courseName = downManger.getVideoInfo(saveName + DownLoadManger.CN);
        vc.chapterName = downManger.getVideoInfo(saveName + DownLoadManger.CPN);
        vc.lessonName = downManger.getVideoInfo(saveName + DownLoadManger.LN);
        vc.videoSize = downManger.getVideoInfo(saveName + DownLoadManger.VS);
        vc.videoId = downManger.getVideoInfo(saveName + DownLoadManger.VI);
        vc.recruitId = downManger.getVideoInfo(saveName + DownLoadManger.RI);
        vc.lessonId = downManger.getVideoInfo(saveName + DownLoadManger.LI);
        vc.lessonVideoId = downManger.getVideoInfo(saveName + DownLoadManger.LVI);
        vc.courseId = downManger.getVideoInfo(saveName + DownLoadManger.CI);
        vc.position = downManger.getVideoInfo(saveName + DownLoadManger.PO);
        vc.pcourseId = downManger.getVideoInfo(saveName + DownLoadManger.PID);
        vc.chapterId = downManger.getVideoInfo(saveName + DownLoadManger.CID);
        vc.videoUrl = downManger.getVideoInfo(saveName + DownLoadManger.VU);

        return vc;
    }

    /**
     * 保存新顺序缓存数据
     */
    private void setNewCacheData(DownLoadManger downManger,VideoCacheResult vc, int saveName) {

        // Mirrors getOldCacheData under the new int key, except that DIR gets the new directory
        // name and VU is written empty. The recorded length is then copied from the old name to
        // the new one.
        downManger.setVideoInfo(saveName + DownLoadManger.CN, vc.courseName);
        downManger.setVideoInfo(saveName + DownLoadManger.CPN, vc.chapterName);
        downManger.setVideoInfo(saveName + DownLoadManger.LI, vc.lessonId + "");
        downManger.setVideoInfo(saveName + DownLoadManger.LN, vc.lessonName);
        downManger.setVideoInfo(saveName + DownLoadManger.LVI, vc.lessonVideoId);
        downManger.setVideoInfo(saveName + DownLoadManger.VS, vc.videoSize);
        downManger.setVideoInfo(saveName + DownLoadManger.DIR, saveName + AbleApplication.userId);
        downManger.setVideoInfo(saveName + DownLoadManger.RI, vc.recruitId);
        downManger.setVideoInfo(saveName + DownLoadManger.CI, vc.courseId);
        downManger.setVideoInfo(saveName + DownLoadManger.PO, vc.position);
        downManger.setVideoInfo(saveName + DownLoadManger.PID, vc.pcourseId);
        downManger.setVideoInfo(saveName + DownLoadManger.CID, vc.chapterId);
        downManger.setVideoInfo(saveName + DownLoadManger.VI, vc.videoId);
        downManger.setVideoInfo(saveName + DownLoadManger.VU, "");

        downManger.setCacheVideoLength(String.valueOf(saveName), downManger.getCacheVideoLength(vc.fileName));
    }

}
