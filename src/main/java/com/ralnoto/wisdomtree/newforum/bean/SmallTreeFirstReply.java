/*
 * First-level comment as parsed from server data; it carries its own second-level replies and maps
 * the SmallTreeBaseReply accessors onto its fields.
 */
package com.ralnoto.wisdomtree.newforum.bean;

import java.util.ArrayList;

public class SmallTreeFirstReply extends SmallTreeBaseReply {
    public String avatar;//头像地址
    public String content;//内容
    public String createTime;//回复时间
    public boolean ifBanTalking;//是否禁言
    /**
     * Boxed so that a missing value stays null; getZanState reads null as not liked.
     */
    public Boolean ifPraise;//是否点赞
    /**
     * Returned by getReplyZanId as the id of the like target.
     */
    public int id;//id
    public int postId;//小树洞Id
    public int praiseCount;//点赞数量
    public int schoolId;//学校id
    public String schoolName;//学校名称
    public int secondCommentCount;//二级评论条数
    /**
     * Each entry is a SmallTreeSecondReply whose parentId refers to a first-level comment.
     */
    public ArrayList<SmallTreeSecondReply> secondCommentList;//二级评论列表
    public String userName;//评论人姓名
    public int userId;//userId

    @Override
    public int getReplyZanId() {
        return id;
    }

    @Override
    public boolean getZanState() {
        return ifPraise == null ? false : ifPraise.booleanValue();
    }

    @Override
    public void setZanState(boolean state) {
        ifPraise = state;
    }

    @Override
    public int getZanCount() {
        return praiseCount;
    }

    @Override
    public void setZanCount(int count) {
        praiseCount = count;
    }

    @Override
    public boolean isFirstReply() {
        // Always true here and always false in SmallTreeSecondReply, which lets callers tell the
        // two levels apart.
        return true;
    }

    @Override
    public String getName() {
        return userName;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public int getUserId() {
        return userId;
    }

    @Override
    public void setGagState(boolean gagState) {
        // Only writes the ban flag; nothing in SmallTreeBaseReply reads it back.
        ifBanTalking = gagState;
    }
}
