/*
 * A row of the xUtils table "download" that holds one download task; each annotated field is one
 * column, and the getters and setters only expose them. The string constants are key suffixes for
 * the JSON in label and are joined after a file name, so the video size of a file named a.mp4 sits
 * under "a.mp4_videoSize".
 */
package com.ralnoto.wisdomtree.xdownload;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 一个下载任务在数据库中的记录。label是JSON，其中以"文件名+下列后缀"为键存放课程、章节、视频等信息
 * （与download.DownLoadManger的后缀相同），另有"fileName"、"userID"、"x"（任务含几个视频）、"name"。
 */
@Table(name = "download")
public class DownloadInfo {

    public static final String CPN = "_chapterName";
    public static final String CN = "_courseName";
    public static final String LI = "_lessonId";
    public static final String LN = "_lessonName";
    public static final String LVI = "_lessonVideoId";
    public static final String VS = "_videoSize";
    public static final String VI = "_videoId";
    public static final String DIR = "_url";
    public static final String RI = "_recruitId";
    public static final String CI = "_courseId";
    public static final String PO = "_position";
    public static final String PID = "_pcourseId";
    public static final String CID = "_chapterId";
    public static final String VU = "_videoUrl";
    public static final String COURSE_STATE = "_courseState";

    /**
     * Kept public and without arguments so the table mapper can create instances by reflection
     * when it reads rows.
     */
    public DownloadInfo() {
    }

    /**
     * isId marks this as the table's primary key column.
     */
    @Column(name = "ID", isId = true)
    private long id;

    /**
     * A new task starts as STOPPED, which is also what DownloadState.valueOf gives for an unknown
     * stored number.
     */
    @Column(name = "STATE")
    private DownloadState state = DownloadState.STOPPED;

    @Column(name = "URL")
    private String url;

    @Column(name = "LABEL")
    private String label;

    @Column(name = "PATH")
    private String path;

    @Column(name = "CURRENT")
    private long current;

    @Column(name = "TOTAL")
    private long total;

    @Column(name = "IS_ENCRYPT")
    private boolean encrypt;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }
}
