/*
 * Declares the view and presenter roles for the patient screening page, plus the string
 * identifiers for its search tabs. PatientScreenTagActivity picks from these identifiers when it
 * opens PatientScreenActivity.
 */
package com.welveza.crowd.screen;

import android.content.Context;

import com.welveza.baseService.model.patient.Patient;
import com.welveza.crowd.base.BasePresenter;
import com.welveza.crowd.base.BaseView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface ScreenContract {
    interface Viewer extends BaseView {


        Context getScreenContext();

        void setPatientData(List<Patient> list);

        void setPatientCount(int count);

        void showNoNetView();

        void setNoMoreData();
    }

    interface Presenter extends BasePresenter {

        void start(String projectID);

        void screenPatient(String projectID);

        void screenPatientCount(String projectID);

    }

    /**
     * Source-retention annotation whose constants are the tab identifiers placed in the types
     * list.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ScreenType {
        String SCREEN_PERSONAL = "personal";
        String SCREEN_PROJECT = "project";
        String SCREEN_GROUP = "group";
    }
}
