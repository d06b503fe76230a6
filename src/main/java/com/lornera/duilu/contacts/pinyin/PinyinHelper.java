package com.lornera.duilu.contacts.pinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns names into pinyin for sorting, grouping by letter and searching: each Chinese character
 * becomes its (first) reading in lowercase without tone, other characters stay as they are. For
 * example "张三a" gives "zhangsana".
 */
public class PinyinHelper {

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public String getPinyin(String text) {
        StringBuilder pinyin = new StringBuilder();
        if (text == null) {
            return "";
        }
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (readings != null && readings.length > 0) {
                pinyin.append(readings[0]);
            } else {
                pinyin.append(c);
            }
        }
        return pinyin.toString();
    }

    /** The letter group of a name: "A" to "Z" by its pinyin, "#" for anything else. */
    public String getInitial(String text) {
        String pinyin = getPinyin(text);
        if (pinyin.length() > 0) {
            char first = Character.toUpperCase(pinyin.charAt(0));
            if (first >= 'A' && first <= 'Z') {
                return String.valueOf(first);
            }
        }
        return "#";
    }
}
