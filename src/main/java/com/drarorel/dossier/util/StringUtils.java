/*
 * Stateless static helpers for strings: blank tests, regex-based format checks, epoch-millisecond
 * formatting through DateUtil, URL rewriting, number-to-text conversion and keyword highlighting
 * in spans. Most blank handling funnels through isNotBlank, which trims before testing, and
 * several methods map blank input to EMPTY_STRING. Unless a method checks for null itself, a null
 * argument is not guarded against.
 */
package com.drarorel.dossier.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * @name java string utils
 */
public final class StringUtils
{
	/**
	 * Public and not final, so it can be reassigned at runtime; transferToTime(String) and
	 * transferLongToTime both format with its current value.
	 */
	public static String DEFAULT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String EMPTY_STRING = "";

    /**
     * True for tab, LF, CR, NUL and chars in the two listed ranges. A Java char never exceeds
     * 0xFFFF, so the last range cannot match, and surrogate halves (0xD800–0xDFFF), 0xFFFE, 0xFFFF
     * and other control characters all give false.
     */
    private static boolean isEmojiCharacter(char codePoint)
    {
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    public static String getKeyRootFromImageUrl(String imageUrl)
    {
        String keyRoot;
        if (imageUrl.contains("com")) {
            if (imageUrl.contains("?")) {
                imageUrl = imageUrl.substring(imageUrl.indexOf("com"),
                        imageUrl.indexOf("?"));
            }
            else {
                int end = imageUrl.lastIndexOf(".");
                imageUrl = imageUrl.substring(imageUrl.indexOf("com"),
                        end > imageUrl.indexOf("com") ? end : imageUrl.length());
            }
            imageUrl = imageUrl.substring(imageUrl.indexOf("/") + 1,
                    imageUrl.lastIndexOf("/") + 1);
            keyRoot = imageUrl;
        }
        else {
            // URLs without "com" fall back to the current user's id as the key root.
            keyRoot = UserSystemUtil.getCurrentUserId();
        }
        return keyRoot;
    }

    public static String deleteSpace(String inputText) {
        if(isBlank(inputText)) {
            return EMPTY_STRING;
        }
        // Removes ASCII spaces and CR/LF only; tabs and other whitespace stay, so "a b\r\nc"
        // becomes "abc".
        return inputText.replaceAll(" ", "").replaceAll("\r|\n", "");
    }

    public static String deleteBackslash(String inputText) {
        if(isBlank(inputText)) {
            return EMPTY_STRING;
        }
        // The Java literal "\\\\" is the regex \\, which matches one literal backslash, so every
        // backslash is removed.
        return inputText.replaceAll("\\\\", "");
    }

	public static boolean isNotBlank(String str)
	{
		// String.trim strips every char up to U+0020, so whitespace- or control-only strings count
		// as blank.
		return str != null && str.trim().length() > 0;
	}

	public static boolean isBlank(String str)
	{
		return !isNotBlank(str);
	}

	public static String nullSafeTrim(String s)
	{
		if (isBlank(s))
		{
			return EMPTY_STRING;
		}
		return s.trim();
	}

	public static boolean isNotBlankArray(String[] strings)
	{
		// Only checks the array's length; the elements themselves may be null or blank.
		return strings != null && strings.length != 0;
	}

	public static boolean idNumberInvalid(String idNumber) throws PatternSyntaxException
	{
		// Blank input is reported as not invalid. Otherwise the whole string must be 15 or 18
		// characters: 14 or 17 digits followed by a digit, x or X.
		if (isBlank(idNumber))
		{
			return false;
		}
        String regex = "(\\d{14}|\\d{17})[0-9" + "xX" + "]";

		Pattern ptr = Pattern.compile(regex);
		Matcher matcher = ptr.matcher(idNumber);
		return !matcher.matches();
	}

	public static String getLastChar(String str)
	{
		// Throws for null and for strings that are empty after trimming.
		String trimStr = str.trim();
		return trimStr.charAt(trimStr.length() - 1) + "";
	}

	public static String parseByte2HexStr(byte[] buf)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : buf)
		{
			// Masking with 0xFF stops negative bytes being sign-extended, so -1 gives "FF" and 10
			// gives "0A"; each byte always yields two upper-case hex digits.
			String hex = Integer.toHexString(b & 0xFF);
			if (hex.length() == 1)
			{
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

	public static boolean isInteger(String str)
	{
		// Because of the *, an empty string or a lone sign also passes, while null throws.
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
		return pattern.matcher(str).matches();
	}

	public static String transferToTime(String str, String formatString)
	{
		if (TextUtils.isEmpty(str)) {
            return "";
        }
		// Only integer strings ending in "000" are treated as epoch milliseconds, so
		// "1500000000000" is formatted and anything else comes back unchanged.
		if (isInteger(str) && str.endsWith("000"))
		{
			long time = Long.valueOf(str);
			Date date = new Date(time);
			return DateUtil.formatDate(date, formatString);
		}
		return str;
	}

	public static String transferToTime(String str)
	{
		return transferToTime(str, DEFAULT_TIME_FORMAT);
	}

    public static String transferLongToTime(Long time)
    {
        // A null Long throws when it is unboxed.
        Date date = new Date(time);
        return DateUtil.formatDate(date, DEFAULT_TIME_FORMAT);
    }

    public static String getThumbnailImagePath(String path)
    {
        if (StringUtils.isBlank(path)) {
            return null;
        }
        String lastPathName = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
        // String.replace renames every occurrence of the file name in the path, not just the last
        // segment: "/img/a.jpg" becomes "/img/c_a.jpg".
        return path.replace(lastPathName, "c_" + lastPathName);
    }

    public static int parseToInt(Object value)
    {
        try
        {
            // Any failure, including null or "3.5", is logged and turned into 0; convertToInt
            // instead accepts decimals.
            return Integer.parseInt(value.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean isLetterStart(String string)
    {
        if (isBlank(string))
        {
            return false;
        }
        char c = string.charAt(0);
        // Only ASCII letters count; a leading digit, space or non-Latin letter gives false.
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

	public static String convertToQiNiuThumbnailUrl(String originThumbnailUrl, int width, int height)
	{
		// Appends a query string starting with "?", so the input is expected to carry no query of
		// its own.
		String qiNiuThumbnailUrl = originThumbnailUrl  + "?imageView2/2/w/" + width + "/h/" + height;
		return qiNiuThumbnailUrl;
	}

	/**
	 * 转换为int类型
	 *
	 * @param obj
	 * @param defaultValue
	 * @return
	 */
	public static int convertToInt(Object obj, int defaultValue)
	{
		if (obj == null || TextUtils.isEmpty(obj.toString().trim()))
		{
			return defaultValue;
		}
		try
		{
			// Tried on the untrimmed text first; when that fails, Double.valueOf, which ignores
			// surrounding whitespace, handles " 5" and truncates "3.9" to 3. Values beyond int
			// range, such as "3000000000", saturate to Integer.MAX_VALUE, and anything unparseable
			// gives defaultValue.
			return Integer.valueOf(obj.toString());
		}
		catch (Exception e)
		{
			try
			{
                return Double.valueOf(obj.toString()).intValue();
			}
			catch (Exception e1)
			{
				return defaultValue;
			}
		}
	}

    public static boolean containsEmoji(String source)
    {
        if (isBlank(source))
        {
            return false;
        }

        int len = source.length();

        // Each char is tested separately, so one char outside isEmojiCharacter's ranges, such as
        // either half of a surrogate pair, makes the result true.
        for (int i = 0; i < len; i++)
        {
            char codePoint = source.charAt(i);

            if (!isEmojiCharacter(codePoint))
            {
                return true;
            }
        }

        return false;
    }

    public static String convertToUnEditableFormUrl(String url) {

        if(StringUtils.isBlank(url)) {
            return url;
        }

        // Only a preview parameter with exactly the value "true" leaves the URL untouched: "a?x=1"
        // gives "a?x=1&preview=true", "a" gives "a?preview=true", and "a?preview=false" still gets
        // "&preview=true" appended. Pairs without "=" are ignored.
        if(url.contains("?")) {
            String parm =  url.substring(url.indexOf("?") + 1, url.length());
            Map<String,String> params = new HashMap<String,String>();
            String[] parmArray = parm.split("&");

            for (int i=0;i<parmArray.length;i++){
                String[] kV=parmArray[i].split("=");
                if(kV.length > 1) {
                    params.put(kV[0], kV[1]);
                }
            }
            if(params.containsKey("preview") && "true".equals(params.get("preview"))) {
                return url;
            } else {
                return url + "&preview=true";
            }
        } else {
            return url + "?preview=true";
        }
    }


	/**
	 * 将text中包含查询关键字的字体改变颜色
	 *
	 * @param text   字符串文本
	 * @param queryStr 查询关键字
	 */
	public static SpannableStringBuilder highlight(final String text, final String queryStr, int color)
	{

		// Null text gives null; an empty text or query gives an unstyled copy of the text.
		if (text == null)
		{
			return null;
		}
		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(queryStr))
		{
			// The query is quoted so its regex metacharacters match literally, and case is
			// ignored; each occurrence found receives its own color span.
			Pattern pattern = Pattern.compile(Pattern.quote(queryStr), Pattern.CASE_INSENSITIVE);
			if (pattern == null)
			{
				return spannable;
			}
			Matcher m = pattern.matcher(text);
			while (m.find())
			{
				int s = m.start();
				int e = m.end();
				ForegroundColorSpan span= new ForegroundColorSpan(color);
				spannable.setSpan(span, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	public static boolean checkEmail(String email) {
		Pattern compile = Pattern.compile(
				"[\\w[.-]]+@[\\w[.-]]+\\.[\\w]+");
		Matcher matcher = compile.matcher(email);
		return matcher.matches();
	}

	/**
	 * 判断是否有中文
	 *
	 * @param str
	 * @return true代表含有中文， false代表不含有中文
	 */
	public static boolean checkCh(String str) {
		// Searches anywhere in the string for one char in the CJK range U+4E00–U+9FA5; a null
		// string throws.
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}


	public static boolean checkEn(String string) {
		// The * lets an empty string count as English-only.
		if (string.matches("^[a-zA-Z]*")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean checkPhoneNum(String phoneNum) {
		if (!TextUtils.isEmpty(phoneNum)) {
			// Exactly 11 digits beginning with 1; checkPatientPhoneNum applies the same pattern
			// but also accepts empty input.
			String PHONE_NUM = "[1][\\d]{10}";
			if (phoneNum.matches(PHONE_NUM)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	public static boolean checkPatientPhoneNum(String phoneNum) {
		String PHONE_NUM = "[1][\\d]{10}";
		if (TextUtils.isEmpty(phoneNum) || phoneNum.matches(PHONE_NUM)) {
			return true;
		} else {
			return false;
		}
	}

	public static String intToKStr(int i) {
		String str = "";
		if (i < 1000) {
			str = String.valueOf(i);
		} else {
			// FLOOR rounding means values are never rounded up: 999 gives "999", 1000 gives "1k",
			// 1999 gives "1.9k"; negative numbers take the first branch.
			DecimalFormat decimalFormat = new DecimalFormat("#.#");
			decimalFormat.setRoundingMode(RoundingMode.FLOOR);
			str = decimalFormat.format(i / 1000.0) + "k";
		}
		return str;
	}

	/**
	 * Joins with bare commas, no spaces; an empty list gives "" and a null element is written as
	 * "null".
	 */
	public static String getJoinedString(List<String> mStrings) {
        if (mStrings == null) {
			return "";
		}
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < mStrings.size(); i++) {
			if (i < mStrings.size() - 1) {
                stringBuilder.append(mStrings.get(i) + ",");
			} else {
                stringBuilder.append(mStrings.get(i));
			}
		}
		return stringBuilder.toString();
	}

    public static String getString(String[] mStrings) {
        if (mStrings == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < mStrings.length; i++) {
            if (i < mStrings.length - 1) {
                stringBuilder.append(mStrings[i] + ",");
            } else {
                stringBuilder.append(mStrings[i]);
            }
        }
        return stringBuilder.toString();
    }
	
	public static boolean isDigit(String string){
		// At least one ASCII digit and nothing else, so unlike isInteger an empty string fails and
		// a sign is not allowed.
		Pattern pattern = Pattern.compile("[0-9]{1,}");
		return pattern.matcher(string).matches();
	}

	/**
	 * 检查路径名是否含有非法字符
	 *
	 * @param name
	 * @return
	 */
	public static boolean videoPathIsEx(String name) {
		// True when the name contains any of / : * ? " < >; backslash and | are not in the set.
		String fileNamePattern = "[/:*?\\\"<>]";
		Pattern compile = Pattern.compile(fileNamePattern);
		Matcher matcher = compile.matcher(name);
		return matcher.find();
	}

}
