/*
 * Turns a template string with ${...} placeholders into plain display text plus a list of
 * AnswerRange entries marking where each placeholder's text landed. Each placeholder body is split
 * on ';': the last part is its text and the first part, if it is exactly two comma-separated
 * integers, supplies the two numbers passed into the AnswerRange. The one-argument form always
 * uses the placeholder's own text and marks ranges unfilled; the two-argument form substitutes
 * caller-supplied values in placeholder order.
 */
package com.welveza.followup.shortMessage.model;

import android.text.TextUtils;

import com.obleren.xDesign.views.FillBlankView.AnswerRange;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FillBlankContent {
    private List<AnswerRange> answerRanges;

    private String content;

    public List<AnswerRange> getAnswerRanges() {
        return answerRanges;
    }

    public void setAnswerRanges(List<AnswerRange> answerRanges) {
        this.answerRanges = answerRanges;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public static FillBlankContent getFillBlankContent(String content){
        StringBuilder builder = new StringBuilder();
        // Non-greedy, so each placeholder ends at its first closing brace.
        Pattern pattern = Pattern.compile("\\$\\{.*?\\}");
        Matcher matcher;
        matcher = pattern.matcher(content);
        List<AnswerRange> answer = new ArrayList<>();
        int index = 0;
        while(matcher.find()){
            String group = matcher.group();
            String substring = group.substring(2, group.length() - 1);
            String[] split = substring.split(";");
            String input = split[split.length - 1];
            if(matcher.start() > 0){
                builder.append(content.substring(index, matcher.start()));
            }
            index = matcher.end();
            builder.append(input);
            // A placeholder without such a pair still has its text inserted but adds no range;
            // non-numeric parts would make parseInt throw.
            String[] lenStr = split[0].split(",");
            if(lenStr !=null && lenStr.length == 2){
                // Offsets are measured in the output text; for example "Hi ${2,10;name}!" gives
                // text "Hi name!" and a range from 3 to 7 carrying 2 and 10.
                answer.add(new AnswerRange(builder.length() - input.length(), builder.length(), Integer.parseInt(lenStr[0]),Integer.parseInt(lenStr[1]), false));
            }
        }
        // Appends whatever follows the last placeholder, or the whole string if none matched.
        builder.append(content.substring(index));
        FillBlankContent item  = new FillBlankContent();
        item.content = builder.toString();
        item.answerRanges = answer;
        return item;
    }

    public static FillBlankContent getFillBlankContent(String content,List<String> fillContent){
        StringBuilder builder = new StringBuilder();
        Pattern pattern = Pattern.compile("\\$\\{.*?\\}");
        Matcher matcher;
        matcher = pattern.matcher(content);
        int index = 0;
        int fillContentIndex = 0;
        List<AnswerRange> answer = new ArrayList<>();
        while(matcher.find()){
            String group = matcher.group();
            String substring = group.substring(2, group.length() - 1);
            String[] split = substring.split(";");
            // fillContent needs an entry for each placeholder in order; fewer entries make get
            // throw IndexOutOfBoundsException.
            String input = fillContent.get(fillContentIndex ++);
            if(matcher.start() > 0){
                builder.append(content.substring(index, matcher.start()));
            }
            index = matcher.end();
            // 是否已填写内容，未填写时使用模板默认文字
            boolean filled = !TextUtils.isEmpty(input);
            // An empty or null entry falls back to the placeholder's own text, and its range is
            // marked unfilled.
            if(TextUtils.isEmpty(input)){
                input = split[split.length - 1];
            }
            builder.append(input);
            String[] lenStr = split[0].split(",");
            if(lenStr !=null && lenStr.length == 2){
                answer.add(new AnswerRange(builder.length() - input.length(), builder.length(), Integer.parseInt(lenStr[0]),Integer.parseInt(lenStr[1]), filled));
            }
        }
        builder.append(content.substring(index));
        FillBlankContent item  = new FillBlankContent();
        item.content = builder.toString();
        item.answerRanges = answer;
        return item;
    }
}
