/*
 * Shows a course's chapter catalog and starts playback of a chosen lesson or section. After init
 * supplies the course, callbacks and host activity, firstLoadInfoFromNet or a pull-to-refresh
 * posts the course id to the catalog endpoint, and handleMessage parses the reply that arrives
 * with what 3. For course type 2, the lessons of every chapter are flattened into lessonList and
 * shown through CourseChapterAdapter. For other types, the tree is flattened into couinfos rows
 * (chapter, lesson, section), and CourseChapter inflates them into directorylayout. Picks in
 * either view go to loadNetInfoInter.playVideoByObject, unless the host activity reports tag 1.
 */
package com.ralnoto.wisdomtree.course.course.activity.introfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.course.course.activity.MyCourseInfo;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/***
 * 课程章节目录
 *
 */
@SuppressLint("ValidFragment")
public class CourseChapterSectionFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Catalog endpoint; findPCourseCatalog2 posts a courseId parameter to it.
     */
    private final String COURSECATALOG = IP.HXAPP + "/appstudent/common/videorelevant/getVideoChapter";
    private Context ctx;
    private MainCourseInfoJson.CourseList courseDet;
    private LoadNetInfoInter loadNetInfoInter;
    private LinearLayout directorylayout;
    private ScrollView svChapter;
    private MyListView lvCourseChapter;
    /**
     * chapterList holds the chapters from the last type 2 reply; infos collects the chapters of
     * other course types and is cleared on each reply.
     */
    private ArrayList<ChapterInfos> chapterList;
    private ArrayList<ChapterInfos> infos;
    /**
     * Flat list of lessons for the list view. The adapter holds this same object, so refilling it
     * changes what the adapter shows.
     */
    private ArrayList<LessonInfos> lessonList;
    /**
     * Catalog rows in display order; each row's mindex equals its position here, and CourseChapter
     * and toPlay index into this list.
     */
    private ArrayList<MyCourseInfo> couinfos;
    private CourseChapterAdapter courseChapterAdapter;
    private CourseInfoNewActivity activity;
    private int greenColor;
    private int grayColor;

    /**
     * Takes no arguments; the course and callbacks arrive through init instead.
     */
    public CourseChapterSectionFragment() {

    }

    // 从课程主页面 初始化数据
    public void init(MainCourseInfoJson.CourseList courseDet,
                     Context ctx, final LoadNetInfoInter loadNetInfoInter, CourseInfoNewActivity activity) {
        // init has to run before the view is used: refresh and handleMessage read courseDet, and
        // the click handlers read loadNetInfoInter and activity.
        this.ctx = ctx;
        this.courseDet = courseDet;
        this.loadNetInfoInter = loadNetInfoInter;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        infos = new ArrayList<ChapterInfos>();
        couinfos = new ArrayList<MyCourseInfo>();
        // Replaces ctx with the attached activity, overriding any context passed to init
        // beforehand.
        ctx = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View
                .inflate(ctx, R.layout.course_chapter_section_fragment, null);
        greenColor = ctx.getResources().getColor(R.color.green_color);
        grayColor = ctx.getResources().getColor(R.color.gray_color);
        directorylayout = (LinearLayout) view.findViewById(R.id.directorylayout);
        svChapter = (ScrollView) view.findViewById(R.id.sv_chapter);
        lvCourseChapter = (MyListView) view.findViewById(R.id.lv_course_chapter);
        // A new list is made each time the view is created, so an adapter built on an earlier list
        // is not reused with it.
        lessonList = new ArrayList<CourseChapterSectionFragment.LessonInfos>();
        lvCourseChapter.setonRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh requests the same course's catalog again.
                findPCourseCatalog2(courseDet.courseId);
            }
        });
        lvCourseChapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // While the host activity reports tag 1, the pick is refused and a toast asks the
                // user not to switch videos so often.
                if (activity != null && activity.getTag() == 1) {
                    cancelToast(-1);
                    showToast("视频加载中,请勿频繁切换");
                } else {
                    // List positions run one ahead of lessonList indexes: position 1 maps to
                    // lesson 0, and positions outside the list are ignored.
                    if (position - 1 < lessonList.size() && (position - 1) >= 0) {
                        // Tapping the lesson that is already selected does not restart playback.
                        if (clickItem != (position - 1)) {
                            courseChapterAdapter.notifyDataChanged(position - 1);
                            LessonInfos lessonListApps = courseChapterAdapter.getLessonListApps(position - 1);
                            if (lessonListApps.videoDto != null) {
                                // The playable URL is copied from videoDto.convertUrl; a lesson
                                // without a videoDto keeps whatever videoUrl it already has.
                                lessonListApps.videoUrl = lessonListApps.videoDto.convertUrl;
                            }
                            // Sets the display length, for example 600 seconds becomes "00:10:00".
                            lessonListApps.videoSecs = getStandardTime(lessonListApps.videoSec);
                            loadNetInfoInter.playVideoByObject(lessonListApps, CourseIntroFragment.typecourse);
                        }
                        // Recorded even when unchanged, so clickItem always reflects the last
                        // valid tap.
                        clickItem = position - 1;
                    }
                }
            }
        });
        return view;
    }

    /**
     * Signals the callback with 1 and then requests the catalog; init must already have supplied
     * courseDet and loadNetInfoInter.
     */
    public void firstLoadInfoFromNet() {
        loadNetInfoInter.firstLoadNetInfo(1);
        findPCourseCatalog2(courseDet.courseId);
    }

    /**
     * Index in lessonList of the last chosen lesson, -1 for none; handleMessage reapplies it as
     * the highlight after each reload.
     */
    public int clickItem = -1;
    public int groupClickItem = -1;

    // 目录
    private void findPCourseCatalog2(int courseId) {
        // The progress dialog is shown only while the hosting activity exists and is not
        // finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (null != getDialog())
                getDialog().show();
        }
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("courseId", String.valueOf(courseId));
        // The request runs on the pool with this fragment's handler; handleMessage treats messages
        // with what 3 as this catalog reply.
        ThreadPoolUtils.execute(handler, COURSECATALOG, hashMap, 3, 3);
    }

    /**
     * ChapterJson and Result mirror the reply that gson parses: an rt object holding chapterList.
     */
    public class ChapterJson {
        public Result rt;
    }

    public class Result {
        public ArrayList<ChapterInfos> chapterList;
    }

    /**
     * A chapter with its lessons. In tree mode, rank 0 marks a chapter that gets no number.
     */
    public class ChapterInfos {
        public Integer id;
        public Integer rank;
        public String name;
        public Integer limitDay;
        public ArrayList<LessonInfos> lessonList;
    }

    /**
     * A lesson. videoSec is in seconds; videoSecs and videoUrl are filled in on the client just
     * before playback, and toPlay builds an instance holding only name, videoUrl and videoSecs.
     */
    public class LessonInfos {
        public Integer chapterId;
        public int id;
        public Integer rank;
        public String name;
        public long videoSec;
        public Integer videoId;
        public Integer knowledgeCardTotal; // 知识卡片数
        public Integer courseDataTotal; // 资料数
        public String videoSecs;
        public VideoDto videoDto;
        public ArrayList<SectionInfos> sectionList;
        public boolean haveChildren;
        public String videoUrl;
    }

    /**
     * Video details of a lesson or section; convertUrl is the URL used for playback.
     */
    public class VideoDto {
        public Integer videoId;
        public String videoUrl;
        public String videoImg;
        public long videoDuration;
        public String videoName;
        public String leTvStatus;
        public String letvUnique;
        public String convertUrl;
    }

    /**
     * A section inside a lesson; sections are shown only for course type 1.
     */
    public class SectionInfos {
        public Integer id;
        public Integer rank;
        public String name;
        public long videoSec;
        public Integer videoId;
        public Integer lessonId;
        public VideoDto videoDto;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                infos.clear();
                ChapterJson cj = gson.fromJson(msg.obj.toString(), ChapterJson.class);
                // typecourse is an Integer, so it is checked for null before it is unboxed for the
                // comparison with 2.
                if (CourseIntroFragment.typecourse != null && CourseIntroFragment.typecourse == 2 && cj != null && cj.rt != null) {
                    chapterList = cj.rt.chapterList;
                    lvCourseChapter.setVisibility(View.VISIBLE);
                    svChapter.setVisibility(View.GONE);
                    // The adapter is created before lessonList is refilled; since it holds the
                    // same list, the refill followed by notifyDataChanged shows the new rows.
                    courseChapterAdapter = new CourseChapterAdapter(ctx, lessonList, courseDet);
                    lvCourseChapter.setAdapter(courseChapterAdapter);
                    lessonList.clear();
                    // Lessons are flattened in chapter order: chapter A with two lessons and
                    // chapter B with one give [A1, A2, B1], shown as rows 01 to 03.
                    for (ChapterInfos chapterInfo : chapterList) {
                        ArrayList<LessonInfos> lessonListApps = chapterInfo.lessonList;
                        for (LessonInfos lesson : lessonListApps) {
                            lessonList.add(lesson);
                        }
                    }
                    if (lessonList.size() < 3) {
                        lvCourseChapter.moveFootView();
                    }
                    lvCourseChapter.onLoadFinal();
                    lvCourseChapter.onRefreshComplete();
                    // Reapplies the previous selection as the highlight on the reloaded list.
                    courseChapterAdapter.notifyDataChanged(clickItem);
                } else if (cj != null && cj.rt != null) {
                    //处理数据
                    infos.addAll(cj.rt.chapterList);
                    // mi is the running display index of each row; zero is the number of numbered
                    // chapters seen so far minus one.
                    int mi = 0;
                    int zero = -1;
                    for (int i = 0; i < cj.rt.chapterList.size(); i++) {
                        ChapterInfos cis = cj.rt.chapterList.get(i);
                        // Only chapters with a nonzero rank are counted. Ranks 0, 1, 2 give zero
                        // values -1, 0, 1: the first chapter gets the fixed prefix, and the others
                        // are numbered by FileUtil.getTextNumber with 0 and 1.
                        if (cis.rank != 0) {
                            zero++;
                        }
                        MyCourseInfo info = new MyCourseInfo();
                        info.courseId = "" + courseDet.courseId;
                        info.courseType = "" + CourseIntroFragment.typecourse;
                        info.a_chapterId = cis.id;
                        if (zero == -1) {
                            info.a_chapterName = "绪章 " + cis.name;
                        } else {
                            info.a_chapterName = FileUtil.getTextNumber(ctx, 0, zero) + " " + cis.name;
                        }
                        info.a_orderNumber = cis.rank;
                        // mtype 1 marks a chapter, 2 a lesson and 3 a section; mvideo 1 marks a
                        // playable row and 2 a heading only, so chapters are never playable.
                        info.mtype = 1;
                        info.mvideo = 2;
                        info.mindex = mi++;
                        info.courseId = "" + courseDet.courseId;
                        couinfos.add(info);
                        if (cis.lessonList != null && cis.lessonList.size() > 0) {
                            for (int j = 0; j < cis.lessonList.size(); j++) {
                                LessonInfos lis = cis.lessonList.get(j);

                                MyCourseInfo info1 = new MyCourseInfo();
                                info1.b_lessonId = lis.id;
                                // A lesson with rank 0 shows only its position, such as "2 name"
                                // for j 1; otherwise the chapter number comes first, so zero 0 and
                                // j 1 give "1.2 name".
                                if (lis.rank == 0) {
                                    info1.b_lessonName = j + 1 + " " + lis.name;
                                } else {
                                    info1.b_lessonName = (zero + 1) + "." + (j + 1) + " " + lis.name;
                                }

                                info1.a_chapterId = cis.id;
                                info1.a_chapterName = cis.name;
                                info1.b_lessonVideoSize = getStandardTime(lis.videoSec);
                                // Without a videoDto the row gets a null URL and videoId 0.
                                if (lis.videoDto != null) {
                                    info1.b_videoUrl = lis.videoDto.convertUrl;
                                    info1.videoId = lis.videoDto.videoId;
                                } else {
                                    info1.b_videoUrl = null;
                                    info1.videoId = 0;
                                }
                                if (lis.courseDataTotal != null) {
                                    info1.b_isData = lis.courseDataTotal;
                                } else {
                                    info1.b_isData = 0;
                                }
                                info1.mtype = 2;
                                info1.mindex = mi++;
                                // Only for course type 1 does a lesson that has sections become a
                                // heading (mvideo 2) followed by its sections. Otherwise the
                                // lesson itself is playable. A null typecourse becomes "null" and
                                // fails this test.
                                if ("1".equals("" + CourseIntroFragment.typecourse) && lis.sectionList != null && lis.sectionList.size() > 0) {
                                    info1.mvideo = 2;
                                    info1.courseId = "" + courseDet.courseId;
                                    couinfos.add(info1);

                                    for (int n = 0; n < lis.sectionList.size(); n++) {
                                        MyCourseInfo info2 = new MyCourseInfo();
                                        SectionInfos sis = lis.sectionList.get(n);
                                        // Section numbering follows the lesson's rule: rank 0 with
                                        // j 1 and n 2 gives "2.3 name"; otherwise zero 0 gives
                                        // "1.2.3 name".
                                        if (sis.rank == 0) {
                                            info2.c_name = j + 1 + "." + (n + 1) + " " + sis.name;
                                        } else {
                                            info2.c_name = (zero + 1) + "." + (j + 1) + "." + (n + 1) + " " + sis.name;
                                        }
                                        info2.a_chapterId = cis.id;
                                        info2.a_chapterName = cis.name;
                                        info2.b_lessonId = lis.id;
                                        info2.c_id = sis.id;
                                        if (sis.videoDto != null) {
                                            info2.c_videoUrl = sis.videoDto.convertUrl;
                                            info2.videoId = sis.videoDto.videoId;
                                        } else {
                                            info2.c_videoUrl = null;
                                            info2.videoId = 0;
                                        }
                                        // Sections store their length already formatted, like
                                        // lessons.
                                        info2.c_lessonVideoSize = getStandardTime(sis.videoSec);
                                        info2.mtype = 3;
                                        info2.mvideo = 1;
                                        info2.mindex = mi++;
                                        info2.courseId = "" + courseDet.courseId;
                                        couinfos.add(info2);
                                    }
                                } else {
                                    info1.mvideo = 1;
                                    info1.courseId = "" + courseDet.courseId;
                                    couinfos.add(info1);
                                }
                            }
                        }

                    }
                    CourseChapter();
                }
                break;
        }
        // The dialog is dismissed after every message, not only after the catalog reply.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (null != getDialog())
                getDialog().dismiss();
        }
        // A message with arg1 1 also ends the list's load and refresh states.
        if (msg.arg1 == 1) {
            lvCourseChapter.onLoadFinal();
            lvCourseChapter.onRefreshComplete();
        }
        return super.handleMessage(msg);
    }

    /**
     * tag is the display index of the highlighted row and starts at 0; clickTag is the index last
     * sent to toPlay, -1 for none, so repeated taps on that row are ignored.
     */
    int tag = 0;
    public int clickTag = -1;

    /**
     * Inflates one view per couinfos row into directorylayout. count goes up each time the chapter
     * id changes, so only rows of the first chapter (count 0) get the full layout with colors and
     * click handlers, while later chapters get text-only item2 rows. For example, chapter ids 5,
     * 5, 5, 7, 7 give counts 0, 0, 0, 1, 1.
     */
    private void CourseChapter() {
        int count = 0;
        // Starts from the first row's chapter, so the first row does not count as a change; an
        // empty list skips the loop.
        int chapterId = couinfos.isEmpty() ? 0 : couinfos.get(0).a_chapterId;
        for (int i = 0; i < couinfos.size(); i++) {
            // A separate copy of i is kept because the click listeners capture it, and Java lets
            // them capture only a variable that is never reassigned.
            int index = i;
            MyCourseInfo mci = couinfos.get(index);
            if (chapterId != mci.a_chapterId) {
                chapterId = mci.a_chapterId;
                count++;
            }
            boolean isChange = false;
            // Marks a row whose next entry belongs to another chapter. The last row has no next
            // entry and is covered separately below.
            if (i < couinfos.size() - 1 && chapterId != couinfos.get(index + 1).a_chapterId) {
                isChange = true;
            }
            LinearLayout view = (LinearLayout) View.inflate(ctx, R.layout.course_details_dir_item2, null);
            LinearLayout item1 = (LinearLayout) view.findViewById(R.id.item1);
            TextView name = (TextView) view.findViewById(R.id.name);
            View line1 = view.findViewById(R.id.line1);
            LinearLayout videolayout = (LinearLayout) view.findViewById(R.id.videolayout);
            LinearLayout item2 = (LinearLayout) view.findViewById(R.id.item2);
            TextView examView2 = (TextView) view.findViewById(R.id.examView2);
            if (count == 0) {//第一层布局下
                item1.setVisibility(View.VISIBLE);
                item2.setVisibility(View.GONE);
                // A lesson row with mvideo 2 is only a heading for its sections, so it gets
                // neither a length nor a click handler.
                if (mci.mtype == 1) {
                    videolayout.setVisibility(View.GONE);
                    name.setText(mci.a_chapterName);
                } else if (mci.mtype == 2) {
                    name.setVisibility(View.GONE);
                    line1.setVisibility(View.GONE);
                    View v = View.inflate(ctx, R.layout.layout_course_chapter_video_itro, null);
                    TextView name2 = (TextView) v.findViewById(R.id.name2);
                    TextView time = (TextView) v.findViewById(R.id.time);
                    name2.setText(mci.b_lessonName);
                    if (mci.mvideo == 1) {
                        time.setText(mci.b_lessonVideoSize);
                        // The row whose display index equals tag is drawn green; every other row
                        // is drawn gray.
                        if (index == tag) {
                            name2.setTextColor(greenColor);
                            time.setTextColor(greenColor);
                        } else {
                            name2.setTextColor(grayColor);
                            time.setTextColor(grayColor);
                        }
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the row that is already playing does nothing.
                                if (clickTag != index) {
                                    toPlay(index);
                                }
                            }
                        });
                    }
                    videolayout.addView(v);
                } else if (mci.mtype == 3) {
                    name.setVisibility(View.GONE);
                    line1.setVisibility(View.GONE);
                    View v = View.inflate(ctx, R.layout.layout_course_chapter_video_itro, null);
                    TextView name2 = (TextView) v.findViewById(R.id.name2);
                    TextView time = (TextView) v.findViewById(R.id.time);
                    name2.setText(mci.c_name);
                    time.setText(mci.c_lessonVideoSize);
                    if (index == tag) {
                        name2.setTextColor(greenColor);
                        time.setTextColor(greenColor);
                    } else {
                        name2.setTextColor(grayColor);
                        time.setTextColor(grayColor);
                    }

                    videolayout.addView(v);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickTag != index) {
                                toPlay(index);
                            }
                        }
                    });
                }
                directorylayout.addView(view);
            } else {
                // Rows of chapters after the first show only their text, in name1 for chapters and
                // name3 for lessons and sections, and have no click handler.
                item1.setVisibility(View.GONE);
                item2.setVisibility(View.VISIBLE);
                TextView name1 = (TextView) view.findViewById(R.id.name1);
                TextView name3 = (TextView) view.findViewById(R.id.name3);
                if (mci.mtype == 1) {
                    name3.setVisibility(View.GONE);
                    name1.setVisibility(View.VISIBLE);
                    name1.setText(mci.a_chapterName);
                } else if (mci.mtype == 2) {
                    name3.setVisibility(View.VISIBLE);
                    name1.setVisibility(View.GONE);
                    name3.setText(mci.b_lessonName);
                } else if (mci.mtype == 3) {
                    name3.setVisibility(View.VISIBLE);
                    name1.setVisibility(View.GONE);
                    name3.setText(mci.c_name);
                }
                directorylayout.addView(view);
                //需要显示数据练习的线
                if (isChange || i == couinfos.size() - 1) {
                    examView2.setVisibility(View.VISIBLE);
                    View line = new View(ctx);
                    // getResources needs the fragment to be attached, so the divider is skipped
                    // when it is not; the label is still shown.
                    if (isAdded()){
                        line.setBackgroundColor(getResources().getColor(R.color.bebebe));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        directorylayout.addView(line, layoutParams);
                    }
                }
            }
        }
        firstLoad = false;
    }

    /**
     * Plays the row at the given display index, then moves the highlight there and rebuilds the
     * whole directory so the colors update.
     */
    private void toPlay(int index) {
        // The same tag 1 guard as in the list view refuses picks while a video is loading.
        if (activity != null && activity.getTag() == 1) {
            cancelToast(-1);
            showToast("视频加载中,请勿频繁切换");
        } else {
            // Only playable rows, lessons or sections with mvideo 1, are sent for playback with
            // type 1; any other row is not played but is still highlighted.
            if (courseDet.courseId != null && couinfos != null && couinfos.size() > 0) {
                MyCourseInfo myCourseInfo = couinfos.get(index);
                LessonInfos lessonListApps = new LessonInfos();
                if (myCourseInfo.mtype == 2 && myCourseInfo.mvideo == 1) {
                    lessonListApps.videoSecs = myCourseInfo.b_lessonVideoSize;
                    lessonListApps.videoUrl = myCourseInfo.b_videoUrl;
                    lessonListApps.name = myCourseInfo.b_lessonName;
                    loadNetInfoInter.playVideoByObject(lessonListApps, 1);
                } else if (myCourseInfo.mtype == 3 && myCourseInfo.mvideo == 1) {
                    lessonListApps.videoSecs = myCourseInfo.c_lessonVideoSize;
                    lessonListApps.videoUrl = myCourseInfo.c_videoUrl;
                    lessonListApps.name = myCourseInfo.c_name;
                    loadNetInfoInter.playVideoByObject(lessonListApps, 1);
                }
            } else {
                showToast("视频信息异常");
            }
            // Moves the highlight and the repeat-tap guard to the new row, clears the directory
            // and inflates every row again from couinfos.
            tag = index;
            clickTag = index;
            directorylayout.removeAllViews();
            CourseChapter();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Same conversion as the adapter: seconds become HH:mm:ss in GMT, so 3725 gives "01:02:05".
     */
    public String getStandardTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        Date date = new Date(timestamp * 1000);
        String time = sdf.format(date);
        return sdf.format(date);
    }

    public boolean firstLoad = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
