/*
 * Groups the MVP interfaces for the document library screens: a presenter that handles selection,
 * deletion, collecting and share links, a list view that receives pages of documents and shows
 * pop-ups, and a host view that manages the title, the tag header and the add options. The two
 * string constants tell a fragment which kind of list it shows.
 */
package com.seltetro.patient.recordlist.docLibrary;

import com.drarorel.dossier.common.BasePresenter;
import com.drarorel.dossier.common.BaseView;
import com.seltetro.patient.model.DocLibraryInfo;
import com.seltetro.patient.model.DocLinkInfo;
import com.seltetro.patient.model.DocTagInfo;

import java.util.List;

public class DocContract {

    /**
     * Passed as the fragment type; DocLibraryActivity uses the library value when it builds its
     * DocLibraryFragment.
     */
    public static String FRAGMENT_TYPE_LIBRARY = "library";
    public static String FRAGMENT_TYPE_LIST = "list";


    interface Presenter extends BasePresenter {
        void resetData();

        void checkAllUnCheck();

        void beforeFinishCheck();

        void docDelete(long[] docId);

        void docCollected(long docId,boolean isCollecte);

        void getLinks(String projectId, String patientIds, long[] docIds);

        void getLink(String projectId,String patientIds,long docId);

        @Override
        void stop();

        void isShowAddView();


    }

    interface View extends BaseView {

        void setData(List<DocLibraryInfo> docLibraryInfos);


        void refresh(List<DocLibraryInfo> docLibraryInfos);

        void showMoreData(List<DocLibraryInfo> docLibraryInfos);

        void showNoMoreData();

        void showNoNetConnect();

        void itemRangeChanged();

        void showPopWindow();

        void showDelectPop();

        void goShare(String shareUrl);

        void goShare(DocLinkInfo link);

        void closePopWindow();

        void deleteDoc(long[] longs);

        void activityFinish();

        void setCount(int count);

        void collectDoc(long id, boolean isCollect);

        void showDelectPreCheckPop(String pop);
    }

    /**
     * Implemented by DocLibraryActivity, which shows the selection count in the title, the tag
     * strip and the add-menu entries.
     */
    interface mainView extends BaseView {

        void setTitle(boolean isChecked, int count);

        void initHeadView(List<DocTagInfo> docTagInfos);

        void initListView();

        void changeHeadView(List<DocTagInfo> docTagInfos);

        void showAddExcel(boolean showAddExcel);

        void showAddPPT(boolean showAddPPT);

    }


}
