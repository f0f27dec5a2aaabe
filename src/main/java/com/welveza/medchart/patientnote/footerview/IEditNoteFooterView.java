package com.welveza.medchart.patientnote.footerview;

/**
 * The part of the note editor below the attachments: the date of the course.
 */
public interface IEditNoteFooterView {
    String getCourseDate();

    void setCourseDate(String date);
}
