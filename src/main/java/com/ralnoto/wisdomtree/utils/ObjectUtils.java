/*
 * Holds one converter, which returns a new CourseInfo without reading the course detail it is
 * given.
 */
package com.ralnoto.wisdomtree.utils;

import com.ralnoto.wisdomtree.entity.CourseInfo;
import com.ralnoto.wisdomtree.entity.MainCourseJson;

public class ObjectUtils {


    public CourseInfo courseDet2CourseInfo(MainCourseJson.CourseDet courseDet){
        return new CourseInfo();
    }
}
