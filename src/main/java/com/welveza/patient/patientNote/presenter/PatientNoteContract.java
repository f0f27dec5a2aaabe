/*
 * Defines the view and presenter pair for the patient note editor. The presenter loads
 * visit-status note types and user-defined diagnoses, saves a note with its attachments and
 * releases the note's lock. It reports results back through the view's setters and its saveFinish
 * callback.
 */
package com.welveza.patient.patientNote.presenter;

import android.content.Context;

import com.welveza.baseService.model.patient.CaseNoteRecord;
import com.welveza.baseService.model.patient.NoteVisitStatusModule;
import com.welveza.patient.base.BaseView;
import com.welveza.patient.base.DefaultPresenter;
import com.drarorel.dossier.model.Diagnosis;
import com.welveza.patient.patientNote.module.NoteAttachModule;

import java.util.List;

public class PatientNoteContract {

    /**
     * The presenter casts this view to Context in several calls, so an implementation must be a
     * Context as well as supply getContext.
     */
    public interface View extends BaseView {
        void setNoteContent(CaseNoteRecord model);

        void setNoteType(List<NoteVisitStatusModule> value);

        void setDefineType(List<Diagnosis> value);

        void lockFree();

        void saveFinish(boolean isFinish);

        Context getContext();
    }

    public static abstract class Presenter extends DefaultPresenter {

        public abstract void getNoteType();

        public abstract void getDefineType(String keyword);

        public abstract void saveNoteContent(String patientId, CaseNoteRecord model);

        public abstract void deleteLock(CaseNoteRecord model);

        public abstract void doSave(CaseNoteRecord model, List<NoteAttachModule> list);

        public abstract List<String> getDiagnosis(List<Diagnosis> userDefinedDiagnosesList);

        public abstract void start();
    }
}
