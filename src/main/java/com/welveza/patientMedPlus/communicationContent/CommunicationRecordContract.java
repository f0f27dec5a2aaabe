/*
 * Defines both sides of the communication record screen: a viewer that receives chat items and
 * shows the empty, offline, error and load-more states, and a presenter that starts and pages the
 * loading.
 */
package com.welveza.patientMedPlus.communicationContent;

import android.content.Context;

import com.drarorel.dossier.common.BasePresenter;
import com.drarorel.dossier.common.BaseView;
import com.welveza.followup.domain.ChatItem;

import java.util.ArrayList;

public interface CommunicationRecordContract {

    interface Viewer extends BaseView{

        Context getRecordContext();

        void showData(ArrayList<ChatItem> chatItemList);

        void showEmptyView();

        void showNoNetView();

        void showNetError();

        void stopLoadMore(boolean hasNet);
    }

    interface Presenter extends BasePresenter{

        @Override
        void start();

        void getRecord();
    }
}
