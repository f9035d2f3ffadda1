/*
 * Serializable post in the small tree hole feed, with author, school, counts, like and pin flags,
 * and a list of attached data items.
 */
package com.ralnoto.wisdomtree.newforum.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SmallTreeTopic implements Serializable {
    private static final long serialVersionUID = 1L;
    public String avatar;//头像地址
    public int commentCount;//评论数
    public String content;//内容
    public String createTime;//发表时间
    public boolean banTalkingStatu;//禁言状态
    public long id;//动态id
    public Boolean ifPraise;//是否点赞
    public boolean ifTop;//是否置顶
    public int praiseCount;//点赞数量
    /**
     * Boxed, so a missing school id stays null and is not read as 0.
     */
    public Integer schoolId;//学校id
    public String schoolName;//学校名称
    public String userName;//用户名
    public int userId;//用户id
    public ArrayList<DataDto> listData;
    public boolean ifManager;

    /**
     * Non-static inner class: each DataDto holds a reference to its SmallTreeTopic, so serializing
     * one also serializes that enclosing topic.
     */
    public class DataDto implements Serializable {
        private static final long serialVersionUID = 1L;
        public Integer dataId;
        public Integer postId;
        public String url;
    }
}
