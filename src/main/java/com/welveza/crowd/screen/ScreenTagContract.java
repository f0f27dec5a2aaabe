/*
 * Declares the two sides of the tag-screening screen: the presenter loads tag and search-config
 * data and checks a search, and the viewer receives the results.
 */
package com.welveza.crowd.screen;

import android.content.Context;

import com.welveza.baseService.model.config.SearchConfig;
import com.welveza.baseService.model.patient.ScreenTagsInfo;
import com.welveza.crowd.base.BasePresenter;
import com.welveza.crowd.base.BaseView;

import java.util.ArrayList;

public interface ScreenTagContract {
    String TAG_SELECT = "select";
    String TAG_UNSELECT = "unSelect";

    interface Viewer extends BaseView{

        void setTagsInfo(ScreenTagsInfo info);
        Context getContext();
        void setConfigInfo(SearchConfig searchConfig);
        /**
         * Receives the same arguments that were passed to checkSearch, once that check succeeds.
         */
        void checkSuccess(String keyWord,ArrayList<String> tags,String timeType,Long startTime,Long endTime);
    }

    interface Presenter extends BasePresenter{
        void getScreenData();
        void checkSearch(String keyWord,ArrayList<String> tags,String timeType,Long startTime,Long endTime);
    }
}
