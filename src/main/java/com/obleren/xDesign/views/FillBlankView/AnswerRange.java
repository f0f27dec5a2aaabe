package com.obleren.xDesign.views.FillBlankView;

/**
 * One blank of a FillBlankView: where it lies in the text (start inclusive, end exclusive), how
 * long its answer may be, and whether the answer was given.
 */
public class AnswerRange {

    public int start;
    public int end;
    public final int minLength;
    public final int maxLength;
    public boolean filled;

    public AnswerRange(int start, int end, int minLength, int maxLength, boolean filled) {
        this.start = start;
        this.end = end;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.filled = filled;
    }

    AnswerRange copy() {
        return new AnswerRange(start, end, minLength, maxLength, filled);
    }
}
