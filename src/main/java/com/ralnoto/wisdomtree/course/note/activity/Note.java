/*
 * Serializable note record parsed by Gson from note list replies. NoteAllListActivity appends
 * these to ChapterNote.notes and passes one as the "Note" extra to NoteDetailActivity2.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import java.io.Serializable;
import java.util.ArrayList;

public class Note implements Serializable {
    private static final long serialVersionUID = 1L;

    public String noteId;//笔记id(对于强化笔记noteId一样，work笔记必须是足记id)
    public String userId;//用户id
    public String userName;
    public String userPic;
    public String noteContentId;//笔记内容id
    public String content;//内容
    public String noteContentType;//笔记类型(图片，语音)。1：图片，2：录音
    public int praiseCount;//点赞总数
    public String dataIds;//另一个接口返回的资料集合
    /**
     * Each entry is a DataAppDto, the inner class below. It is Serializable as well, so it travels
     * with the Note when the Note is passed as an extra.
     */
    public ArrayList<DataAppDto> appDtos;//笔记首页资料集合除了DataId和dataName其他属性都是空
    public int activityScore;//奖励积分
    public String videoTime;//录音（音乐）时长
    public int ifPraise;//是否赞过（0：否 1：是）
    //排序使用的是最后更新时间，如果用户给笔记点赞、评价、收藏，则笔记会排序到前面
    public String updateTime;
    //我的笔记中使用
    public int noteContentCount;
    public int noteContentPraiseCount;
    public int conmmentCount;
    public int noteContentCollectionCount;
    public int noteContentCommentCount;
    public int ifCollection;//是否打开该笔记(0：否，1：是)(自己打开的笔记)
    //排行榜页面使用，表示分享笔记
    public String shareFlag;
    public String createTime;

    /**
     * One attached data item of a note: its interface id, data id, name, url and file suffix.
     */
    public class DataAppDto implements Serializable {
        private static final long serialVersionUID = 1L;

        public String qinterfaceDataId;
        //dataId为空笔记才有资料
        public String qDataId;
        public String qDataName;
        public String qDataUrl;
        public String qDataSuffix;
    }
}
