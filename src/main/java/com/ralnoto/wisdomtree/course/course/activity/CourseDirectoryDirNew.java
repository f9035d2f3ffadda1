/*
 * Builds and drives a course table of contents. It inflates the directory layout and binds one
 * adapter to both the main directory list and a sliding video playlist. initCourseDirInfo flattens
 * a DirectoryResponse into chapter, lesson, section, footer and trailing rows. Along the way it
 * reads the saved resume point, takes each video row's download state from the DownloadManager,
 * decides which rows are shown, and then calls initDataOver. Later, startLoader and stopLoader
 * change a row's download state and refresh the shared adapter. Playback position is stored per
 * user and recruit as an index-position pair.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.course.activity.widget.AnimationUtil;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.GsonUtil;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.ThreeIconView;
import com.ralnoto.wisdomtree.xdownload.DownloadInfo;
import com.ralnoto.wisdomtree.xdownload.DownloadManager;
import com.ralnoto.wisdomtree.xdownload.DownloadState;
import com.ralnoto.wisdomtree.xdownload.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.ex.DbException;

public class CourseDirectoryDirNew {
    /**
     * Must be set through setOnCourseDirListener before the directory is pulled to refresh or
     * initCourseDirInfo runs, because both call it directly.
     */
    private OnCourseDirListener ocdListener;
    private MyListView dirList;
    private TextView chapterTime;
    /**
     * Root view inflated in the constructor and returned by getView; initView finds the note icon
     * and directory list inside it.
     */
    private View v;
    public ThreeIconView mNoteIcon;
    private Context con;
    private View.OnClickListener onClickListener;
    /**
     * These are static, so they hold the view ids of the most recently constructed instance. They
     * start at -2 and -1, the constructor replaces them with the real list ids, and callers pass
     * one of them to changeListviewIdOfAdapter.
     */
    public static int dirList_show = -2;
    public static int videoListView_show = -1;
    private MyCourse myCourse;
    /**
     * Row position of the saved resume point, loaded by getHistory; it stays -1 until a record is
     * read, so no row matches it in initCourseDirInfo.
     */
    private int historyIndex = -1;

    private DownloadManager mDownloadManager;
    private int downNumber = 3;

    /**
     * Keys of the JSON label stored with each download task; startLoader writes them and
     * clearOldDownloadTask rewrites USER_ID.
     */
    public static final String FILE_NAME = "fileName";
    public static final String NAME = "name";
    public static final String USER_ID = "userID";

    /**
     * Flattened rows in display order. Each row's dIndex equals its position, because
     * initCourseDirInfo clears the list and numbers every row as it appends it.
     */
    public ArrayList<CourseDirInfo> dirInfos;
    /**
     * One adapter serves both dirList and videoListView, so one notify redraws both lists.
     */
    private CourseDirectoryDirAdapter adapter;

    private MyListView videoListView;

    private LinearLayout mVideoListTitle;

    private View mCloseVideoListBtn;
    /**
     * Playlist container supplied by the caller; initView looks up the playlist, its title and its
     * close button inside it.
     */
    private LinearLayout mVideoListLayout;

    public CourseDirectoryDirNew(Context con, DownloadManager mDownloadManager,
                                 final MyCourse myCourse, View.OnClickListener onClickListener,
                                 LinearLayout videoListLayout) {
        super();
        this.con = con;
        this.mDownloadManager = mDownloadManager;
        this.myCourse = myCourse;
        this.onClickListener = onClickListener;
        this.mVideoListLayout = videoListLayout;
        v = View.inflate(con, R.layout.activity_course_dir, null);
        dirInfos = new ArrayList<CourseDirInfo>();
        // initView must run before the id assignments below, since it finds both lists and creates
        // the adapter used by changeListviewIdOfAdapter. It also needs mVideoListLayout, which is
        // assigned above.
        initView();
        videoListView_show = videoListView.getId();
        dirList_show = dirList.getId();
        // The adapter starts out bound to the main directory list.
        changeListviewIdOfAdapter(dirList_show);
    }

    /**
     * @param i
     *            要改为哪一个listview
     */
    public void changeListviewIdOfAdapter(int i) {
        // Any argument other than the playlist id selects the directory list; -1 is passed when
        // the chosen list is absent.
        int id = -1;// -1 无效的id
        if (i == videoListView_show) {
            adapter.setCurrentListViewId(videoListView != null ? videoListView
                    .getId() : id);
        } else {
            adapter.setCurrentListViewId(dirList != null ? dirList.getId() : id);
        }
    }

    /**
     * @param state
     *            0.show 8.gone
     */
    public void setVideoListState(int state) {
        // Without a playlist container nothing happens. VISIBLE slides the playlist in, and any
        // other value slides it out.
        if (mVideoListLayout != null) {
            if (state == View.VISIBLE) {
                // The cast needs the container to sit in a RelativeLayout. Landscape sets a left
                // margin of half of AbleApplication.sHeight, shows the title and hides the close
                // button; portrait uses margin 0, hides the title and shows the close button.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoListLayout
                        .getLayoutParams();
                if (con.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.leftMargin = AbleApplication.sHeight / 2;
                    mVideoListTitle.setVisibility(View.VISIBLE);
                    mCloseVideoListBtn.setVisibility(View.GONE);
                } else { // 竖屏一直用于设置小黄条播放列表
                    params.leftMargin = 0;
                    mVideoListTitle.setVisibility(View.GONE);
                    mCloseVideoListBtn.setVisibility(View.VISIBLE);
                }
                mVideoListLayout.setLayoutParams(params);
            }
            ViewPropertyAnimatorListener mAnimatorShowListener = null;
            ViewPropertyAnimatorListener mAnimatorGoneListener = null;

            // Animation callbacks come from the host activity only when the context is a
            // CourseDirectoryVideoActivityNew; otherwise null listeners are passed to
            // AnimationUtil.
            if (null != con && con instanceof CourseDirectoryVideoActivityNew) {
                mAnimatorShowListener = ((CourseDirectoryVideoActivityNew) con).mAnimatorShowListener;
                mAnimatorGoneListener = ((CourseDirectoryVideoActivityNew) con).mAnimatorGoneListener;
            }

            // Orientation picks the animation: landscape slides sideways, portrait slides
            // vertically, down to hide.
            if (con.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (state == View.VISIBLE) {
                    AnimationUtil.getInstance().translateToShow(
                            mVideoListLayout, mAnimatorShowListener, true);
                } else {
                    AnimationUtil.getInstance().translateToGone(
                            mVideoListLayout, mAnimatorGoneListener, true);
                }
            } else {
                if (state == View.VISIBLE) { // 从下移上去
                    AnimationUtil.getInstance().translateToShowDown2Up(
                            mVideoListLayout, mAnimatorShowListener);
                } else {
                    AnimationUtil.getInstance().translateToGoneUp2Down(
                            mVideoListLayout, mAnimatorGoneListener);
                }
            }
        }
    }

    /**
     * @return 获取小黄桶播放列表的状态
     */
    public int getVideoListState() {
        // Reports GONE when there is no container, so a missing playlist reads as hidden.
        return mVideoListLayout != null ? mVideoListLayout.getVisibility()
                : View.GONE;
    }

    public View getView() {
        return v;
    }

    /**
     * initDataOver receives the resume row's order label (empty when no row matched historyIndex)
     * and historyIndex; onListRefresh fires on pull-to-refresh of the directory list.
     */
    public static interface OnCourseDirListener {
        void initDataOver(String hisPoint, int historyIndex);

        void onListRefresh();
    }

    public void setOnCourseDirListener(OnCourseDirListener ocdListener) {
        this.ocdListener = ocdListener;
    }

    /**
     * 设置目录的点击事件
     *
     * @param dirListener
     */
    public void setOnDirectoryDirListener(
            CourseDirectoryDirAdapter.OnDirectoryDirListener dirListener) {
        // The adapter is created during construction, so this can be called any time after it.
        adapter.setOnDirectoryDirListener(dirListener);
    }

    public void setOnNoteClickListener(View.OnClickListener onClickListener) {
        // Setting the note listener is also what makes the icon bar visible; the other two setters
        // leave visibility alone.
        mNoteIcon.setOnBjClickListener(onClickListener);
        mNoteIcon.setVisibility(View.VISIBLE);
    }

    public void setOnZiLiaoClickListener(View.OnClickListener onClickListener) {
        mNoteIcon.setOnZlClickListener(onClickListener);
    }

    public void setOnJianMianKeClickListener(View.OnClickListener listener) {
        mNoteIcon.setOnJmkClickListener(listener);
    }

    @SuppressLint({"SimpleDateFormat", "UseSparseArrays"})
    private void initView() {
        mNoteIcon = (ThreeIconView) v.findViewById(R.id.note_icon);

        dirList = (MyListView) v.findViewById(R.id.dirList);

        // Null course type and jump-chapter flag are written back into myCourse as -1 before the
        // adapter receives them.
        if (myCourse.courseType == null) {
            myCourse.courseType = -1;
        }
        if (myCourse.isJumpChapter == null) {
            myCourse.isJumpChapter = -1;
        }

        adapter = new CourseDirectoryDirAdapter(con, mDownloadManager,
                dirInfos, myCourse.courseType, myCourse.isJumpChapter);

        // The directory list drops its footer but keeps pull-to-refresh.
        dirList.moveFootView();
        dirList.setAdapter(adapter);
        dirList.setonRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                ocdListener.onListRefresh();
            }
        });

        // 视频播放列表
        videoListView = (MyListView) mVideoListLayout
                .findViewById(R.id.video_list);

        // The playlist shows the same rows without head or foot views and with pull-to-refresh
        // turned off.
        videoListView.moveFootView();
        videoListView.moveHeadView();
        videoListView.setRefreshable(false);
        videoListView.setAdapter(adapter);

        mCloseVideoListBtn = mVideoListLayout.findViewById(R.id.close_button);

        // Closing calls setVideoListState, so the playlist slides out with the same animation.
        mCloseVideoListBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setVideoListState(View.GONE);
            }
        });

        mVideoListTitle = (LinearLayout) mVideoListLayout
                .findViewById(R.id.landscape_list_title);

    }

    /**
     * 初始化数据
     *
     * @param dr
     */
    @SuppressWarnings("unchecked")
    public void initCourseDirInfo(DirectoryResponse dr, int courseType,
                                  Map<String, DirectoryResponseLess.StudiedInfo>... stuiedInfoMaps) {
        // Only a non-null first map is used, and further maps are ignored. When it is present,
        // studied state comes from it, keyed "L" plus lesson id or "LV" plus section id, instead
        // of from the response.
        boolean isUseCache = false;
        Map<String, DirectoryResponseLess.StudiedInfo> mapInfo = null;
        if (stuiedInfoMaps.length != 0 && stuiedInfoMaps[0] != null) {
            isUseCache = true;
            mapInfo = stuiedInfoMaps[0];
        }

        String optionType = "";
        // Called for its side effect of loading historyIndex, which is matched against each lesson
        // and section dIndex below to build the resume label.
        getHistory();

        // Clearing first lets index start at zero, keeping dIndex equal to list position.
        dirInfos.clear();
        DirectoryResponse.DirectoryResult result = dr.rt;
        CourseDirInfo di = null;
        CourseDirInfo chapterDi = null;
        DirectoryResponse.LessonInfo lessonInfo = null;
        DirectoryResponse.SectionInfo sectionInfo = null;
        DirectoryResponse.StudyInfo studiedInfo = null;
        DirectoryResponseLess.StudiedInfo studiedInfo1 = null;
        DirectoryResponse.VideoInfo videoDto = null;
        DirectoryResponse.ChapterInfo chapterInfo = null;
        int i = 0;
        int j = 0;
        int k = 0;
        int index = 0;
        int chapterIndex = 0;
        // Chapters are sorted before numbering, so labels and indexes follow the sorted order.
        FileUtil.sortDirectory(result.chapterList, null, null);
        for (i = 0; i < result.chapterList.size(); i++) {
            di = new CourseDirInfo();
            chapterDi = di;
            chapterInfo = result.chapterList.get(i);
            // index advances once for every row appended, whatever its type.
            di.dIndex = index++;
            di.chapterId = chapterInfo.id;
            di.id = chapterInfo.id;
            di.chapterName = chapterInfo.name;
            di.name = chapterInfo.name;
            // A rank-0 chapter gets the fixed label and does not advance chapterIndex. Any other
            // chapter takes the number text for chapterIndex and then advances it. Example:
            // chapters of rank 0 then 1 give lessons 0.1, 0.2 and then 1.1, because lesson numbers
            // read chapterIndex after the increment.
            if (chapterInfo.rank == 0) {
                di.txtNum = "绪章";
            } else {
                di.txtNum = "第" + FileUtil.getText4Num(chapterIndex++) + "章";
            }
            di.dType = 1;
            di.isVideo = false;
            // content carries the chapter's limitDay in the fixed sentence.
            di.content = "本章限定" + chapterInfo.limitDay + "天内学完";
            dirInfos.add(di);

            // A null lessonList leaves the chapter with no lesson rows.
            for (j = 0; chapterInfo.lessonList != null
                    && j < chapterInfo.lessonList.size(); j++) {
                di = new CourseDirInfo();
                lessonInfo = chapterInfo.lessonList.get(j);
                di.dIndex = index++;
                // The order label joins the chapter label and the 1-based lesson number; if this
                // row is the saved history row, its label becomes optionType.
                di.orderText = chapterDi.txtNum + " " + "第" + (j + 1) + "节";
                if (historyIndex == di.dIndex) {
                    optionType = di.orderText;
                }
                di.txtNum = chapterIndex + "." + (j + 1);
                di.chapterId = chapterInfo.id;
                di.chapterName = chapterInfo.name;
                di.id = lessonInfo.id;
                di.lessonId = lessonInfo.id;
                di.name = lessonInfo.name;
                di.lessonName = lessonInfo.name;
                di.videoId = lessonInfo.videoId;
                // A non-empty convertUrl wins over videoUrl. This URL is also the key for every
                // download-task lookup.
                if (lessonInfo.videoDto != null) {
                    videoDto = lessonInfo.videoDto;
                    if (TextUtils.isEmpty(videoDto.convertUrl)) {
                        di.videoUrl = videoDto.videoUrl;
                    } else {
                        di.videoUrl = videoDto.convertUrl;
                    }
                    di.videoSize = FileUtil.formatTime(videoDto.videoDuration,
                            true);
                    di.letvUnique = videoDto.letvUnique;
                    di.letvState = videoDto.leTvStatus;
                }
                // In the cache branch, a missing entry or a null watchState leaves the learn
                // fields untouched.
                if (isUseCache) {
                    studiedInfo1 = mapInfo.get("L" + lessonInfo.id);
                    if (studiedInfo1 != null && studiedInfo1.watchState != null) {
                        di.learnState = studiedInfo1.watchState;
                        di.learnTime = studiedInfo1.learnTime;
                    }
                } else {
                    if (lessonInfo.studiedLessonDto != null) {
                        studiedInfo = lessonInfo.studiedLessonDto;
                        di.learnState = studiedInfo.watchState;
                        di.learnTime = studiedInfo.learnTime;
                    }
                }
                di.isData = lessonInfo.courseDataTotal;
                di.dType = 2;
                // A lesson without sections is itself a playable row. A lesson with sections
                // becomes a non-playable header followed by one row per section. Only playable
                // rows get a fileName and a download state.
                if (lessonInfo.sectionList == null
                        || lessonInfo.sectionList.size() <= 0) {
                    // fileName is the int hashCode of "userId_recruitId_videoId", so the same
                    // user, recruit and video always give the same value; startDown turns it into
                    // the download's file name.
                    di.fileName = (AbleApplication.userId + "_"
                            + myCourse.recruitId + "_" + di.videoId).hashCode();
                    // Runs before the state lookup so that a task labelled for another user id is
                    // relabelled for the current user.
                    clearOldDownloadTask(di.videoUrl);
                    DownloadTask task = mDownloadManager.getDownloadTask(di
                            .videoUrl);
                    // LOADING or WAITING maps to 2, SUCCESS to 4 and no task to 1; any other task
                    // state leaves downState at its initial value.
                    if (task != null && (task.getDownloadInfo().getState() == DownloadState.LOADING || task
                            .getDownloadInfo().getState() == DownloadState.WAITING)) {
                        di.downState = 2;
                    }
                    if (task != null
                            && task.getDownloadInfo().getState() == DownloadState.SUCCESS) {
                        di.downState = 4;
                    }
                    if (task == null) {
                        di.downState = 1;
                    }
                    di.isVideo = true;
                    dirInfos.add(di);
                } else {
                    // The header is added before its sections so they follow it in list order.
                    di.isVideo = false;
                    dirInfos.add(di);
                    for (k = 0; k < lessonInfo.sectionList.size(); k++) {
                        di = new CourseDirInfo();
                        sectionInfo = lessonInfo.sectionList.get(k);
                        di.dIndex = index++;
                        di.orderText = chapterDi.txtNum + " " + "第" + (j + 1) + "节"
                                + " " + "第" + (k + 1) + "小节";
                        if (historyIndex == di.dIndex) {
                            optionType = di.orderText;
                        }
                        // Section numbers extend the lesson number, for example 1.2.3 for the
                        // third section of lesson 1.2.
                        di.txtNum = chapterIndex + "." + (j + 1) + "." + (k + 1);
                        di.chapterId = chapterInfo.id;
                        di.chapterName = chapterInfo.name;
                        di.lessonId = lessonInfo.id;
                        di.lessonName = lessonInfo.name;
                        di.id = sectionInfo.id;
                        di.name = sectionInfo.name;
                        di.videoId = sectionInfo.videoId;
                        if (sectionInfo.videoDto != null) {
                            videoDto = sectionInfo.videoDto;
                            if (TextUtils.isEmpty(videoDto.convertUrl)) {
                                di.videoUrl = videoDto.videoUrl;
                            } else {
                                di.videoUrl = videoDto.convertUrl;
                            }
                            di.videoSize = FileUtil.formatTime(
                                    videoDto.videoDuration, true);
                            di.letvUnique = videoDto.letvUnique;
                            di.letvState = videoDto.leTvStatus;
                        }
                        if (isUseCache) {
                            studiedInfo1 = mapInfo.get("LV" + sectionInfo.id);
                            if (studiedInfo1 != null
                                    && studiedInfo1.watchState != null) {
                                di.learnState = studiedInfo1.watchState;
                                di.learnTime = studiedInfo1.learnTime;
                            }
                        } else {
                            if (sectionInfo.studiedLessonDto != null) {
                                studiedInfo = sectionInfo.studiedLessonDto;
                                di.learnState = studiedInfo.watchState;
                                di.learnTime = studiedInfo.learnTime;
                            }
                        }
                        // Sections use the same fileName derivation, task relabelling and
                        // download-state mapping as section-less lessons.
                        di.dType = 3;
                        di.fileName = (AbleApplication.userId + "_"
                                + myCourse.recruitId + "_" + di.videoId)
                                .hashCode();
                        clearOldDownloadTask(di.videoUrl);

                        DownloadTask task = mDownloadManager.getDownloadTask(di
                                .videoUrl);
                        if (task != null
                                && (task.getDownloadInfo().getState() == DownloadState.LOADING || task
                                .getDownloadInfo().getState() == DownloadState.WAITING)) {
                            di.downState = 2;
                        }
                        if (task != null
                                && task.getDownloadInfo().getState() == DownloadState.SUCCESS) {
                            di.downState = 4;
                        }
                        if (task == null) {
                            di.downState = 1;
                        }
                        di.isVideo = true;
                        dirInfos.add(di);
                    }
                }
            }
            // For courseType 1 each chapter ends with an extra dType 4 row that carries only the
            // chapter id and name.
            if (1 == courseType) {
                di = new CourseDirInfo();
                di.chapterId = chapterInfo.id;
                di.chapterName = chapterInfo.name;
                di.dType = 4;
                di.dIndex = index++;
                dirInfos.add(di);
            }
        }

        // A final dType 5 row with an empty name always closes the list, even when there are no
        // chapters.
        di = new CourseDirInfo();
        di.name = "";
        di.dType = 5;
        di.dIndex = index++;
        dirInfos.add(di);

        // Visibility is computed before the callback, so the listener sees rows whose isShow is
        // already set.
        updateIconShow(dirInfos);
        ocdListener.initDataOver(optionType, historyIndex);
    }

    /**
     * 判断是否展开视频列表
     *
     * @param dirInfos
     */
    private void updateIconShow(ArrayList<CourseDirInfo> dirInfos) {
        // Only lesson and section rows receive isShow; header, footer and trailing rows keep their
        // value.
        for (int j = 0; j < dirInfos.size(); j++) {
            if (dirInfos.get(j).dType == 2 || dirInfos.get(j).dType == 3) {
                // Row 0 is the first chapter header whenever a chapter exists, so every lesson and
                // section of the first chapter is shown.
                if (dirInfos.get(j).chapterId == dirInfos.get(0).chapterId) {
                    dirInfos.get(j).isShow = true;
                } else {
                    // A lesson at row 2 or lower, or a section at row 3 or lower, outside the
                    // first chapter gets no new value and keeps its previous isShow.
                    if (dirInfos.get(j).dType == 2) {
                        // A lesson directly after its chapter header is the chapter's first row,
                        // whether or not the previous chapter ends with a dType 4 row. Only such a
                        // lesson runs the scan.
                        if (j > 2) {
                            CourseDirInfo tem = dirInfos.get(j - 1);
                            if (tem.dType == 1) {
                                // Scans every earlier row down to 0. Because && binds tighter than
                                // ||, playable lessons and all sections are checked. The first one
                                // whose learnState is not 1 hides this lesson unless courseState
                                // is 3; otherwise the loop ends with isShow true. Example: a
                                // lesson at row 7 with row 3 at learnState 0 and courseState 2 is
                                // hidden.
                                for (int k = j - 1; k > -1; k--) {
                                    if (dirInfos.get(k).dType == 2
                                            && dirInfos.get(k).isVideo
                                            || dirInfos.get(k).dType == 3) {
                                        if (dirInfos.get(k).learnState != 1 && myCourse.courseState != 3) {
                                            dirInfos.get(j).isShow = false;
                                            break;

                                        }
                                    }
                                    dirInfos.get(j).isShow = true;
                                }
                            } else {
                                // Later lessons copy the row above, so a chapter is shown or
                                // hidden as a block.
                                dirInfos.get(j).isShow = dirInfos
                                        .get(j - 1).isShow;
                            }
                        }
                    } else {
                        // A section looks four rows back. With courseType 1, the first section of
                        // a new chapter follows the previous chapter's last lesson or section, the
                        // dType 4 row, the chapter header and its lesson header. Row j-4 is then a
                        // lesson or section of another chapter, and the scan runs from there; any
                        // other section copies the row above.
                        if (j > 3) {
                            CourseDirInfo tem = dirInfos.get(j - 4);
                            if ((tem.dType == 2 || tem.dType == 3)
                                    && dirInfos.get(j).chapterId != tem.chapterId) {
                                for (int k = j - 4; k > -1; k--) {
                                    if (dirInfos.get(k).dType == 2
                                            && dirInfos.get(k).isVideo
                                            || dirInfos.get(k).dType == 3) {
                                        // Same rule as for lessons: an earlier unlearned playable
                                        // row hides this section unless courseState is 3.
                                        if (dirInfos.get(k).learnState != 1 && myCourse.courseState != 3) {
                                            dirInfos.get(j).isShow = false;
                                            break;
                                        }
                                    }
                                    dirInfos.get(j).isShow = true;
                                }
                            } else {
                                dirInfos.get(j).isShow = dirInfos
                                        .get(j - 1).isShow;
                            }
                        }
                    }
                }
            }
        }
    }

    public void saveHistory(CourseDirInfo cdi, int current) {
        if (cdi == null) {
            return;
        }
        // Only lesson and section rows with a positive position are recorded. The value
        // "dIndex-current" overwrites the single record kept per user and recruit.
        if ((cdi.dType == 2 || cdi.dType == 3) && current > 0) {
            AbleApplication.config.setVideo(AbleApplication.userId + "-"
                    + myCourse.recruitId + "-hostoryVideo", cdi.dIndex + "-"
                    + current);
        }

    }

    public void clearHistory(CourseDirInfo cdi) {
        if (cdi == null) {
            return;
        }
        // Keeps the row but resets the stored position to 0; this happens for any row type.
        AbleApplication.config.setVideo(AbleApplication.userId + "-"
                + myCourse.recruitId + "-hostoryVideo", cdi.dIndex + "-" + 0);
    }

    // 0 dIndex 1.record
    public int[] getHistory() {
        // Reads the record written by saveHistory or clearHistory and splits it on '-'. Example:
        // "12-30500" sets historyIndex to 12 and returns {12, 30500}; after clearHistory it
        // returns {dIndex, 0}. It returns null, and leaves historyIndex unchanged, when nothing is
        // stored or a part is empty.
        String info = AbleApplication.config.getVideo(AbleApplication.userId
                + "-" + myCourse.recruitId + "-hostoryVideo");
        if (!TextUtils.isEmpty(info)) {
            String[] pro = info.split("-");
            if (!TextUtils.isEmpty(pro[0]) && !TextUtils.isEmpty(pro[1])) {
                historyIndex = Integer.parseInt(pro[0]);
                return new int[]{historyIndex, Integer.parseInt(pro[1])};
            }
        }
        return null;
    }

    /**
     * 通知刷新
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            // isShow is recomputed first because learn states may have changed; null course values
            // are not pushed to the adapter.
            updateIconShow(dirInfos);
            if (myCourse.courseType != null) {
                adapter.setCourseType(myCourse.courseType);
            }
            if (myCourse.isJumpChapter != null) {
                adapter.setIsJumpChapter(myCourse.isJumpChapter);
            }
            // The adapter is shared, so both the directory and the playlist redraw.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新当前播放的视频
     *
     * @param curIndex
     */
    public void updateCurVideo(int curIndex) {
        if (adapter != null) {
            adapter.updateCurVideo(curIndex);
        }
    }

    public void onRefreshComplete() {
        if (dirList != null) {
            dirList.onRefreshComplete();
        }
    }

    public void startDown(CourseDirInfo di) {
        // The int fileName is passed on as decimal text.
        startLoader(di, di.fileName + "");
    }

    /**
     * 启动加载
     */
    private void startLoader(CourseDirInfo dirInfo, String fileName) {
        // The video URL identifies the task in every DownloadManager call here.
        String downUrl = dirInfo.videoUrl;

        try {
            // With no task yet, a fresh label is built for this row alone.
            if (mDownloadManager.getDownloadTask(downUrl) == null) {
                HashMap<String, String> map = new HashMap<String, String>();
                // x counts how many rows share this download. unique and the metadata fields hold
                // one value per row, and they are joined with '-' when rows are merged below.
                map.put("x", "1");
                map.put("unique", dirInfo.id
                        + "");
                // Metadata keys are prefixed with fileName, and FILE_NAME records that prefix so
                // it can be found again.
                map.put(FILE_NAME, fileName);
                map.put(USER_ID, AbleApplication.userId);
                map.put(NAME, dirInfo.name); // 标题
                map.put(fileName + DownloadInfo.CN, myCourse.courseName);
                map.put(fileName + DownloadInfo.CPN, dirInfo.chapterName);
                map.put(fileName + DownloadInfo.LI, dirInfo.lessonId + "");
                // Lessons store their lesson name and an empty section id; sections store their
                // own name and id.
                if (dirInfo.dType == 2) { // lesson
                    map.put(fileName + DownloadInfo.LN, dirInfo.lessonName);
                    map.put(fileName + DownloadInfo.LVI,"");
                } else {// section
                    map.put(fileName + DownloadInfo.LN, dirInfo.name);
                    map.put(fileName + DownloadInfo.LVI, dirInfo.id+ "");
                }
                map.put(fileName + DownloadInfo.VS, dirInfo.videoSize);
                map.put(fileName + DownloadInfo.DIR, fileName + AbleApplication.userId);
                map.put(fileName + DownloadInfo.RI, myCourse.recruitId);
                map.put(fileName + DownloadInfo.CI, myCourse.courseId);
                map.put(fileName + DownloadInfo.PO, dirInfo.dIndex + "");
                map.put(fileName + DownloadInfo.PID, myCourse.linkCourseId + "");
                map.put(fileName + DownloadInfo.CID, dirInfo.chapterId + "");
                map.put(fileName + DownloadInfo.VI, dirInfo.videoId + "");
                map.put(fileName + DownloadInfo.VU, dirInfo.videoUrl);
                map.put(fileName + DownloadInfo.COURSE_STATE, myCourse.courseState + "");

                // The whole map is serialized to JSON and stored as the task's label.
                String label = GsonUtil.parseMapToJson(map);
                mDownloadManager.startDownload(downUrl, null, label);
            } else {
                DownloadTask task = mDownloadManager.getDownloadTask(downUrl);
                // downState 1 means no task existed when the row was built, so this row joins a
                // task another row created and its values are appended to the stored label.
                // Example: x "1" and unique "101" become x "2" and unique "101-202" for a row with
                // id 202.
                if (dirInfo.downState == 1) {
                    HashMap<String, Object> map = GsonUtil
                            .parseJsonToMap(mDownloadManager
                                    .getDownloadTask(downUrl).getDownloadInfo()
                                    .getLabel());
                    // Appended values go under the file name stored in the label, not this row's,
                    // so they share the existing task's key prefix.
                    if (map.get(FILE_NAME) != null) {
                        fileName = (String) map.get(FILE_NAME);
                    }
                    // The stored x must be numeric text for this increment to parse.
                    map.put("x",
                            Integer.parseInt((String) map
                                    .get("x"))
                                    + 1 + "");
                    map.put("unique", map
                            .get("unique")
                            + "-" + dirInfo.id);
                    map.put(NAME, map.get(NAME) + "-" + dirInfo.name);
                    map.put(fileName + DownloadInfo.VI, map.get(fileName + DownloadInfo.VI)
                            + "-" + dirInfo.videoId);
                    map.put(fileName + DownloadInfo.VS, map.get(fileName + DownloadInfo.VS)
                            + "-" + dirInfo.videoSize);
                    map.put(fileName + DownloadInfo.RI, map.get(fileName + DownloadInfo.RI)
                            + "-" + myCourse.recruitId);
                    map.put(fileName + DownloadInfo.CI, map.get(fileName + DownloadInfo.CI)
                            + "-" + myCourse.courseId);
                    map.put(fileName + DownloadInfo.PID, map.get(fileName + DownloadInfo.PID)
                            + "-" + myCourse.linkCourseId);
                    map.put(fileName + DownloadInfo.PO, map.get(fileName + DownloadInfo.PO)
                            + "-" + dirInfo.dIndex);
                    map.put(fileName + DownloadInfo.CID, map.get(fileName + DownloadInfo.CID)
                            + "-" + dirInfo.chapterId);
                    map.put(fileName + DownloadInfo.LI, map.get(fileName + DownloadInfo.LI)
                            + "-" + dirInfo.lessonId);
                    map.put(fileName + DownloadInfo.CN, map.get(fileName + DownloadInfo.CN)
                            + "-" + myCourse.courseName);
                    map.put(fileName + DownloadInfo.CPN, map.get(fileName + DownloadInfo.CPN)
                            + "-" + dirInfo.chapterName);
                    map.put(fileName + DownloadInfo.COURSE_STATE, map.get(fileName + DownloadInfo.COURSE_STATE)
                        + "-" + myCourse.courseState);

                    if (dirInfo.dType == 2) { // lesson
                        map.put(fileName + DownloadInfo.LN, map.get(fileName + DownloadInfo.LN)
                                + "-" + dirInfo.lessonName);
                        map.put(fileName + DownloadInfo.LVI, map.get(fileName + DownloadInfo.LVI)
                            + "-");
                    } else {// section
                        map.put(fileName + DownloadInfo.LN, map.get(fileName + DownloadInfo.LN)
                                + "-" + dirInfo.name);
                        map.put(fileName + DownloadInfo.LVI, map.get(fileName + DownloadInfo.LVI)
                            + "-" + dirInfo.id);
                    }
                    // If the shared file already finished, only the stored label is updated and
                    // the row is marked done, with no new download.
                    if (task.getDownloadInfo().getState() == DownloadState.SUCCESS) {
                        dirInfo.downState = 4;
                        mDownloadManager.updateDbLabel(
                                GsonUtil.parseMapToJson(map), task);
                        notifyDataSetChanged();
                        return;
                    }
                    mDownloadManager.startDownload(downUrl, null,
                            GsonUtil.parseMapToJson(map));
                } else {
                    // A row that already had a task is marked done if the task finished; otherwise
                    // startDownload is called again with a null label.
                    if (task.getDownloadInfo().getState() == DownloadState.SUCCESS) {
                        dirInfo.downState = 4;
                        notifyDataSetChanged();
                        return;
                    }
                    mDownloadManager.startDownload(downUrl, null, null);
                }
            }
            // Reached only on paths that start or resume a download.
            dirInfo.downState = 2;
            notifyDataSetChanged();
        } catch (DbException e) {
            // A DbException leaves downState and the adapter unchanged.
            e.printStackTrace();
        }
    }

    public void stopLoader(CourseDirInfo di, int state) {
        // Expects a task to exist for the row's URL; the caller chooses the state the row shows
        // afterwards.
        mDownloadManager.getDownloadTask(di.videoUrl).stop();
        di.downState = state;
        notifyDataSetChanged();
    }

    public void doRefresh() {
        // Pull-to-refresh helpers act only on the main directory list; the playlist has refresh
        // turned off.
        if (dirList != null) {
            dirList.doRefresh();
        }
    }

    public void setListRefresh() {
        if (dirList != null) {
            dirList.onRefreshing();
        }
    }

    public CourseDirInfo getContinueStudyInfo(CourseDirInfo dirInfo) {

        try {
            CourseDirInfo info = null;
            // Returns the first row in list order that is a lesson or section with isVideo and a
            // learnState other than 1. It returns null when every such row is learned or the
            // lookup throws.
            for (int i = 0; i < this.dirInfos.size(); i++) {
                info = this.dirInfos.get(i);
                if ((info.dType == 2 || info.dType == 3) && info.isVideo) {
                    if (info.learnState != 1) {
                        return info;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 报错 或者没有数据返回空
        return null;
    }

    private void clearOldDownloadTask(final String url) {
        // If a task exists and its label names another user, USER_ID is set to the current user
        // through setLabel on the task's DownloadInfo; no database call is made here. A label that
        // parses to null is left as it is.
        DownloadTask downloadTask = mDownloadManager.getDownloadTask(url);
        if (downloadTask != null) {
            final HashMap<String, Object> map = GsonUtil.parseJsonToMap(downloadTask
                    .getDownloadInfo().getLabel());
            if (map != null && !TextUtils.equals(AbleApplication.userId,
                    (String) map.get(CourseDirectoryDirNew.USER_ID))) {
                map.put(CourseDirectoryDirNew.USER_ID, AbleApplication.userId);
                downloadTask.getDownloadInfo().setLabel(GsonUtil.parseMapToJson(map));
            }
        }
    }
}
