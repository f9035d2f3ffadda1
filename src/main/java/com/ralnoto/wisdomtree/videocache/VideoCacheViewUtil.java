/*
 * Builds the rows of the cached-video list into a LinearLayout and handles their taps, long
 * presses and delete buttons. It calls back into VideoCacheActivity, which the Context must be.
 * initData must run first, since it sizes the arrays each built row is stored into. All rows share
 * two modes: edit mode, where taps toggle selection, and an open-delete state, where one row is
 * shifted to show its delete button and taps do not play. videoId and timeProgress remember a
 * video so that tapping it again opens a dialog instead of playing.
 */
package com.ralnoto.wisdomtree.videocache;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.xdownload.DownloadManager;
import com.ralnoto.wisdomtree.xdownload.DownloadTask;

import java.util.ArrayList;

/**
 * 视频缓存公共界面
 * 
 */
public class VideoCacheViewUtil {

    /**
     * True while a row, held in itemView and itemDelete, is shifted open to show its delete
     * button.
     */
    private boolean isItemDel = false;
    private boolean isEdit = false;

    private View itemView;
    private TextView itemDelete;
    private View[] itemViews;
    private View[] checkViews;

    private String videoPath;
    private String url;
    /**
     * -1 means no video is remembered. A positive value equal to a row's videoId makes a tap on
     * that row show the scan dialog.
     */
    private int videoId = -1;
    private int timeProgress = -1;

    public void initData(int size) {

        checkViews = new View[size];
        itemViews = new View[size];
    }

