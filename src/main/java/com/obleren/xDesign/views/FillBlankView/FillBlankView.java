package com.obleren.xDesign.views.FillBlankView;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * A text with blanks, such as a message template: the blanks are underlined in the blank colour
 * and, when editing is on, only they can be changed, each up to its longest answer. A blank
 * counts as answered once it was edited and its answer has a valid length.
 */
public class FillBlankView extends EditText {

    public interface Callback {
        void onAnswerChanged(int position, String answer);
    }

    private static final int DEFAULT_BLANK_COLOR = 0xFF3D7EFF;

    private final List<AnswerRange> ranges = new ArrayList<>();
    private int blankColor = DEFAULT_BLANK_COLOR;
    private boolean editAble;
    private boolean updating;
    private int editingRange = -1;
    private Callback callback;

    public FillBlankView(Context context) {
        this(context, null);
    }

    public FillBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);
        setEditAble(false);
        setFilters(new InputFilter[]{this::filter});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (updating || editingRange < 0) {
                    return;
                }
                int delta = count - before;
                AnswerRange range = ranges.get(editingRange);
                range.end += delta;
                range.filled = true;
                for (int i = editingRange + 1; i < ranges.size(); i++) {
                    ranges.get(i).start += delta;
                    ranges.get(i).end += delta;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (updating || editingRange < 0) {
                    return;
                }
                int position = editingRange;
                editingRange = -1;
                markBlanks(s);
                if (callback != null) {
                    AnswerRange range = ranges.get(position);
                    callback.onAnswerChanged(position, s.subSequence(range.start, range.end).toString());
                }
            }
        });
    }

    /**
     * Shows the text with its blanks.
     */
    public void setData(String content, List<AnswerRange> answerRanges) {
        ranges.clear();
        if (answerRanges != null) {
            for (AnswerRange range : answerRanges) {
                ranges.add(range.copy());
            }
        }
        updating = true;
        setText(content == null ? "" : content);
        markBlanks(getText());
        updating = false;
    }

    public void setEditAble(boolean editAble) {
        this.editAble = editAble;
        setFocusable(editAble);
        setFocusableInTouchMode(editAble);
        setCursorVisible(editAble);
        setLongClickable(editAble);
    }

    public void setBlankColor(int color) {
        blankColor = color;
        markBlanks(getText());
    }

    /**
     * The blanks take the last colour of the theme.
     */
    public void setThemeColor(int[] themeColor) {
        if (themeColor != null && themeColor.length > 0) {
            setBlankColor(themeColor[themeColor.length - 1]);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The answer of each blank in order; "" for one not answered.
     */
    public List<String> getAnswerList() {
        List<String> answers = new ArrayList<>();
        Editable text = getText();
        for (AnswerRange range : ranges) {
            answers.add(range.filled ? text.subSequence(range.start, range.end).toString() : "");
        }
        return answers;
    }

    /**
     * Whether every blank is answered with an answer of a valid length.
     */
    public boolean isAnswerFilled() {
        for (AnswerRange range : ranges) {
            int length = range.end - range.start;
            if (!range.filled || length < Math.max(1, range.minLength) || (range.maxLength > 0 && length > range.maxLength)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lets an edit through only when it lies inside one blank, cut to the blank's longest answer; text set while the view
     * can't be edited (a plain text, as the call record's lines) goes through as it is.
     */
    private CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (updating || !editAble) {
            return null;
        }
        CharSequence unchanged = dest.subSequence(dstart, dend);
        for (int i = 0; i < ranges.size(); i++) {
            AnswerRange range = ranges.get(i);
            if (range.start <= dstart && dend <= range.end) {
                int room = range.maxLength > 0 ? range.maxLength - (range.end - range.start - (dend - dstart)) : Integer.MAX_VALUE;
                if (room <= 0 && end > start) {
                    return unchanged;
                }
                editingRange = i;
                return end - start > room ? source.subSequence(start, start + room) : null;
            }
        }
        return unchanged;
    }

    private void markBlanks(Editable text) {
        if (text == null) {
            return;
        }
        for (Object span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            text.removeSpan(span);
        }
        for (Object span : text.getSpans(0, text.length(), UnderlineSpan.class)) {
            text.removeSpan(span);
        }
        for (AnswerRange range : ranges) {
            if (range.start < range.end && range.end <= text.length()) {
                text.setSpan(new ForegroundColorSpan(blankColor), range.start, range.end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                text.setSpan(new UnderlineSpan(), range.start, range.end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
    }
}
