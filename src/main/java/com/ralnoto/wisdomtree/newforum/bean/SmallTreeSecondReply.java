/*
 * Second-level comment, linked to a first-level one by parentId and naming the user it answers; it
 * fulfils the same SmallTreeBaseReply contract.
 */
package com.ralnoto.wisdomtree.newforum.bean;

public class SmallTreeSecondReply extends SmallTreeBaseReply {
    public String avatar;//头像
    public String content;//内容
    public String createTime;
    /**
     * getReplyZanId returns this id, not id or parentId, as the like target.
     */
    public int commentId;//commentId
    public boolean ifBanTalking;//是否禁言
    /**
     * Boxed, and getZanState treats null as not liked.
     */
    public Boolean ifPraise;//是否点赞
    public int parentId;//上一级的id
    public int postId;//小树洞Id
    public int praiseCount;//点赞数量
    public int schoolId;//学校id
    public String schoolName;//学校名称
    /**
     * The user being answered, which is separate from userId, the author of this reply.
     */
    public int toUserId;//被回复人userId
    public String toUserName;//被回复人name
    public String userName;//回复人用户名
    public int userId;//回复人id

    @Override
    public int getReplyZanId() {
        return commentId;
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
        // False marks a second-level reply.
        return false;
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
        ifBanTalking = gagState;
    }
}
