/*
 * Serializable row model for the note outline, one object per chapter, lesson or section.
 * NoteAllListActivity creates these in toSwitch, then fills notes, count, pageIndex, type and
 * isGetNote from server replies.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import java.io.Serializable;
import java.util.ArrayList;

public class ChapterNote implements Serializable {
    private static final long serialVersionUID = 1L;

    public int lessonId;//课件id
    //第二级课件不管是否有小节视频都不显示视频
    public int lessonSmallId;//课件小节视频id，如果该值为0，且isLessonSmall值为1时，表示该课件是大章
    public String chapterName;
    public int isLessonSmall;//0:没有小节视频，1：有小节视频
    //type==1:底部显示查看更多，type=2:底部显示已经到结尾分割线
    public int type;//小节视频列表是否加载完成的类型
    public int pageIndex;//页码
    public int isData;//是否有资料，1：有，0：没有
    //level==1:大分类，level==2：第二级，包括课件和有小节的视频，level==3:小节视频
    public int level;
    public int learnStatus;//1:已学完，2:未学天，3：学了一半
    public int limitStudyTime;//限制学习时间，单位分钟，没有限制则显示-1
    public int remainStudyTime;//剩余学习时间，单位分钟-2:不限制，-1：已结束
    public int orderNumber;//排序下标
    public String lessonVideoSize;
    public int isTested;//1.考过，2.没考过,3.错题集
    public String examScore;
    public String number;//序号
    public String chapterBadgeUrl;
    /**
     * Notes loaded so far for this row. A reply whose page index is 1 clears the list first, and
     * later pages append to it.
     */
    public ArrayList<Note> notes;
    /**
     * Note total from the count request. It is reset to 0 before matching, so rows with no entry
     * in the reply show zero.
     */
    public int count;
    //是否获取过笔记列表，在NoteAllListActivity刷新笔记列表时使用
    public boolean isGetNote;
    public String videoUrl;
    public String startLearnDate;//开始学习日期 
    public String limitStudyTimeUnit;//1.学习天数，2学习月数
}
