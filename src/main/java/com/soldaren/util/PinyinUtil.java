/*
 * Converts Chinese text to lowercase, toneless pinyin with pinyin4j. toPinyinInitial maps one
 * character to the first letter of its first reading, leaving ASCII and characters without a
 * reading as they are. toPinyinSegments splits a string into single CJK characters and
 * space-separated runs of other characters, then turns each CJK character into all of its readings
 * and each other run into one lowercase entry.
 */
package com.soldaren.util;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil
{

    /**
     * 将汉字转换成拼音的首字符，其他字符不变
     * @param chinese
     * @return
     */
    public static String toPinyinInitial(char chinese)
    {
        // Characters 1 to 127 skip pinyin lookup and come back unchanged.
        if(chinese > 0 && chinese < 128) {
            return chinese+"";
        }

        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE); // 输出小写
        format.setVCharType(HanyuPinyinVCharType.WITH_V); // 输出 v 用uv表示
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE); // 拼音中的声调不做输出

        // isCjkChar also accepts punctuation blocks; pinyin4j returns null for those, so they fall
        // through to the unchanged return below.
        if (isCjkChar(chinese)) {
            try
            {
                String[] aStrings = PinyinHelper.toHanyuPinyinStringArray(chinese, format);
                if(aStrings != null) {
                    String boHaoStrings = null;
                    // aStrings 一般情况下只有一个
                    try {
                        // For a polyphonic character only the first reading counts; an empty array
                        // throws here and the method then returns null.
                        boHaoStrings = String.valueOf(aStrings[0].charAt(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return boHaoStrings;
                }
            }
            catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
        }
        return chinese+"";
    }

    /**
     * 将汉字转换成拼音，保存到二维数组中，第一维存储的是每个汉字的所有读音，
     * 如多音字存储了所有读音，英文字符就存储英文本身。
     * 其他的符号暂不支持
     * @param chinese
     * @return
     */
    public static String[][] toPinyinSegments(String chinese) {
        // Leading and trailing whitespace is dropped before splitting.
        chinese = chinese.trim();

        ArrayList<String> strL = new ArrayList<>();
        // 将字符串转换成单个字符，如果是英文字符，将连续的字符组成一个
        // string
        String str = "";
        // Example: "ab 中c" splits into "ab", "中" and "c"; a CJK character or a space ends the
        // current non-CJK run.
        for (int i = 0; i < chinese.length(); i++) {
            if (isCjkChar(chinese.charAt(i))) {
                if (str.length() != 0) {
                    strL.add(str);
                    str = "";
                }
                strL.add(Character.valueOf(chinese.charAt(i)).toString());
            } else if (chinese.charAt(i) == ' ') {
                if (str.length() != 0) {
                    strL.add(str);
                    str = "";
                }
            } else {
                str += chinese.charAt(i);
            }
        }
        if (str.length() != 0) {
            strL.add(str);
        }

        // 对字符串进行转换
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE); // 输出小写
        format.setVCharType(HanyuPinyinVCharType.WITH_V); // 输出 v 用uv表示
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE); // 拼音中的声调不做输出

        String[] pyStr;
        ArrayList<String[]> alStr = new ArrayList<String[]>();
        for (int i = 0; i < strL.size(); i++) {
            // CJK tokens are always single characters, so checking the first character is enough
            // to tell the two token kinds apart.
            if (isCjkChar(strL.get(i).charAt(0))) {
                try {
                    pyStr = PinyinHelper.
                            toHanyuPinyinStringArray(strL.get(i).charAt(0), format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                    // A bad output format makes the whole result null rather than a partial array.
                    return null;
                }

                // Tokens with no reading, such as CJK punctuation, are dropped, so the result can
                // have fewer rows than tokens.
                if (pyStr != null && pyStr.length > 0)
                    alStr.add(pyStr);
            } else {
                String[] englishStr = new String[1];
                // A non-CJK run becomes a one-element row in lowercase.
                englishStr[0] = strL.get(i).toLowerCase();
                alStr.add(englishStr);
            }
        }

        return alStr.toArray(new String[0][0]);
    }

    /**
     * Treats CJK ideographs, compatibility ideographs, Extension A, general punctuation, CJK
     * symbols and punctuation, and half- and full-width forms as one group.
     */
    private static boolean isCjkChar(char cjk) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(cjk);
        if (block ==  Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block ==  Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block ==  Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block ==  Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block ==  Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block ==  Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        }

        return false;
    }
}
