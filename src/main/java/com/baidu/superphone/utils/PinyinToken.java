/*
 * Stores one character's reading as a category code plus a string; the three constants are the
 * only type values given meaning here.
 */
package com.baidu.superphone.utils;

/**
 * The reading of one character of a text.
 */
public class PinyinToken {

    /** An ASCII character; pinyin holds the character itself. */
    public static final int LATIN = 1;

    /** A Chinese character with a reading; pinyin holds it in lower case, without tone. */
    public static final int PINYIN = 2;

    /** Any other character; pinyin holds the character itself. */
    public static final int UNKNOWN = 3;

    /**
     * Holds one of LATIN, PINYIN or UNKNOWN.
     */
    public int type;

    /**
     * The reading: lower-case toneless pinyin when type is PINYIN, otherwise the character itself.
     */
    public String pinyin;
}
