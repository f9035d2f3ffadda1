/*
 * Builds and maintains the flat row list behind the course directory list view. Rows are chapters,
 * lessons, sections, per-chapter exams and a closing course exam, built from either of two server
 * response shapes. After each build it marks which lesson and section rows are shown, stores the
 * last learned position, and reports the resume label to the listener. Playback history and the
 * last point are kept in AbleApplication.config under keys made from the user id and recruitId.
 * Video downloads are started, merged, resumed or stopped through the xdownload DownloadManager,
 * with row metadata carried in the task's JSON label. The OnCourseDirListener must be set before
 * either initCourseDirInfo runs or the user pulls to refresh, since both call it without a null
 * check.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.course.activity.DirectoryResponse.ChapterInfo;
import com.ralnoto.wisdomtree.course.course.activity.DirectoryResponse.DirectoryResult;
import com.ralnoto.wisdomtree.course.course.activity.DirectoryResponse.LessonInfo;
import com.ralnoto.wisdomtree.course.course.activity.DirectoryResponse.SectionInfo;
import com.ralnoto.wisdomtree.course.course.activity.DirectoryResponse.StudyInfo;
import com.ralnoto.wisdomtree.course.course.activity.DirectoryResponse.VideoInfo;
import com.ralnoto.wisdomtree.course.course.activity.DirectoryResponseLess.StudiedInfo;
import com.ralnoto.wisdomtree.download.DownLoadManger;
import com.ralnoto.wisdomtree.download.Downloader;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.GsonUtil;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.ThreeIconView;
import com.ralnoto.wisdomtree.xdownload.DownloadInfo;
import com.ralnoto.wisdomtree.xdownload.DownloadManager;
import com.ralnoto.wisdomtree.xdownload.DownloadState;
import com.ralnoto.wisdomtree.xdownload.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.ex.DbException;

/**
 * 课程的目录
 */
public class CourseDirectoryDir {


    /**
     * Keys of the download label map that startLoader builds and later reads back;
     * clearOldDownloadTask also reads and rewrites USER_ID.
     */
    public static final String FILE_NAME = "fileName";
    public static final String USER_ID = "userID";
    public static final String NAME = "name";
    /**
     * Root view inflated once in the constructor and handed out by getView; every child lookup in
     * initView goes through it.
     */
    private View v;
    private MyListView dirList;
    /**
     * Chapter time-limit popup, created on the first showTime call and reused after that;
     * closeDown dismisses it if it exists.
     */
    private PopupWindow chapterLimit;
    private TextView chapterTime;
    private Context con;
    private CourseDirectoryDirAdapter adapter;
    /**
     * Cleared and refilled in place by both initCourseDirInfo overloads and never reassigned, so
     * it stays the same list object that initView passed to the adapter constructor.
     */
    public ArrayList<CourseDirInfo> dirInfos;
    private DownLoadManger downManger;
    private MyCourse myCourse;
    private OnCourseDirListener ocdListener;
    private int scoreType;
    private String onlinescoreshare, bbsscore, meetcoursescoreshare, finalexamscoreshare, totalscore;
    /**
     * Keyed by row position in dirInfos: closeDown parses each key as an int and uses it as an
     * index into dirInfos.
     */
    private HashMap<Integer, Downloader> loaders;
    /**
     * Stays -1 until getHistory reads a stored entry; each build compares it with row dIndex
     * values to pick the resume label.
     */
    private int historyIndex = -1;
    /**
     * Prefix of every row's videoFile path, taken from FileUtil when the object is created.
     */
    private String downPath;
    private DownloadManager mDownloadManager;
    private int downNumber = 3;
    private View.OnClickListener onClickListener;
    /**
     * Public holder of the note, material and extra icon listeners set by the three
     * setOn…ClickListener methods below.
     */
    public ThreeIconView mNoteIcon;

    /**
     * Assigns every field before calling initView, because initView reads con, myCourse and
     * mDownloadManager while it builds the adapter.
     */
    @SuppressLint({"SimpleDateFormat", "UseSparseArrays"})
    public CourseDirectoryDir(Context con, DownLoadManger downManger, DownloadManager downloadManager, MyCourse myCourse, int scoreType, int scoreSchoolId, View.OnClickListener onClickListener) {
        this.con = con;
        this.downManger = downManger;
        this.mDownloadManager = downloadManager;
        this.myCourse = myCourse;
        this.scoreType = scoreType;
        this.onClickListener = onClickListener;
        v = View.inflate(con, R.layout.activity_course_dir, null);
        dirInfos = new ArrayList<>();
        loaders = new HashMap<>();
        // Read here once; the rows built later join it with their per-video folder and file name.
        downPath = FileUtil.getPath4DownVideo(con);
        initView();
    }

    public View getView() {
        return v;
    }

    public void setOnCourseDirListener(OnCourseDirListener onCourseDirListener) {
        this.ocdListener = onCourseDirListener;
    }

    /**
     * Delegates to the adapter created in initView, which the constructor always runs first, so
     * the adapter is never null here.
     */
    public void setOnDirectoryDirListener(CourseDirectoryDirAdapter.OnDirectoryDirListener onDirectoryDirListener) {
        adapter.setOnDirectoryDirListener(onDirectoryDirListener);
    }


    /**
     * Only the note listener also makes the icon visible; the material and extra listeners leave
     * its visibility as it is.
     */
    public void setOnNoteClickListener(View.OnClickListener listener) {
        mNoteIcon.setOnBjClickListener(listener);
        mNoteIcon.setVisibility(View.VISIBLE);

    }

    public void setOnZiLiaoClickListener(View.OnClickListener listener) {
        mNoteIcon.setOnZlClickListener(listener);

    }

    public void setOnJianMianKeClickListener(View.OnClickListener listener) {
        mNoteIcon.setOnJmkClickListener(listener);

    }

