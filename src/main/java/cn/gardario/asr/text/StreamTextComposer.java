package cn.gardario.asr.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * android端对流式结果优化处理
 */
public class StreamTextComposer {
    static final Pattern leadingCommaPattern = Pattern.compile("^，");
    static final Pattern trailingCommaPattern = Pattern.compile("，$");
    /**
     * 上一次返回结果的逗号.
     */
    public String pendingPrefix = "";
    /**
     * 累积整个过程中的结果文字
     */
    public String accumulatedText = "";
    
    /**
     * 返回拼接后的结果
     */
    public String appendSegment(String segment) {
        String nextPrefix = "";
        if (segment==null || "".equals(segment)) {
            return "";
        }
        segment = stripTags(segment);

        // Drop a leading comma at the very start, or when the last call held back a comma that
        // will be put in front of this segment. For example, "你好，" returns "你好" and holds "，",
        // then "，世界" becomes "世界" and returns "，世界", so two commas never meet.
        if ("".equals(accumulatedText) || !"".equals(pendingPrefix)) {
            segment = leadingCommaPattern.matcher(segment).replaceAll("");
         }
        accumulatedText += segment;
        String outText;

        if (endsWithComma(segment)) {
            Pattern trailingCommaPattern = Pattern.compile("，$");
            outText = trailingCommaPattern.matcher(segment).replaceAll("");
            nextPrefix = "，";
        } else {
            outText = pendingPrefix + segment;
        }
        pendingPrefix = nextPrefix;
        return outText;
    }
    
    public void reset() {
        accumulatedText = "";
        pendingPrefix = "";
    }
    
    /**
     * 拼接前处理 去掉标签
     */
    public String stripTags(String inputText) {
        String out= "";
        if (inputText==null || "".equals(inputText)) {
            return out;
        }
        
        Pattern s1 = Pattern.compile("<s>|<unk>");//<s>和<unk>去掉
        Pattern s2 = Pattern.compile("(</s>)+|<SIL>");//替换为逗号
        // This is one left-to-right pass, so "，，，" becomes "，，" and not "，".
        Pattern s3 = Pattern.compile("，，");//去掉重复符号
        Matcher m1 = s1.matcher(inputText);
        out = m1.replaceAll("");
        Matcher m2 = s2.matcher(out);
        out = m2.replaceAll("，");
        Matcher m3 = s3.matcher(out);
        out = m3.replaceAll("，");
        
        // This checks the text from earlier calls, because appendSegment adds the new segment only
        // after stripping. If that text already ends in a comma, the new trailing comma is
        // removed.
        if (endsWithComma(this.accumulatedText)) {
            return trailingCommaPattern.matcher(out).replaceAll("");
        }
        return out;
    }
    
    /**
     * 开头是否是逗号
     */
    public boolean startsWithComma(String text) {
        if ("".equals(text)) {
            return false;
        }
        Pattern pattern = Pattern.compile("^，");
        return pattern.matcher(text).find();
    }
    
    /**
     * 结尾是否是逗号
     */
    public boolean endsWithComma(String text) {
        if ("".equals(text)) {
            return false;
        }
        Pattern pattern = Pattern.compile("，$");
        return pattern.matcher(text).find();
    }
    
    /**
     * 结束时拼接最后结果,语义分析是问句，加？
     * @param inputText 最终结果
     */
    public String finish(String inputText) {
        Pattern clearPattern = Pattern.compile("(，$)");
        //问句关键词如吗呢请问为什么怎么等
        Pattern questionWordPattern = Pattern.compile("([吗呢]$)|(^(请问)|(为(什么|啥))|(怎么))");
        
        String strOut = clearPattern.matcher(stripTags(inputText)).replaceAll("");
        // Empty input with nothing accumulated returns "" with no closing mark.
        if ("".equals(strOut) && "".equals(this.accumulatedText)) {
            return strOut;
        }
        if ("".equals(this.accumulatedText) || !"".equals(this.pendingPrefix)) {
            strOut = leadingCommaPattern.matcher(strOut).replaceAll("");
        }
        if (!"".equals(this.accumulatedText)) {
            // finish clears only pendingPrefix; call reset before the next session.
            strOut = this.pendingPrefix + strOut;
            this.pendingPrefix = "";
        }
        // A question is either 吗 or 呢 at the end, or 请问 at the start, or 为什么, 为啥 or 怎么 anywhere.
        if (questionWordPattern.matcher(strOut).find()) {
            return strOut + "？";
        }
        return strOut + "。";
    }
    
}
