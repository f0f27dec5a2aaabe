/*
 * Turns Chinese text into pinyin strings with pinyin4j: full pinyin, spaced full pinyin and
 * initials. Characters outside U+4E00–U+9FA5 pass through as themselves. Inside that range,
 * getPinYinForChar yields every reading in lowercase, toneless form with ü written as v.
 * getJianPin multiplies out the initials of every reading of every character into a
 * comma-separated list, while getQuanPin keeps only each character's first reading, and the
 * getLimited methods keep the first entry. getQuanPin, getLimitedQuanPin and getJianPin (and so
 * getLimitedJianPin) strip every "[重复]" marker and return "" for blank input.
 */
package com.welveza.followup.utils;

import com.drarorel.usercenter.utils.StringUtil;
import com.obleren.base.google.common.base.Function;
import com.obleren.base.google.common.base.Joiner;
import com.obleren.base.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtil {

    // 每个字取拼音首字母，无拼音的字符原样保留
    public static String getPinYinHeadChar(String chs) {
        // Unlike the other methods, this uses pinyin4j's default format and no range check;
        // characters for which toHanyuPinyinStringArray gives null are kept. Only the first
        // reading's first letter is used, and a null input throws.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char ch = chs.charAt(i);
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(ch);
            if (pinyinArray != null) {
                builder.append(pinyinArray[0].charAt(0));
            } else {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    /**
     * A one-character input returns every reading of it joined by commas; longer input yields a
     * single string of first readings run together.
     */
    public static String getQuanPin(String chinese) {
        String tem = chinese.replace("[重复]", "");
        if (StringUtils.isBlank(tem)) {
            return "";
        }
        String[] pinYin = getQuanPin(tem, 0);
        String result = Joiner.on(",").join(pinYin);
        return result;
    }

    /**
     * For one character this is its first reading; for longer text it equals getQuanPin's result.
     */
    public static String getLimitedQuanPin(String chinese) {
        String tem = chinese.replace("[重复]", "");
        if (StringUtils.isBlank(tem)) {
            return "";
        }
        String[] nonLimitedPinYin = getQuanPin(tem, 0);
        if (nonLimitedPinYin.length > 0) {
            return nonLimitedPinYin[0];
        } else {
            return "";
        }
    }

    /**
     * Builds every combination before keeping the first, so work grows with the product of the
     * per-character reading counts.
     */
    public static String getLimitedJianPin(String chinese) {
        return getLimitedPinYin(getJianPin(chinese));
    }

    /**
     * Text before the first comma, or the whole string when there is none: "zx,cx" gives "zx".
     */
    public static String getLimitedPinYin(String nonLimitedPinYin) {
        if (StringUtil.isBlank(nonLimitedPinYin)) {
            return "";
        }
        return nonLimitedPinYin.contains(SPLIT_CHAR) ?
                nonLimitedPinYin.substring(0, nonLimitedPinYin.indexOf(SPLIT_CHAR)) :
                nonLimitedPinYin;
    }

    /**
     * If the first character's readings start with z and c and the second's with x, this gives
     * "zx,cx".
     */
    public static String getJianPin(String chinese) {
        String tem = chinese.replace("[重复]", "");

        if (StringUtils.isBlank(tem)) {
            return "";
        }
        String[] pinYin = getJianPin(tem, 0);
        String result = Joiner.on(",").join(pinYin);
        return result;
    }

    /**
     * Must match the "," Joiner uses in getJianPin, since getLimitedPinYin splits on it.
     */
    private static final String SPLIT_CHAR = ",";
    /**
     * Recurses one level per character from position to the end, so depth equals the string
     * length, and the string must be non-empty. Equal combinations collapse in the set, but the
     * last character's array is returned as is, so a one-character input keeps repeated initials.
     */
    private static String[] getJianPin(String chinese, int position) {

        if (position == chinese.length() - 1) {
            return getPinYinCapitalLetterForChar(chinese.charAt(position));
        } else {
            String[] current = getPinYinCapitalLetterForChar(chinese.charAt(position));
            String[] next = getJianPin(chinese, position + 1);
            Set<String> cycled = new LinkedHashSet<>();
            for (String currentChar: current) {
                for (String nextChar: next) {
                    cycled.add(currentChar + nextChar);
                }
            }
            // Insertion order is kept, so the first combination, and therefore getLimitedJianPin's
            // result, uses each character's first reading.
            return cycled.toArray(new String[cycled.size()]);
        }

    }

    /**
     * Only a one-character string takes the base case; otherwise the loop ignores position, does
     * not recurse, and the set holds exactly one string.
     */
    private static String[] getQuanPin(String chinese, int position) {

        if (position == chinese.length() - 1) {
            return getPinYinForChar(chinese.charAt(position));
        } else {
            Set<String> cycled = new HashSet<>();
            char[] chars = chinese.toCharArray();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < chars.length; i++) {
                builder.append(getPinYinForChar(chars[i])[0]);
            }
            cycled.add(builder.toString());// 采取全部打成一串不带空格的
            return cycled.toArray(new String[cycled.size()]);
        }

    }

    /**
     * Spaces are removed first; then each character's first reading, or the character itself, is
     * joined with single spaces, so "ab c" gives "a b c". No "[重复]" stripping happens here, and a
     * null input throws.
     */
    public static String getSpacedQuanPin(String chinese) {
        char[] chars = chinese.replaceAll(" ", "").toCharArray();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            builder.append(getPinYinForChar(chars[i])[0]);
            if (i < chars.length - 1) {
                builder.append(" ");
            }
        }
        return builder.toString();
    }


    /**
     * Lists.transform returns a lazy view; toArray applies getCapitalLetter to each reading.
     */
    private static String[] getPinYinCapitalLetterForChar(char ch) {
        List<String> result = Lists.transform(Arrays.asList(getPinYinForChar(ch)), getCapitalLetter());
        return result.toArray(new String[result.size()]);
    }

    private static Function<String, String> getCapitalLetter() {
        return new Function<String, String>() {
            @Override
            public String apply(String element) {
                // Blank readings map to "". This includes a whitespace character passed through
                // unchanged, so such characters drop out of the initials.
                if (StringUtils.isBlank(element)) {
                    return "";
                } else {
                    return element.substring(0, 1);
                }
            }
        };
    }

    private static String[] getPinYinForChar(char ch) {
        // The pattern tests one character against the CJK range, so digits, letters, punctuation
        // and other scripts come back as a one-element array of themselves.
        if (!Character.toString(ch).matches("[\\u4E00-\\u9FA5]+")){
            return new String[]{Character.toString(ch)};
        }
        try {
            String[] temp = PinyinHelper.toHanyuPinyinStringArray(ch, defaultPinYinFormat());
            // A null result, like a format exception, becomes {""}, so callers get a non-null
            // array.
            if(temp != null) {
                return temp;
            }else {
                return new String[]{""};
            }
        }  catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }

        return new String[]{""};
    }

    /**
     * A new format object on each call: no tone marks, lowercase, and ü as v, so "lü" comes out as
     * "lv".
     */
    private static HanyuPinyinOutputFormat defaultPinYinFormat() {
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        return defaultFormat;
    }
}
