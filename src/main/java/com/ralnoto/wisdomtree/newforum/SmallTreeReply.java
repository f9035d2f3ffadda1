package com.ralnoto.wisdomtree.newforum;

/**
 * 小树苗 问答 回复
 *
 */
public class SmallTreeReply{

}
