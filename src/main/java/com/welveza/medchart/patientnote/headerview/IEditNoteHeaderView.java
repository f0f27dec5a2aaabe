package com.welveza.medchart.patientnote.headerview;

import com.welveza.medchart.patientnote.EditNotePresenter;
import com.welveza.medchart.patientnote.customfields.EditNoteCustomField;

import java.util.List;

/**
 * The part of the note editor above the attachments: course type, course text and the user's
 * custom fields.
 */
public interface IEditNoteHeaderView {
    void setPresenter(EditNotePresenter presenter);

    String getCourseType();

    void setCourseType(String courseType);

    String getCourseDetails();

    void setCourseDetails(String courseDetails);

    List<EditNoteCustomField> getCustomFields();

    void setCustomFields(List<EditNoteCustomField> fields);

    void showKeyboard();
}
