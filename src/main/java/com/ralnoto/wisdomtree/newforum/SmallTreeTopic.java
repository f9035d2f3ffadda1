package com.ralnoto.wisdomtree.newforum;

/**
 * 小树苗  提问
 *
 */
public class SmallTreeTopic{

}