    /**
     * 添加条目视图
     * 
     * @param container - 添加条目父容器
     * @param videoCaches - 条目数据
     * @param downloadManager - 下载管理类
     * @param downPath - 保存路径
     * @param start - 条目在全部条目中的起始位置
     */
    public void initCacheItemView(final Context context, final LinearLayout container,
            final ArrayList<VideoCacheResult> videoCaches, final DownloadManager downloadManager,
            final String downPath, final int start) {

        container.removeAllViews();

        // i is the row's position in the full list and index its position in videoCaches, so both
        // arrays need a length of at least start plus size. For example, start 10 with 5 items
        // reads index 0 to 4 and fills slots 10 to 14.
        for (int i = start; i < videoCaches.size() + start; i++) {
            final int index = i - start;
            final VideoCacheResult videoCache = videoCaches.get(index);

            final View v = View.inflate(context, R.layout.setting_videocache_item, null);

            final View checkView = v.findViewById(R.id.checkImg);

            final View itemview = v.findViewById(R.id.itemLayout);

            final TextView courseName = (TextView) v.findViewById(R.id.courseName);
            final TextView videoName = (TextView) v.findViewById(R.id.videoName);
            final TextView time = (TextView) v.findViewById(R.id.time);
            final TextView delete = (TextView) v.findViewById(R.id.delete);

            if (TextUtils.isEmpty(videoCache.courseName)) {
                courseName.setText(videoCache.chapterName);
            } else {
                courseName.setText(videoCache.courseName);
            }
            videoName.setText(videoCache.lessonName);
            time.setText(videoCache.videoSize);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((VideoCacheActivity) context).isSeleted(true, videoCache);
                    ((VideoCacheActivity) context).showDeleteVideoDialog(1);
                }
            });

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (isEdit) {
                        // 取反isSelected 被选中要显示未被选中--true; 未被选中要显示被选中--false
                        if (((VideoCacheActivity) context).isSeleted(false, videoCache)) {

                            checkView.setBackgroundResource(R.drawable.icon_nosee);
                        } else {

                            checkView.setBackgroundResource(R.drawable.icon_allsee);
                        }
                    } else {
                        // While a row's delete button is open, a plain tap plays nothing.
                        if (!isItemDel) {

                            if ("1".equals(videoCache.isDown)) {

                                DownloadTask task = downloadManager.getDownloadTask(videoCache.videoUrl);
                                // Playback needs a finished download whose task decrypt accepts.
                                // On failure videoPath is cleared, while url keeps its earlier
                                // value.
                                if (downloadManager.decrypt(task)) {
                                    videoPath = task.getDownloadInfo().getPath();
                                    url = task.getDownloadInfo().getUrl();
                                } else {
                                    videoPath = null;
                                }

                                if (TextUtils.isEmpty(videoPath)) {

                                    ((VideoCacheActivity) context).cancelToast(-1);
                                    ((VideoCacheActivity) context).showToast("缓存不可播放");

                                } else {
                                    // Tapping the remembered video opens showScanVideoDialog. Any
                                    // other playable row plays at once, and the remembered id and
                                    // progress are reset to -1.
                                    if (videoId > 0 && !TextUtils.isEmpty(videoCache.videoId)
                                            && videoId == Integer.parseInt(videoCache.videoId)) {
                                        ((VideoCacheActivity) context).showScanVideoDialog(videoCache);
                                    } else {
                                        ((VideoCacheActivity) context).go2Play(videoCache, 1);
                                        videoId = -1;
                                        timeProgress = -1;
                                    }
                                }
                            } else {
                                ((VideoCacheActivity) context).cancelToast(-1);
                                ((VideoCacheActivity) context).showToast("视频未下载完成");
                            }
                        }
                    }
                }
            });

            v.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    // Outside edit mode, a long press first closes any row that was open. It then
                    // opens this row by padding its item left by the delete button's width; for
                    // example, a 120 px button gives padding (-120, 0, 120, 0).
                    if (!isEdit) {

                        if (itemDelete != null) {

                            itemDelete.setVisibility(View.INVISIBLE);
                        }

                        if (itemView != null) {

                            itemView.setPadding(0, 0, 0, 0);
                        }
                        delete.setVisibility(View.VISIBLE);

                        itemview.setPadding(-delete.getWidth(), 0, delete.getWidth(), 0);

                        itemDelete = delete;
                        itemView = itemview;

                        isItemDel = true;
                    }
                    // Returning false leaves the press unconsumed, so a click can still follow on
                    // release. That click finds isItemDel set and does not play.
                    return false;
                }
            });

            // Rows are stored by their position in the full list, so checkAllEdit and
            // setCheckViewBackground can reach every built row.
            checkViews[i] = checkView;
            itemViews[i] = itemview;

            container.addView(v);

            View line = new View(context);
            line.setBackgroundColor(Color.parseColor("#d3d3d3"));
            // A full-width divider 1 px high.
            container.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setIsItemDel(boolean isItemDel) {

        this.isItemDel = isItemDel;
    }

    public boolean getIsItemDel() {

        return isItemDel;
    }

    public void setIsEdit(boolean isEdit) {

        this.isEdit = isEdit;
    }

    public boolean getIsEdit() {

        return isEdit;
    }

    public String getVideoPath() {

        return videoPath;
    }

    public String getVideoUrl() {

        return url;
    }

    public void setVideoId(int videoId) {

        this.videoId = videoId;
    }

    public int getVideoId() {

        return videoId;
    }

    public void setTimeProgress(int timeProgress) {

        this.timeProgress = timeProgress;
    }

    public int getTimeProgress() {

        return timeProgress;
    }

    /**
     * Closes the open row and returns true, or returns false when none was open. It relies on
     * itemDelete and itemView being set whenever isItemDel is true, as the long-press handler
     * ensures.
     */
    public boolean checkItemDel() {

        boolean changed = false;

        if (isItemDel) {

            itemDelete.setVisibility(View.INVISIBLE);
            itemView.setPadding(0, 0, 0, 0);

            isItemDel = false;
            itemDelete = null;
            itemView = null;

            changed = true;
        }

        return changed;
    }

    /**
     * Every slot of checkViews must have been filled by initCacheItemView. Leaving edit mode hides
     * each box and resets it to icon_nosee, the background a tap sets when isSeleted returns true.
     */
    public void checkAllEdit(boolean isEdit) {

        for (int i = 0; i < checkViews.length; i++) {

            View checkView = checkViews[i];
            if (isEdit) {

                checkView.setVisibility(View.VISIBLE);
            } else {

                checkView.setVisibility(View.GONE);
                checkView.setBackgroundResource(R.drawable.icon_nosee);
            }
        }
    }

    /**
     * Gives every row icon_allsee, the background a tap sets when isSeleted returns false.
     */
    public void setCheckViewBackground() {

        for (int i = 0; i < checkViews.length; i++) {

            View checkView = checkViews[i];
            checkView.setBackgroundResource(R.drawable.icon_allsee);
        }
    }
}
