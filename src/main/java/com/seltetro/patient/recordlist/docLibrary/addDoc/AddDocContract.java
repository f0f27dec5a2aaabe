/*
 * Declares the view and presenter pair for a list screen of PatientInfo entries. The view accepts
 * full, refreshed and appended lists, plus no-more-data, no-network and finish signals. The
 * presenter exposes check-all, a pre-finish check, reset and stop.
 */
package com.seltetro.patient.recordlist.docLibrary.addDoc;

import com.drarorel.dossier.common.BasePresenter;
import com.drarorel.dossier.common.BaseView;
import com.seltetro.patient.model.PatientInfo;

import java.util.List;

public class AddDocContract {
    interface View extends BaseView {
        void showNoMoreData();
        void refresh(List<PatientInfo> data);
        void showMoreData(List<PatientInfo> data);
        void showNoNetConnect();
        void setData(List<PatientInfo> data);
        void activityFinish();
    }

    interface Presenter extends BasePresenter {
        void checkAllUnCheck();
        void beforeFinishCheck();
        void resetData();

        @Override
        void stop();
    }
}
