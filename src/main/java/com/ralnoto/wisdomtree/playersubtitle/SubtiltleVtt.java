/*
 * One subtitle cue as parseSrt fills it: begin and end in milliseconds, the first text line, and
 * every later text line joined by newlines in the second field.
 */
package com.ralnoto.wisdomtree.playersubtitle;

/**
 * 字幕的一个条目：起止时间(毫秒)和一到两行内容
 */
public class SubtiltleVtt {

    /**
     * Measured from the start of the media; nothing checks that endTime follows beginTime.
     */
    private long beginTime;
    private long endTime;
    // 第一行内容
    private String firstContent;
    // 第二行内容(双语字幕的另一种语言)
    private String secondContent;

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getFirstContent() {
        return firstContent;
    }

    public void setFirstContent(String firstContent) {
        this.firstContent = firstContent;
    }

    public String getSecondContent() {
        return secondContent;
    }

    public void setSecondContent(String secondContent) {
        this.secondContent = secondContent;
    }
}
