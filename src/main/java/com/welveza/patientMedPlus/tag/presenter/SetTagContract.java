/*
 * Declares the view and presenter pair for the tag screen: the presenter fetches every tag and
 * saves a chosen list, and reports back through setAllTagView and saveFinish.
 */
package com.welveza.patientMedPlus.tag.presenter;

import android.content.Context;

import com.drarorel.dossier.common.BasePresenter;
import com.drarorel.dossier.common.BaseView;

import java.util.List;

public class SetTagContract {
    public interface View extends BaseView{
        Context getContext();
        void setAllTagView(List<String> tags);
        void saveFinish(boolean isSuccess);
    }

    public interface Presenter extends BasePresenter {
        void getAllTags();
        void saveTags(List<String> tag, int groupId);
    }
}
