/*
 * Pairs the communication record presenter, which adds only getRecord to BasePresent, with the
 * view calls it uses to show rows, the empty, error and no-network states, and the end of
 * load-more.
 */
package com.welveza.followup.followupChatPlus.communicationContent;

import android.content.Context;

import com.welveza.followup.common.BasePresent;
import com.welveza.followup.common.BaseView;
import com.welveza.followup.domain.ChatItem;

import java.util.ArrayList;

public interface CommunicationRecordContract {

    abstract class Presenter extends BasePresent {
        abstract void getRecord();
    }

    interface Viewer extends BaseView {

        Context getRecordContext();

        void showData(ArrayList<ChatItem> list);

        void showNetError();

        void showNoNetView();

        void showEmptyView();

        /**
         * Passing true lets the view offer another page; passing false ends paging.
         */
        void stopLoadMore(boolean hasLoadmore);
    }

}
