/*
 * Treats a null list the same as an empty one.
 */
package com.ralnoto.wisdomtree.utils;

import java.util.List;

/**
 * 集合工具类
 */
public class CollectionsUtil {
    public static boolean isListEmpty(List list) {
        return list == null ? true : list.isEmpty();
    }

}
