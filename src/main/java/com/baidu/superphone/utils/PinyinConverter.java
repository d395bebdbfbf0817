package com.baidu.superphone.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Chinese text to pinyin: lower case, no tones, "ü" written as "v". A character with several
 * readings takes its first one.
 */
public class PinyinConverter {

    private static PinyinConverter instance;

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinConverter() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized PinyinConverter getInstance() {
        if (instance == null) {
            instance = new PinyinConverter();
        }
        return instance;
    }

    /**
     * One token per character, in order. A character without a reading gives itself.
     */
    public ArrayList<PinyinToken> toTokens(String text) {
        ArrayList<PinyinToken> tokens = new ArrayList<PinyinToken>(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                Logger.error("PinyinConverter", e.toString());
            }
            PinyinToken token = new PinyinToken();
            if (readings != null && readings.length > 0) {
                token.type = PinyinToken.PINYIN;
                token.pinyin = readings[0];
            } else {
                token.type = c < 128 ? PinyinToken.LATIN : PinyinToken.UNKNOWN;
                token.pinyin = String.valueOf(c);
            }
            tokens.add(token);
        }
        return tokens;
    }

    /**
     * The tokens' pinyin joined, e.g. "张三" gives "zhangsan".
     */
    public String toPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        for (PinyinToken token : toTokens(text)) {
            sb.append(token.pinyin);
        }
        return sb.toString();
    }
}
