/*
 * Stateless string helpers covering several jobs. They check for blank text and clean it up, and
 * test ID numbers, email, phone numbers and script with regexes. They format timestamps through
 * DateUtil and parse ints leniently. They edit URLs for thumbnails, Qiniu and a preview flag, and
 * build Android spans that color matched text. Null handling differs: methods guarded by isBlank
 * return "" or false, while getLastChar, isInteger and checkEmail dereference their input and
 * throw on null.
 */
package com.welveza.followup.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.welveza.followup.R;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class StringUtils {
    /**
     * Public and not final, so reassigning it changes every default that this class and
     * NetDataFromService return.
     */
    public static String EMPTY_STRING = "";
    public static String DEFAULT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Removes only ASCII spaces, CR and LF, and tabs stay. Null or whitespace-only input gives "".
     */
    public static String deleteSpace(String str) {
        if (StringUtils.isBlank(str)) {
            return EMPTY_STRING;
        }
        return str.replaceAll(" ", "").replaceAll("\r|\n", "");
    }

    /**
     * The Java literal "\\\\" is the regex \\, which matches one literal backslash.
     */
    public static String deleteBackslash(String str) {
        if (StringUtils.isBlank(str)) {
            return EMPTY_STRING;
        }
        return str.replaceAll("\\\\", "");
    }

    public static boolean isNotBlank(String str) {
        // trim() strips every char up to U+0020, so strings of tabs and newlines also count as
        // blank.
        return str != null && str.trim().length() > 0;
    }

    public static boolean isBlank(String str) {
        return !isNotBlank(str);
    }

    public static Boolean isNullOrEmpty(String string) {
        // Unlike isBlank, "  " is not empty here; the result is boxed.
        return string == null || string.length() <= 0;
    }

    public static String nullSafeTrim(String source) {
        if (StringUtils.isBlank(source)) {
            return EMPTY_STRING;
        }
        return source.trim();
    }

    public static boolean isNotBlankArray(String[] strArray) {
        // Only the length is checked, so an array holding only nulls counts as not blank.
        return strArray != null && strArray.length != 0;
    }

    // No spaces in id number, otherwise it'll go wrong.
    public static boolean idNumberInvalid(String id) throws PatternSyntaxException {
        // Blank input is reported as not invalid. matches() needs the whole string to be 15 or 18
        // characters: 14 or 17 digits, then a digit, x or X.
        if (StringUtils.isBlank(id)) {
            return false;
        }
        return !Pattern.compile("(\\d{14}|\\d{17})[0-9xX]").matcher(id).matches();
    }

    public static String getLastChar(String src) {
        // An empty or all-whitespace string makes charAt(-1) throw
        // StringIndexOutOfBoundsException.
        String temp = src.trim();
        return String.valueOf(temp.charAt(temp.length() - 1));
    }

    public static String parseByte2HexStr(byte buf[]) {
        StringBuilder builder = new StringBuilder();
        for (byte b : buf) {
            // & 0xFF turns a signed byte into 0–255, so -1 becomes "ff" and 10 becomes "a", padded
            // below to "0A"; output is uppercase, two characters per byte.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            builder.append(hex.toUpperCase());
        }
        return builder.toString();
    }

    public static boolean isInteger(String str) {
        // The * allows zero digits, so "" and "-" also pass, and the length is unbounded.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    public static String transferToTime(String time, String format) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        // 以 000 结尾的整数视为毫秒时间戳
        if (isInteger(time) && time.endsWith("000")) {
            // Long.valueOf throws NumberFormatException for digit strings beyond long range, such
            // as a 20-digit value ending in 000. "1500000000000" is formatted as a date.
            long curren=Long.valueOf(time);
            time = DateUtil.formatDate(new Date(curren), format);
        }
        return time;
    }

    public static String transferToTime(String time) {
        return transferToTime(time, DEFAULT_TIME_FORMAT);

    }

    public static String transferLongToTime(Long time) {
        // A null Long throws on unboxing.
        String result = DateUtil.formatDate(new Date(time), DEFAULT_TIME_FORMAT);
        return result;
    }

    /**
     *  获得缩略图路径
     */
    public static String getThumbnailImagePath(String imgPath) {
        // Inserts "c_" before the last path segment: "/a/b/x.jpg" gives "/a/b/c_x.jpg". With no
        // separator, the whole string is the name. String.replace changes every occurrence of that
        // name in the path.
        if (StringUtils.isBlank(imgPath)) {
            return null;
        }
        String filename = imgPath.substring(imgPath.lastIndexOf(File.separator) + 1, imgPath.length());
        return imgPath.replace(filename, "c_" + filename);
    }

    public static int parseToInt(Object original) {
        int value = 0;
        try {
            // Any failure, including null input or "3.5", prints the stack trace and leaves 0.
            value = Integer.parseInt(original.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean isLetterStart(String str) {
        // Only ASCII letters count, and a leading space makes this false.
        return !isBlank(str) && ((str.charAt(0) >= 'A' && str.charAt(0) <= 'Z')
                || (str.charAt(0) >= 'a' && str.charAt(0) <= 'z'));
    }

    /**
     * Qiniu
     */
    public static String convertToQiNiuThumbnailUrl(String imageUrl, int width, int height) {
        // ("u", 100, 80) gives "u?imageView2/2/w/100/h/80".
        return imageUrl + "?imageView2/2/w/" + width + "/h/" + height;
    }

    public static int convertToInt(Object object, int defaultValue) {
        // Trimming only decides emptiness. " 5 " fails Integer.valueOf, but Double.valueOf ignores
        // surrounding whitespace and gives 5. "3.9" gives 3 and "-3.9" gives -3, truncating toward
        // zero. Values past int range saturate at Integer.MAX_VALUE or MIN_VALUE, and anything
        // else gives defaultValue.
        if (object == null || TextUtils.isEmpty(object.toString().trim())) {
            return defaultValue;
        }
        try {
            return Integer.valueOf(object.toString());
        } catch (Exception exception) {
            try {
                return Double.valueOf(object.toString()).intValue();
            } catch (Exception exception1) {
                return defaultValue;
            }
        }
    }

    public static boolean containsEmoji(String source) {
        if (isBlank(source)) {
            return false;
        }
        int len = source.length();
        for (int i = 0; i < len; i++) {
            // charAt reads UTF-16 units, so a character outside the BMP arrives as surrogate
            // halves (0xD800–0xDFFF), which none of the ranges accept. Control characters other
            // than tab, LF and CR, and U+FFFE and U+FFFF, also make this true.
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    public static String convertToUnEditableFormUrl(String url) {
        // Blank input, null included, is returned unchanged.
        if (isBlank(url)) {
            return url;
        }

        String preview = "preview=true";

        // Only pairs that have a value are recorded, and only preview=true leaves the URL as it
        // is. "u?a=1" gives "u?a=1&preview=true", while "u?preview=false" gains a second preview
        // pair.
        if (url.contains("?")) {
            String paramUrl = url.substring(url.indexOf("?") + 1, url.length());
            HashMap resultMap = new HashMap();
            String[] items = paramUrl.split("&");

            String[] keyValue;
            for (int i = 0; i < items.length; ++i) {
                keyValue = items[i].split("=");
                if (keyValue.length > 1) {
                    String key = keyValue[0];
                    String value = keyValue[1];
                    resultMap.put(key, value);
                }
            }

            boolean containsPreview = resultMap.containsKey("preview");
            if (containsPreview && "true".equals(resultMap.get("preview"))) {
                return url;
            }

            url = url + "&" + preview;
        } else {
            url = url + "?" + preview;
        }

        return url;
    }

    public static SpannableStringBuilder highlightOne(String content, String keyword){
        // keyword is a case-insensitive regex and only the first match is colored. An invalid
        // pattern or null keyword is caught, and the text comes back uncolored.
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        try {
            Pattern p = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE);
            Matcher matcher = p.matcher(content);
            if (matcher.find()){
                sb.setSpan(new ForegroundColorSpan(Color.parseColor("#1b7ed9")), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } catch (Throwable e){
            e.printStackTrace();
        }
        return sb;
    }

    public static SpannableStringBuilder highlight(String content, String keyword, int color) {
        // Null content gives null, and empty content or keyword gives uncolored text. Unlike the
        // other highlight methods, a keyword that is not a valid regex throws
        // PatternSyntaxException to the caller.
        if (content == null) {
            return null;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(keyword)) {
            Pattern p = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE);
            if (p == null) {
                return sb;
            }

            Matcher m = p.matcher(content);
            while (m.find()) {
                sb.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    public static SpannableStringBuilder highlight(String content, String keyword){
        // Colors every match in a fixed blue; pattern errors are caught and leave the text
        // uncolored.
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        try {
            Pattern p = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(content);
            while (m.find()){
                sb.setSpan(new ForegroundColorSpan(Color.parseColor("#1b7ed9")), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } catch (Throwable e){
            e.printStackTrace();
        }
        return sb;
    }

    public static boolean checkEmail(String str) {

        // [\w[.-]] is the union of word characters, dot and hyphen, so "a.b@c-d.com" matches; the
        // whole string must match.
        String regex = "[\\w[.-]]+@[\\w[.-]]+\\.[\\w]+";
        return Pattern.compile(regex).matcher(str).matches();
    }

    public static boolean checkCh(String str) {

        Pattern pat = Pattern.compile("[\u4e00-\u9fa5]"); // Regular Expression

        // find() needs just one character in the range anywhere, so mixed text with a single such
        // character is true.
        Matcher mat = pat.matcher(str);

        if (mat.find()) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean checkEn(String str) {
        // The * accepts zero letters, so "" returns true; only ASCII letters pass.
        return str.matches("^[a-zA-Z]*");
    }

    public static boolean checkPhoneNum(String phoneNum){
        // Exactly 11 digits starting with 1, so spaces or a "+" prefix fail.
        if (TextUtils.isEmpty(phoneNum))return false;
        return phoneNum.matches("[1]\\d{10}");
    }

    public static SpannableString getSpannableString(Context context,int resourceId,String content,int start,int end){
        // Null content is replaced by the R.string.empty_value text before being formatted into
        // resourceId. start and end index the formatted string and must lie within it, or setSpan
        // throws.
        if (content == null){
            content=context.getString(R.string.empty_value);
        }
        String ownerName=context.getString(resourceId,content);
        SpannableString spannableString = new SpannableString(ownerName);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray)),start,end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static void setHighLightValue(String text, TextView textView,String hightLightText){
        // Case-sensitive, and only the first occurrence is colored.
        if (!text.contains(hightLightText)){
            textView.setText(text);
            return;
        }
        int position=text.indexOf(hightLightText);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#547EFF")),position,position+hightLightText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    public static String formatQuotationMark(String contents) {
        if (isBlank(contents)) {
            return EMPTY_STRING;
        }

        // Every ASCII double quote becomes the right curly quote ”. Blank input, including
        // whitespace-only, gives "".
        String str = "\"";
        String regex = "”";

        return contents.replaceAll(str, regex);
    }

    public static String substringBefore(String str, String separator) {
        // A missing separator gives "", as does a separator at the start; the separator itself is
        // excluded.
        int pos = str.indexOf(separator);
        return pos == -1 ? "" : str.substring(0, pos);
    }

    /**
     * The whole separator is skipped, e.g. ("a::b", "::") gives "b". A missing
     * separator gives "".
     */
    public static String substringAfter(String str, String separator) {
        int pos = str.indexOf(separator);
        return pos == -1 ? "" : str.substring(pos + separator.length());
    }

    public static SpannableString colorString(String target,int start, int end, int color){
        // start and end must satisfy 0 ≤ start ≤ end ≤ target length, or setSpan throws.
        SpannableString spannableString = new SpannableString(target);
        spannableString.setSpan(new ForegroundColorSpan(color),
                start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 获取以逗号分隔的字符串
     */
    public static String getJoinedString(List<String> strings) {
        // ["a","b","c"] gives "a,b,c"; an empty list gives "", and a null element appears as
        // "null".
        if (strings == null) {
            return "";
        }
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < strings.size(); i++) {
            if (i < strings.size() - 1) {
                ids.append(strings.get(i) + ",");
            } else {
                ids.append(strings.get(i));
            }
        }
        return ids.toString();
    }
}