    /**
     * Wires the list view to the adapter and forwards pull-to-refresh to the course listener.
     */
    private void initView() {
        mNoteIcon = v.findViewById(R.id.note_icon);

        dirList = (MyListView) v.findViewById(R.id.dirList);
        // Null courseType and isJumpChapter are replaced by -1 on the shared MyCourse object
        // itself, so every later reader of that object sees -1 instead of null.
        if (myCourse.courseType == null) {
            myCourse.courseType = -1;
        }
        if (myCourse.isJumpChapter == null) {
            myCourse.isJumpChapter = -1;
        }
        adapter = new CourseDirectoryDirAdapter(con, mDownloadManager, dirInfos, myCourse.courseType, myCourse.isJumpChapter);
        dirList.moveFootView();
        dirList.setAdapter(adapter);
        // The refresh callback calls ocdListener with no null check, so setOnCourseDirListener
        // must come before the user can pull the list.
        dirList.setonRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                ocdListener.onListRefresh();
            }
        });
    }

    public void setscoreType(int scoreType) {

    }

    public void changeVisibilityStatus(int status) {

    }

    /**
     * Only stores the five score strings; nothing else in this class changes when they are set.
     */
    public void changeScore(String totalscore, String onlinescoreshare, String meetcoursescoreshare, String finalexamscoreshare, String bbsscore) {
        this.totalscore = totalscore;
        this.onlinescoreshare = onlinescoreshare;
        this.meetcoursescoreshare = meetcoursescoreshare;
        this.finalexamscoreshare = finalexamscoreshare;
        this.bbsscore = bbsscore;

    }

    /**
     * Builds rows from a DirectoryResponse. The optional first map, when given and non-null,
     * supplies progress keyed "L" plus lesson id for lessons and "LV" plus section id for
     * sections, and it takes the place of each item's own studiedLessonDto.
     */
    public void initCourseDirInfo(DirectoryResponse directoryResponse, int courseType, Map<String, StudiedInfo>... maps) {
        Map<String, StudiedInfo> map = null;
        boolean isHasMap = maps.length != 0 && maps[0] != null;
        if (isHasMap) {
            map = maps[0];
        }
        // Runs before the rows are built so historyIndex is current when each row's dIndex is
        // compared with it.
        getHistory();
        dirInfos.clear();
        DirectoryResult courseResult = directoryResponse.rt;
        String str = "";
        // id numbers every row in list order, including chapter and exam rows, so a saved dIndex
        // only maps back to the same row when the structure and order are unchanged. clt counts
        // the numbered chapters.
        int id = 0, clt = 0;
        // Sorts the chapter list in place before numbering, so both dIndex and the chapter labels
        // follow the sorted order.
        FileUtil.sortDirectory(courseResult.chapterList, null, null);
        for (int i = 0; i < courseResult.chapterList.size(); i++) {
            CourseDirInfo chapterInfo = new CourseDirInfo();
            ChapterInfo chapter = courseResult.chapterList.get(i);
            chapterInfo.dIndex = id++;
            chapterInfo.chapterId = chapter.id;
            chapterInfo.id = chapter.id;
            chapterInfo.chapterName = chapter.name;
            chapterInfo.name = chapter.name;
            // A rank-0 chapter is labelled as the introduction and does not advance clt. For ranks
            // 0, 1 and 2 the labels are 绪章, getText4Num(0) and getText4Num(1), and clt becomes 2.
            if (chapter.rank == 0) {
                chapterInfo.txtNum = "绪章";
            } else {
                chapterInfo.txtNum = "第" + FileUtil.getText4Num(clt++) + "章";
            }
            chapterInfo.dType = 1;
            chapterInfo.isVideo = false;
            // Display text for the chapter's study time limit, built from chapter.limitDay.
            chapterInfo.content = "本章限定" + chapter.limitDay + "天内学完";
            dirInfos.add(chapterInfo);
            if (chapter.lessonList != null) {
                for (int j = 0; j < chapter.lessonList.size(); j++) {
                    CourseDirInfo lessonInfo = new CourseDirInfo();
                    LessonInfo finalLesson = chapter.lessonList.get(j);
                    lessonInfo.dIndex = id++;
                    // Readable position label, for example the chapter label followed by " 第2节".
                    // It is reported to the listener when this row is the history row and saved as
                    // the last point.
                    lessonInfo.orderText = chapterInfo.txtNum + " 第" + (j + 1) + "节";
                    // If several rows match historyIndex, the last match wins; if none match, str
                    // stays empty.
                    if (historyIndex == lessonInfo.dIndex) {
                        str = lessonInfo.orderText;
                    }
                    // Uses clt after it has been incremented, so lessons of the first numbered
                    // chapter read "1.1", "1.2", while lessons of an introduction chapter that
                    // comes before it read "0.1".
                    lessonInfo.txtNum = clt + "." + (j + 1);
                    lessonInfo.chapterId = chapter.id;
                    lessonInfo.chapterName = chapter.name;
                    lessonInfo.id = finalLesson.id;
                    lessonInfo.lessonId = finalLesson.id;
                    lessonInfo.name = finalLesson.name;
                    lessonInfo.lessonName = finalLesson.name;
                    lessonInfo.videoId = finalLesson.videoId;
                    if (finalLesson.videoDto != null) {
                        VideoInfo video = finalLesson.videoDto;
                        // Prefers the converted URL and falls back to the raw videoUrl only when
                        // convertUrl is null or empty.
                        if (TextUtils.isEmpty(video.convertUrl)) {
                            lessonInfo.videoUrl = video.videoUrl;
                        } else {
                            lessonInfo.videoUrl = video.convertUrl;
                        }
                        lessonInfo.videoSize = FileUtil.formatTime(video.videoDuration, true);
                        lessonInfo.letvUnique = video.letvUnique;
                        lessonInfo.letvState = video.leTvStatus;
                    }
                    if (isHasMap) {
                        StudiedInfo studiedInfo = map.get("L" + finalLesson.id);
                        // A map entry with a null watchState leaves learnState and learnTime at
                        // their defaults; it does not fall back to studiedLessonDto.
                        if (studiedInfo != null && studiedInfo.watchState != null) {
                            lessonInfo.learnState = studiedInfo.watchState;
                            lessonInfo.learnTime = studiedInfo.learnTime;
                        }
                    } else {
                        if (finalLesson.studiedLessonDto != null) {
                            StudyInfo studyInfo = finalLesson.studiedLessonDto;
                            lessonInfo.learnState = studyInfo.watchState;
                            lessonInfo.learnTime = studyInfo.learnTime;
                        }
                    }
                    lessonInfo.isData = finalLesson.courseDataTotal;
                    lessonInfo.dType = 2;
                    // A lesson with sections becomes a non-video header row, and each section
                    // becomes its own video row (dType 3) placed directly after it. A lesson
                    // without sections is itself the video row.
                    if (finalLesson.sectionList != null && finalLesson.sectionList.size() > 0) {
                        lessonInfo.isVideo = false;
                        dirInfos.add(lessonInfo);
                        for (int k = 0; k < finalLesson.sectionList.size(); k++) {
                            CourseDirInfo directoryDetailInfo = new CourseDirInfo();
                            SectionInfo section = finalLesson.sectionList.get(k);
                            directoryDetailInfo.dIndex = id++;
                            directoryDetailInfo.orderText = chapterInfo.txtNum + " 第" + (j + 1) + "节 第" + (k + 1) + "小节";
                            if (historyIndex == directoryDetailInfo.dIndex) {
                                str = directoryDetailInfo.orderText;
                            }
                            directoryDetailInfo.txtNum = clt + "." + (j + 1) + "." + (k + 1);
                            directoryDetailInfo.chapterId = chapter.id;
                            directoryDetailInfo.chapterName = chapter.name;
                            directoryDetailInfo.lessonId = finalLesson.id;
                            directoryDetailInfo.lessonName = finalLesson.name;
                            directoryDetailInfo.id = section.id;
                            directoryDetailInfo.name = section.name;
                            directoryDetailInfo.videoId = section.videoId;
                            if (section.videoDto != null) {
                                VideoInfo video = section.videoDto;
                                if (TextUtils.isEmpty(video.convertUrl)) {
                                    directoryDetailInfo.videoUrl = video.videoUrl;
                                } else {
                                    directoryDetailInfo.videoUrl = video.convertUrl;
                                }
                                directoryDetailInfo.videoSize = FileUtil.formatTime(video.videoDuration, true);
                                directoryDetailInfo.letvUnique = video.letvUnique;
                                directoryDetailInfo.letvState = video.leTvStatus;
                            }
                            if (isHasMap) {
                                StudiedInfo studiedInfo = map.get("LV" + section.id);
                                if (studiedInfo != null && studiedInfo.watchState != null) {
                                    directoryDetailInfo.learnState = studiedInfo.watchState;
                                    directoryDetailInfo.learnTime = studiedInfo.learnTime;
                                }
                            } else {
                                if (section.studiedLessonDto != null) {
                                    StudyInfo studyInfo = section.studiedLessonDto;
                                    directoryDetailInfo.learnState = studyInfo.watchState;
                                    directoryDetailInfo.learnTime = studyInfo.learnTime;
                                }
                            }
                            directoryDetailInfo.dType = 3;
                            directoryDetailInfo.isVideo = true;
                            // The hashCode of "userId_recruitId_videoId", so the same user,
                            // recruit and video always map to the same int. It can be negative,
                            // and it serves as the cache key, the folder name stem and the file
                            // name.
                            directoryDetailInfo.fileName = (AbleApplication.userId + "_" + myCourse.recruitId + "_" + directoryDetailInfo.videoId).hashCode();
                            downManger.getCacheVideoLength(String.valueOf(directoryDetailInfo.fileName));

                            // Runs before the task lookup so a task left from another user already
                            // carries the current userId in its label.
                            clearOldDownloadTask(directoryDetailInfo.videoUrl);

                            DownloadTask downloadTask = mDownloadManager.getDownloadTask(directoryDetailInfo.videoUrl);
                            // The path is downPath, then fileName joined with userId as the
                            // folder, then fileName as the file; setVideoInfo records the same
                            // folder name under DIR.
                            directoryDetailInfo.videoFile = new File(downPath + directoryDetailInfo.fileName + AbleApplication.userId + "/" + directoryDetailInfo.fileName);
                            // downState is 2 for a task that is loading or waiting, 4 for a
                            // finished task, and 1 when no task exists. Any other task state
                            // leaves the value CourseDirInfo starts with.
                            if (downloadTask != null
                                    && (downloadTask.getDownloadInfo().getState() == DownloadState.LOADING || downloadTask
                                    .getDownloadInfo().getState() == DownloadState.WAITING)) {
                                directoryDetailInfo.downState = 2;
                            }
                            if (downloadTask != null && downloadTask.getDownloadInfo().getState() == DownloadState.SUCCESS) {
                                directoryDetailInfo.downState = 4;
                            }
                            if (downloadTask == null) {
                                directoryDetailInfo.downState = 1;
                            }

                            dirInfos.add(directoryDetailInfo);
                        }
                    } else {
                        // Same file-name and download-state rules as for sections, applied to a
                        // lesson that is its own video.
                        lessonInfo.fileName = (AbleApplication.userId + "_" + myCourse.recruitId + "_" + lessonInfo.videoId)
                                .hashCode();
                        downManger.getCacheVideoLength(String.valueOf(lessonInfo.fileName));
                        lessonInfo.videoFile = new File(downPath + lessonInfo.fileName
                                + AbleApplication.userId + "/" + lessonInfo.fileName);

                        clearOldDownloadTask(lessonInfo.videoUrl);
                        DownloadTask downloadTask = mDownloadManager.getDownloadTask(lessonInfo.videoUrl);
                        lessonInfo.videoFile = new File(downPath + lessonInfo.fileName + AbleApplication.userId + "/" + lessonInfo.fileName);
                        if (downloadTask != null
                                && (downloadTask.getDownloadInfo().getState() == DownloadState.LOADING
                                || downloadTask.getDownloadInfo().getState() == DownloadState.WAITING)) {
                            lessonInfo.downState = 2;
                        }
                        if (downloadTask != null && downloadTask.getDownloadInfo().getState() == DownloadState.SUCCESS) {
                            lessonInfo.downState = 4;
                        }
                        if (downloadTask == null) {
                            lessonInfo.downState = 1;
                        }
                        lessonInfo.isVideo = true;
                        dirInfos.add(lessonInfo);
                    }
                }
            }
            // Required courses (courseType 1) get one chapter-exam row (dType 4) after each
            // chapter's lessons; it takes an id, so later rows' dIndex values depend on
            // courseType.
            if (1 == courseType) {
                CourseDirInfo endInfo = new CourseDirInfo();
                endInfo.chapterId = chapter.id;
                endInfo.chapterName = chapter.name;
                endInfo.dType = 4;
                endInfo.dIndex = id++;
                dirInfos.add(endInfo);
            }
        }
        // The course-exam row (dType 5) is always appended last, even when the chapter list is
        // empty.
        CourseDirInfo lastInfo = new CourseDirInfo();
        lastInfo.name = "";
        lastInfo.dType = 5;
        lastInfo.dIndex = id++;
        dirInfos.add(lastInfo);
        // Order matters: the last point and visibility are computed on the finished list before
        // the listener is told the build is done.
        updateLastPoint(dirInfos);
        updateIconShow(dirInfos);
        ocdListener.initDataOver(str, historyIndex);
    }

    /**
     * Sets isShow only on lesson (dType 2) and section (dType 3) rows. Rows in the same chapter as
     * row 0 are always shown. A later row looks back a fixed distance: 3 rows for a lesson, 4 for
     * a section. If the row there is a lesson or section from another chapter, the current row is
     * hidden when any earlier video row is not finished (learnState not 1) and courseState is not
     * 3; otherwise it is shown. In all other cases the row copies isShow from the row just before
     * it.
     */
    private void updateIconShow(ArrayList<CourseDirInfo> dirInfos) {
        for (int i = 0; i < dirInfos.size(); i++) {
            if (dirInfos.get(i).dType == 2 || dirInfos.get(i).dType == 3) {
                if (dirInfos.get(i).chapterId == dirInfos.get(0).chapterId) {
                    // 第一个章节肯定显示
                    dirInfos.get(i).isShow = true;
                } else {
                    if (dirInfos.get(i).dType == 2) {
                        // 此处为lesson，lesson显示规则为跨3个显示。
                        if (i > 2) {
                            // Example: rows chA, a1, a2, chB, b1. For b1 at index 4, row 1 (a1) is
                            // a lesson in another chapter, so rows 1 and 0 are scanned. An
                            // unfinished video a1 hides b1; a finished one shows it.
                            CourseDirInfo course = dirInfos.get(i - 3);
                            // 如果第三项为lesson或section且跨章节
                            if ((course.dType == 2 || course.dType == 3) && dirInfos.get(i).chapterId != course.chapterId) {
                                // Scans from row i-3 back to row 0. Each row that does not match
                                // sets isShow to true again, so the result is false as soon as one
                                // unfinished video row is found, and true otherwise.
                                for (int j = 0; j < i - 2; j++) {
                                    if (((dirInfos.get(i - 3 - j).dType == 2 && dirInfos.get(i - 3 - j).isVideo) || dirInfos
                                            .get(i - 3 - j).dType == 3)
                                            && dirInfos.get(i - 3 - j).learnState != 1 && myCourse.courseState != 3) {
                                        dirInfos.get(i).isShow = false;
                                        break;
                                    } else {
                                        dirInfos.get(i).isShow = true;
                                    }
                                }
                            } else {
                                // Inside one chapter the lesson follows its predecessor, so once a
                                // row is hidden, the rows after it in the same run stay hidden.
                                dirInfos.get(i).isShow = dirInfos.get(i - 1).isShow;
                            }
                        }
                    } else {
                        // 此处为section，section显示规则为跨4个显示。
                        if (i > 3) {
                            CourseDirInfo course = dirInfos.get(i - 4);
                            // 如果第四项为lesson或section且跨章节
                            if ((course.dType == 2 || course.dType == 3) && dirInfos.get(i).chapterId != course.chapterId) {
                                // Same backward scan as for lessons, starting one row further back
                                // at i-4.
                                for (int j = 0; j < i - 3; j++) {
                                    if (((dirInfos.get(i - 4 - j).dType == 2 && dirInfos.get(i - 4 - j).isVideo) || dirInfos
                                            .get(i - 4 - j).dType == 3)
                                            && dirInfos.get(i - 4 - j).learnState != 1 && myCourse.courseState != 3) {
                                        dirInfos.get(i).isShow = false;
                                        break;
                                    } else {
                                        dirInfos.get(i).isShow = true;
                                    }
                                }
                            } else {
                                dirInfos.get(i).isShow = dirInfos.get(i - 1).isShow;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 课程目录转换 (findPCourseCatalog2 的返回)
     * Rows in order: chapter (dType 1), its lessons (dType 2), a lesson's children (dType 3), the
     * chapter exam (dType 4, required courses only), and the course exam last (dType 5). A teacher
     * may jump freely; otherwise isJumpChapter decides.
     */
    public void initCourseDirInfo(CourseDirectoryActivity.DirectoryResponse dr, boolean isTeacher) {
        // Same as the other overload: getHistory must run before the loop so historyIndex can be
        // matched to dIndex.
        getHistory();
        dirInfos.clear();
        CourseDirResult rt = dr.rt;
        // Teachers always get 1; everyone else gets the server's isJumpChapter value.
        int isJump = isTeacher ? 1 : rt.isJumpChapter;
        // Throws NumberFormatException if courseId is not a decimal integer. That happens after
        // dirInfos.clear(), so the list is left empty.
        int courseId = Integer.parseInt(myCourse.courseId);
        String str = "";
        int id = 0, clt = 0;
        for (int i = 0; i < rt.chapterWebApps.size(); i++) {
            CourseDirResult.ChapterInfo ci = rt.chapterWebApps.get(i);
            CourseDirInfo dia = newDirInfo(dr, isJump, courseId);
            dia.dIndex = id++;
            dia.id = ci.chapterId;
            dia.chapterId = ci.chapterId;
            dia.name = ci.chapterName;
            dia.chapterName = ci.chapterName;
            // The same numbering as the other overload, keyed by orderNumber: order 0 gives 绪章
            // without advancing clt.
            dia.txtNum = ci.orderNumber == 0 ? "绪章" : "第" + FileUtil.getText4Num(clt++) + "章";
            dia.order = ci.orderNumber;
            dia.examScore = ci.examScore;
            dia.examState = ci.isTested;
            dia.imgUrl = ci.chapterBadgeUrl;
            dia.dType = 1;
            dirInfos.add(dia);
            // A null lessonListApps is handled in the loop condition, so the chapter gets no
            // lesson rows.
            for (int j = 0; ci.lessonListApps != null && j < ci.lessonListApps.size(); j++) {
                CourseDirResult.LessonInfo lib = ci.lessonListApps.get(j);
                CourseDirInfo dib = newDirInfo(dr, isJump, courseId);
                dib.dIndex = id++;
                dib.orderText = dia.txtNum + " 第" + (j + 1) + "节";
                dib.txtNum = clt + "." + (j + 1);
                dib.chapterId = ci.chapterId;
                dib.chapterName = ci.chapterName;
                dib.id = lib.lessonId;
                dib.lessonId = lib.lessonId;
                dib.name = lib.lessonName;
                dib.lessonName = lib.lessonName;
                dib.order = lib.orderNumber;
                dib.videoId = lib.videoId;
                dib.videoUrl = lib.videoUrl;
                dib.videoSize = lib.lessonVideoSize;
                dib.learnState = lib.learnStatus;
                dib.learnTime = lib.learnTime;
                dib.isData = lib.isData;
                dib.dType = 2;
                // A lesson with no children, or a null child list, is a playable video and is the
                // only kind of lesson given a fileName. Lessons that have children stay headers
                // with no fileName.
                dib.isVideo = lib.childrenLessonApps == null || lib.childrenLessonApps.size() == 0;
                if (dib.isVideo) {
                    dib.fileName = (AbleApplication.userId + "_" + myCourse.recruitId + "_" + dib.videoId).hashCode();
                }
                if (historyIndex == dib.dIndex) {
                    str = dib.orderText;
                }
                dirInfos.add(dib);
                // The !dib.isVideo check comes first, so the child list is only read when it is
                // non-null and not empty.
                for (int k = 0; !dib.isVideo && k < lib.childrenLessonApps.size(); k++) {
                    CourseDirResult.LittleInfo lic = lib.childrenLessonApps.get(k);
                    CourseDirInfo dic = newDirInfo(dr, isJump, courseId);
                    dic.dIndex = id++;
                    // Builds on the lesson's label, for example lesson label + " 第1小节", and txtNum
                    // grows the same way, "1.2" becoming "1.2.1".
                    dic.orderText = dib.orderText + " 第" + (k + 1) + "小节";
                    dic.txtNum = dib.txtNum + "." + (k + 1);
                    dic.chapterId = ci.chapterId;
                    dic.chapterName = ci.chapterName;
                    dic.lessonId = lib.lessonId;
                    dic.lessonName = lib.lessonName;
                    dic.id = lic.id;
                    dic.name = lic.name;
                    dic.order = lic.orderNumber;
                    dic.videoId = lic.videoId;
                    dic.videoUrl = lic.videoUrl;
                    dic.videoSize = lic.lessonVideoSize;
                    dic.learnState = lic.learnStatus;
                    dic.learnTime = lic.learnTime;
                    dic.dType = 3;
                    dic.isVideo = true;
                    // The same user, recruit and video hash as for video lessons, so a video keeps
                    // one file name whichever row it appears under.
                    dic.fileName = (AbleApplication.userId + "_" + myCourse.recruitId + "_" + dic.videoId).hashCode();
                    // Only lesson and section rows can match historyIndex, since saveHistory only
                    // stores those types.
                    if (historyIndex == dic.dIndex) {
                        str = dic.orderText;
                    }
                    dirInfos.add(dic);
                }
            }
            // 必修课有章测试
            if (dr.courseType == 1) {
                CourseDirInfo di = newDirInfo(dr, isJump, courseId);
                di.dIndex = id++;
                di.chapterId = ci.chapterId;
                di.examScore = ci.examScore;
                di.examState = ci.isTested;
                di.dType = 4;
                di.isOver = false;
                dirInfos.add(di);
            }
        }
        // 结课考试
        CourseDirInfo di = newDirInfo(dr, isJump, courseId);
        di.dIndex = id++;
        di.examScore = rt.examScore;
        di.examState = rt.examState;
        di.isExamStart = rt.courseExamIsStart;
        di.dType = 5;
        di.isOver = true;
        dirInfos.add(di);
        // This overload sets no downState or videoFile on any row; download state for these rows
        // comes only from startLoader and stopLoader.
        updateLastPoint(dirInfos);
        updateIconShow(dirInfos);
        ocdListener.initDataOver(str, historyIndex);
    }

    /**
     * Fills the fields every row shares: course id and name, course type, note id, pcourseId and
     * the jump flag.
     */
    private CourseDirInfo newDirInfo(CourseDirectoryActivity.DirectoryResponse dr, int isJump, int courseId) {
        CourseDirInfo info = new CourseDirInfo();
        info.courseId = courseId;
        info.courseName = myCourse.courseName;
        info.courseType = dr.courseType;
        info.noteId = dr.rt.noteId;
        info.pcourseId = dr.rt.pcourseId;
        info.isJump = isJump;
        return info;
    }

    /**
     * Picks the orderText of the last row, in list order, whose learnState is not 0, and saves it.
     * If no row has progress, the empty string is saved.
     */
    public void updateLastPoint(ArrayList<CourseDirInfo> cdis) {
        String lastPoint = "";
        for (int i = 0; i < cdis.size(); i++) {
            CourseDirInfo cdi = cdis.get(i);
            if (cdi.learnState != 0) {
                lastPoint = cdi.orderText;
            }
        }
        saveLastPoint(lastPoint);
    }

    /**
     * 保存历史观看位置
     */
    public void saveHistory(CourseDirInfo cdi, int currentPosition) {
        // Stores "dIndex-position" (for example "7-125000") under the key
        // userId-recruitId-hostoryVideo, only for lesson or section rows and only when the
        // position is above 0.
        if (cdi != null && (cdi.dType == 2 || cdi.dType == 3) && currentPosition > 0) {
            AbleApplication.config
                    .setVideo(AbleApplication.userId + "-" + myCourse.recruitId + "-"
                            + "hostoryVideo", cdi.dIndex + "-" + currentPosition);
        }
    }

    /**
     * Keeps the row index but writes 0 as the position, which saveHistory itself never stores;
     * getHistory then returns {dIndex, 0}.
     */
    public void clearHistory(CourseDirInfo cdi) {
        if (cdi != null) {
            AbleApplication.config.setVideo(AbleApplication.userId + "-"
                    + myCourse.recruitId + "-" + "hostoryVideo", cdi.dIndex + "-"
                    + 0);
        }
    }

    /**
     * Returns {dIndex, position} parsed from the stored "index-position" text and updates
     * historyIndex. It returns null when nothing is stored or either part is empty, and in that
     * case historyIndex keeps its earlier value.
     */
    public int[] getHistory() {
        String temp = AbleApplication.config.getVideo(AbleApplication.userId + "-" + myCourse.recruitId + "-"
                + "hostoryVideo");
        if (!TextUtils.isEmpty(temp)) {
            String[] pro = temp.split("-");
            if (!TextUtils.isEmpty(pro[0]) && !TextUtils.isEmpty(pro[1])) {
                historyIndex = Integer.parseInt(pro[0]);
                return new int[]{historyIndex, Integer.parseInt(pro[1])};
            }
        }
        return null;
    }

    /**
     * Reads the label stored by saveLastPoint under userId_recruitId_lastPoint; the key must stay
     * in step with saveLastPoint.
     */
    public String getLastPoint() {
        String com = AbleApplication.userId + "_" + myCourse.recruitId + "_" + "lastPoint";
        return AbleApplication.config.getUser(com);
    }

    /**
     * Writes when nothing is stored yet, or when the stored text's hashCode differs from the new
     * one's; otherwise the stored value is left alone.
     */
    private void saveLastPoint(String orderText) {
        String com = AbleApplication.userId + "_" + myCourse.recruitId + "_" + "lastPoint";
        String temp = AbleApplication.config.getUser(com);
        if (!TextUtils.isEmpty(temp)) {
            if (temp.hashCode() != orderText.hashCode()) {
                AbleApplication.config.setUser(com, orderText);
            }
        } else {
            AbleApplication.config.setUser(com, orderText);
        }
    }

    /**
     * Recomputes row visibility before redrawing, so changes to learnState or courseState show up.
     * It also passes the current courseType and isJumpChapter to the adapter when they are
     * non-null.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            updateIconShow(dirInfos);
            if (myCourse.courseType != null) {
                adapter.setCourseType(myCourse.courseType);
            }
            if (myCourse.isJumpChapter != null) {
                adapter.setIsJumpChapter(myCourse.isJumpChapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Forwards the playing video id to the adapter; before initView runs there is no adapter and
     * the call does nothing.
     */
    public void updateCurVideo(int curVideoId) {
        if (adapter != null) {
            adapter.updateCurVideo(curVideoId);
        }
    }

    public void onRefreshComplete() {
        if (dirList != null) {
            dirList.onRefreshComplete();
        }
    }

    /**
     * initDataOver gets the resume label (empty if no row matched) and historyIndex (-1 if no
     * history has ever been read). onListRefresh fires when the user pulls the list.
     */
    public interface OnCourseDirListener {
        void initDataOver(String txt, int historyIndex);

        void onListRefresh();
    }

    /**
     * The String parameter con shadows the Context field, which is why the context is reached
     * through this.con here.
     */
    public void onTouchChapter(View v, MotionEvent e, String con) {
        // Only the finger-up event opens the popup; other touch actions are ignored.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            // rawY minus y gives the view's top on the screen. The popup goes just below the view
            // unless the view's bottom comes within 35dp or 50dp of the screen bottom, in which
            // case it is moved above the view's top by that amount.
            int itemHeight = DisplayUtil.dip2px(this.con, 35);
            int itemWight = DisplayUtil.dip2px(this.con, 50);
            // Example: screen height 1920px, 35dp = 105px, view top 1700px and height 150px. The
            // bottom is 1850, which is past 1815, so the popup is placed at 1595.
            if (AbleApplication.sHeight - itemHeight < e.getRawY() - e.getY() + v.getMeasuredHeight()) {
                showTime(v, con, 0, e.getRawY()
                        - e.getY() - itemHeight);
            } else if(AbleApplication.sHeight - itemWight < e.getRawY() - e.getY() + v.getMeasuredHeight()) {
                showTime(v, con, 0, e.getRawY()
                        - e.getY() - itemWight);
            }else {
                showTime(v, con, 0, e.getRawY()
                        - e.getY() + v.getMeasuredHeight());
            }
        }

    }

    /**
     * The popup is created once at full screen width and then only gets new text and a new
     * position. It is focusable, and a background drawable is set, which PopupWindow needs on
     * older platform versions so outside touches dismiss it.
     */
    private void showTime(View v, String con, float x, float y) {
        if (chapterLimit == null) {
            View view = View.inflate(this.con, R.layout.activity_course_dir_chaptertime, null);
            chapterTime = (TextView) view.findViewById(R.id.chapterTime);
            chapterLimit = new PopupWindow(view, AbleApplication.sWidth, LayoutParams.WRAP_CONTENT);
            chapterLimit.setFocusable(true);
            chapterLimit.setTouchable(true);
            chapterLimit.setOutsideTouchable(true);
            chapterLimit.setBackgroundDrawable(new BitmapDrawable());
        }
        chapterTime.setText(con);
        chapterLimit.showAtLocation(v, Gravity.NO_GRAVITY, (int) x, (int) y);
    }

    /**
     * Records the row's metadata in the older DownLoadManger under the int fileName, then starts
     * or merges the xdownload task with the same name passed as text.
     */
    public void startDown(CourseDirInfo cdi) {
        setVideoInfo(cdi, cdi.fileName);

        startLoader(cdi, cdi.fileName + "");
    }

    /**
     * Every key is fileName plus a DownLoadManger suffix. A lesson row stores its lessonName and
     * an empty LVI; a section row stores its own name and its id as LVI.
     */
    private void setVideoInfo(CourseDirInfo cdi, int fileName) {
        downManger.setVideoInfo(fileName + DownLoadManger.CN, myCourse.courseName);
        downManger.setVideoInfo(fileName + DownLoadManger.CPN, cdi.chapterName);
        downManger.setVideoInfo(fileName + DownLoadManger.LI, cdi.lessonId + "");
        if (cdi.dType == 2) {
            // lessonName
            downManger.setVideoInfo(fileName + DownLoadManger.LN, cdi.lessonName);
            downManger.setVideoInfo(fileName + DownLoadManger.LVI, "");
        } else {
            // sectionName
            downManger.setVideoInfo(fileName + DownLoadManger.LN, cdi.name);
            downManger.setVideoInfo(fileName + DownLoadManger.LVI, cdi.id + "");
        }
        downManger.setVideoInfo(fileName + DownLoadManger.VS, cdi.videoSize);
        // The folder name is fileName followed by userId, the same folder used in the rows'
        // videoFile path.
        downManger.setVideoInfo(fileName + DownLoadManger.DIR, fileName + AbleApplication.userId);
        downManger.setVideoInfo(fileName + DownLoadManger.RI, myCourse.recruitId);
        downManger.setVideoInfo(fileName + DownLoadManger.CI, myCourse.courseId);
        downManger.setVideoInfo(fileName + DownLoadManger.PO, cdi.dIndex + "");
        downManger.setVideoInfo(fileName + DownLoadManger.PID, myCourse.linkCourseId + "");
        downManger.setVideoInfo(fileName + DownLoadManger.CID, cdi.chapterId + "");
        downManger.setVideoInfo(fileName + DownLoadManger.VI, cdi.videoId + "");
        downManger.setVideoInfo(fileName + DownLoadManger.VU, cdi.videoUrl);
    }


    /**
     * There are three paths. With no task for the URL, a new label is built and a download starts.
     * With a task and a row downState of 1, the row's data is merged into the existing label.
     * Otherwise the task is resumed, or the row is just marked finished. Paths that start a
     * download then set downState to 2 and refresh the list.
     */
    private void startLoader(CourseDirInfo CourseDirInfo, String fileName) {
        String downUrl = CourseDirInfo.videoUrl;

        try {
            if (mDownloadManager.getDownloadTask(downUrl) == null) {
                HashMap<String, String> map = new HashMap<String, String>();

                // x counts how many rows share this download, and unique collects their ids; the
                // merge branch increments and extends both.
                map.put("x", "1");
                map.put("unique", CourseDirInfo.id + "");
                map.put(FILE_NAME, fileName);
                map.put(USER_ID, AbleApplication.userId);
                map.put(NAME, CourseDirInfo.name);

                map.put(fileName + DownloadInfo.CN, myCourse.courseName);
                map.put(fileName + DownloadInfo.CPN, CourseDirInfo.chapterName);
                map.put(fileName + DownloadInfo.LI, CourseDirInfo.lessonId + "");
                if (CourseDirInfo.dType == 2) {
                    map.put(fileName + DownloadInfo.LN, CourseDirInfo.lessonName);
                    map.put(fileName + DownloadInfo.LVI, "");
                } else {
                    map.put(fileName + DownloadInfo.LN, CourseDirInfo.name);
                    map.put(fileName + DownloadInfo.LVI, CourseDirInfo.id + "");
                }
                map.put(fileName + DownloadInfo.VS, CourseDirInfo.videoSize);
                map.put(fileName + DownloadInfo.DIR, fileName + AbleApplication.userId);
                map.put(fileName + DownloadInfo.RI, myCourse.recruitId);
                map.put(fileName + DownloadInfo.CI, myCourse.courseId);
                map.put(fileName + DownloadInfo.PO, CourseDirInfo.dIndex + "");
                map.put(fileName + DownloadInfo.PID, myCourse.linkCourseId + "");
                map.put(fileName + DownloadInfo.CID, CourseDirInfo.chapterId + "");
                map.put(fileName + DownloadInfo.VI, CourseDirInfo.videoId + "");
                map.put(fileName + DownloadInfo.VU, CourseDirInfo.videoUrl);
                map.put(fileName + DownloadInfo.COURSE_STATE, myCourse.courseState + "");

                // The whole map becomes the task's label, the same text that clearOldDownloadTask
                // and the merge branch parse back into a map.
                String json = GsonUtil.parseMapToJson(map);

                mDownloadManager.startDownload(downUrl, null, json);

            } else {
                DownloadTask task = mDownloadManager.getDownloadTask(downUrl);
                if (CourseDirInfo.downState == 1) {
                    // Reads the existing label so a second row that points at the same URL is
                    // added to the same entry instead of replacing it.
                    HashMap<String, Object> map = GsonUtil.parseJsonToMap(mDownloadManager.getDownloadTask(downUrl)
                            .getDownloadInfo().getLabel());
                    // The stored FILE_NAME takes priority, so the merged keys use the prefix the
                    // label was first written with, not this row's fileName.
                    if (map.get(FILE_NAME) != null) {
                        fileName = (String) map.get(FILE_NAME);
                    }

                    // Example: a label with x "1" and unique "55", merged with row id 60, becomes
                    // x "2" and unique "55-60"; names, chapter, course state and lesson name are
                    // joined with "-" in the same way.
                    map.put("x", Integer.parseInt((String) map.get("x")) + 1 + "");
                    map.put("unique", map.get("unique") + "-" + CourseDirInfo.id);
                    map.put(NAME, map.get(NAME) + "-" + CourseDirInfo.name);

                    map.put(fileName + DownloadInfo.CN, map.get(fileName + DownloadInfo.CN) + "-" + myCourse.courseName);
                    map.put(fileName + DownloadInfo.CPN, map.get(fileName + DownloadInfo.CPN) + "-" + CourseDirInfo.chapterName);
                    map.put(fileName + DownloadInfo.COURSE_STATE, map.get(fileName + DownloadInfo.COURSE_STATE) + "-" + myCourse.courseState);
                    if (CourseDirInfo.dType == 2) {
                        map.put(fileName + DownloadInfo.LN, map.get(fileName + DownloadInfo.LN) + "-" + CourseDirInfo.lessonName);
                    } else {
                        map.put(fileName + DownloadInfo.LN, map.get(fileName + DownloadInfo.LN) + "-" + CourseDirInfo.name);
                    }
                    // A finished task only gets its stored label updated and the row marked 4,
                    // then the method returns before the downState-2 step.
                    if (task.getDownloadInfo().getState() == DownloadState.SUCCESS) {
                        CourseDirInfo.downState = 4;
                        mDownloadManager.updateDbLabel(GsonUtil.parseMapToJson(map), task);
                        notifyDataSetChanged();
                        return;
                    } else {
                        mDownloadManager.startDownload(downUrl, null, GsonUtil.parseMapToJson(map));
                    }
                } else {
                    // For a row whose downState is not 1, a finished task only marks the row 4;
                    // otherwise the download restarts with a null label.
                    if (task.getDownloadInfo().getState() == DownloadState.SUCCESS) {
                        CourseDirInfo.downState = 4;
                        notifyDataSetChanged();
                        return;
                    } else {
                        mDownloadManager.startDownload(downUrl, null, null);
                    }


                }

            }

            CourseDirInfo.downState = 2;
            notifyDataSetChanged();
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * The caller chooses the row's new downState. A task must already exist for the row's
     * videoUrl, because its stop() is called directly.
     */
    public void stopLoader(CourseDirInfo CourseDirInfo, int state) {
        DownloadTask downloadTask = mDownloadManager.getDownloadTask(CourseDirInfo.videoUrl);
        downloadTask.stop();
        CourseDirInfo.downState = state;
        notifyDataSetChanged();
    }

    public void closeDown() {
        if (chapterLimit != null) {
            chapterLimit.dismiss();
        }
        // The keys are copied to an array first so entries can be removed inside the loop without
        // breaking the iteration over the map.
        Object[] key = loaders.keySet().toArray();
        for (int i = 0; key != null && i < key.length; i++) {
            int k = Integer.parseInt(key[i].toString());
            if (loaders.get(k) != null) {
                loaders.get(k).stopDownload();
                loaders.remove(k);
                // Each stopped key is used as a dirInfos index, and that row's downState becomes
                // 3.
                dirInfos.get(k).downState = 3;
            }
        }
        loaders.clear();
        notifyDataSetChanged();
    }

    public void doRefresh() {
        if (dirList != null) {
            dirList.doRefresh();
        }
    }

    public void setListRefresh() {

        dirList.onRefreshing();
    }

    /**
     * The argument is ignored and overwritten. The method returns the first lesson or section row
     * that is a video and has learnState other than 1, or null if every video row is finished or
     * an exception occurs.
     */
    public CourseDirInfo getContinueStudyInfo(CourseDirInfo c) {
        try {
            // 找到第一个未学完的视频项
            c = null;
            for (int i = 0; i < dirInfos.size(); i++) {
                c = dirInfos.get(i);
                if ((c.dType == 2 || c.dType == 3) && c.isVideo && c.learnState != 1) {
                    break;
                }
                // Reset on each miss, so only a matching row survives the loop and running out of
                // rows leaves null.
                c = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            c = null;
        }
        return c;
    }

    /**
     * If a task exists for this URL and its label's USER_ID differs from the current user, that
     * entry is rewritten to the current userId and the label is set back on the task's
     * DownloadInfo.
     */
    private void clearOldDownloadTask(String videoUrl) {
        DownloadTask user = mDownloadManager.getDownloadTask(videoUrl);

        if (user != null) {
            String label = user.getDownloadInfo().getLabel();
            HashMap<String, Object> map = GsonUtil.parseJsonToMap(label);
            if (map != null && !TextUtils.equals(AbleApplication.userId, (String) map.get(USER_ID))) {
                //User不一样了,替换掉其中的User
                map.put(USER_ID, AbleApplication.userId);
                user.getDownloadInfo().setLabel(GsonUtil.parseMapToJson(map));
            }
        }


    }

}
