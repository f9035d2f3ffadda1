/*
 * Abstract reply shared by first-level and second-level comments, so callers can like, ban or show
 * either kind of reply through the same accessors.
 */
package com.ralnoto.wisdomtree.newforum.bean;

import java.io.Serializable;

public abstract class SmallTreeBaseReply implements Serializable{
    public abstract int getReplyZanId();

    public abstract boolean getZanState();

    public abstract void setZanState(boolean state);

    public abstract int getZanCount();

    public abstract void setZanCount(int count);

    public abstract boolean isFirstReply();

    public abstract String getName();

    public abstract String getContent();

    public abstract void setGagState(boolean gagState);

    public abstract int getUserId();

    public boolean ifManager;
}
