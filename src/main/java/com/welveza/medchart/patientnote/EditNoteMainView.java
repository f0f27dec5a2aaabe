/*
 * Contract the note presenter drives: beyond BaseView, it shows attachments with a count and sets
 * the title.
 */
package com.welveza.medchart.patientnote;

import com.drarorel.dossier.common.BaseView;
import com.welveza.followup.model.MedicalRecord_Affix;

import java.util.List;

interface EditNoteMainView extends BaseView {

    void showAttachments(List<MedicalRecord_Affix> attachments, int count);

    void setTitle(String title);
}
