/*
 * Reports whether text holds emoji by testing each UTF-16 char against a fixed set of code ranges
 * and single code points.
 */
package com.ralnoto.wisdomtree.utils;

/**
 * 表情符号检测
 */
public class EmojiFilter {

    /**
     * 是否含有表情符号（代理对以及杂项符号、装饰符号等区段）
     */
    public static boolean containsEmoji(CharSequence source) {
        if (source == null)
            return false;
        int len = source.length();
        for (int i = 0; i < len; i++) {
            if (isEmojiCharacter(source.charAt(i)))
                return true;
        }
        return false;
    }

    private static boolean isEmojiCharacter(char c) {
        // Any surrogate half counts, so every character outside the Basic Multilingual Plane
        // returns true, not only emoji.
        return Character.isSurrogate(c)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || (c >= 0x2190 && c <= 0x21FF)
                || (c >= 0x2300 && c <= 0x23FF)
                || c == 0x3030 || c == 0x303D || c == 0x3297 || c == 0x3299
                || c == 0xFE0F || c == 0x200D;
    }
}
