/*
 * Holds the view and presenter interfaces for tag editing: the presenter loads all tags and saves
 * chosen ones, answering through the view's callbacks.
 */
package com.welveza.patient.tag.presenter;

import android.content.Context;

import com.welveza.patient.base.BaseView;

import java.util.List;

public class SetTagContract {

    public interface View extends BaseView {

        Context getContext();

        void setAllTagView(List<String> tags);

        void saveFinish(boolean result);

    }

   public interface Presenter {
        void getAllTags();

        void saveTags(List<String> tags,int groupId);
    }

}
