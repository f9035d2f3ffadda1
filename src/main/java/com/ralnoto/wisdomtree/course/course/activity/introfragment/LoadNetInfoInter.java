/*
 * Callbacks a host implements; CourseIntroFragment calls loadCoursePic, autoPlayVideo and
 * norecruitNotice based on the course details it loads.
 */
package com.ralnoto.wisdomtree.course.course.activity.introfragment;

public interface LoadNetInfoInter {
    public void firstLoadNetInfo(int loadType);
    public void norecruitNotice();
    public void autoPlayVideo();
    public void loadCoursePic(String url);
    public void playVideoByObject(CourseChapterSectionFragment.LessonInfos lessonInfos, int realPageTag);
    public void showShareBtn(int visi);
    public void startPlayVideo();
}
