/*
 * Loads a project's document tags and a paged document list over HTTP and pushes them to two
 * views: mainView, the hosting screen (header, title, add buttons, list setup), and viewer, the
 * list part. The two lists held here are the shared state. Their check and select flags drive the
 * selected-item count in the title, back-press handling and reset. setViewer must be called before
 * any method that uses viewer. Every request is added to one CompositeSubscription, so stop
 * cancels all of them at once. Each request that checks connectivity first reports
 * showNoNetConnect and sends nothing when offline.
 */
package com.seltetro.patient.recordlist.docLibrary;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.model.DocLibraryInfo;
import com.seltetro.patient.model.DocLinkInfo;
import com.seltetro.patient.model.DocTagInfo;
import com.welveza.bff.module.xDoc.CourseDeletePreCheckResult;
import com.welveza.business.BusinessTool;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.RxUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class DocLibraryPresent implements DocContract.Presenter {

    private static final String TAG = "DocLibraryPresent";
    /**
     * List view, given through setViewer after construction; it is null until then, so getDocInfo,
     * the check methods and the request methods need setViewer to have run first.
     */
    private DocContract.View viewer;
    /**
     * Hosting screen, fixed at construction; receives header tags, the title count, add-button
     * visibility and the request to build the list.
     */
    private DocContract.mainView mainView;
    private String folderId;
    /**
     * Recomputed from scratch at the start of beforeFinishCheck and checkAllUnCheck, so its
     * earlier value never affects their result.
     */
    private boolean isAllUnCheck = true;
    private CompositeSubscription mCompositeSubscription;
    /**
     * All pages loaded so far, in arrival order; emptied by refresh and whenever page 0 arrives.
     */
    private List<DocLibraryInfo> docLibraryInfos = new ArrayList<>();
    private List<DocTagInfo> docTagInfos = new ArrayList<>();

    /**
     * Page size sent with every list request.
     */
    private int size = 20;
    /**
     * Tag class whose documents are listed; the -1 default is always overwritten by the
     * constructor.
     */
    private int classId = -1;

    public DocLibraryPresent(DocContract.mainView mainView, String folderId, int classId) {
        this.mainView = mainView;
        this.folderId = folderId;
        this.classId = classId;
        mCompositeSubscription = new CompositeSubscription();
    }

    public void setViewer(DocContract.View viewer) {
        this.viewer = viewer;
    }

    @Override
    public void start() {
        // Does not fetch anything itself: refresh only empties the list and asks mainView to build
        // the list view.
        refresh();
    }

    public void startHead() {
        refreshHead(false);
    }

    /**
     * Fetches the project's tags and refills docTagInfos in place, so mainView always receives the
     * same list object. isChanged chooses changeHeadView over initHeadView. Errors go to an empty
     * handler, so a failed request leaves the header unchanged.
     */
    public void refreshHead( final boolean isChanged) {
        JSONObject json = new JSONObject();
        json.put("projectId", folderId);

        mCompositeSubscription.add(HttpClient.getDocLibraryService().getDocTag(json)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(new Action1<List<DocTagInfo>>() {
                               @Override
                               public void call(List<DocTagInfo> docTags) {
                                   if (docTagInfos != null) {
                                       docTagInfos.clear();
                                   }

                                   docTagInfos.addAll(docTags);
                                   if (isChanged) {
                                       mainView.changeHeadView(docTagInfos);
                                   } else {
                                       mainView.initHeadView(docTagInfos);
                                   }

                               }
                           }, EmptyErrorHandler.getEmptyErrorHandler()
                ));
    }

    public void startDocInfo() {
        getDocInfo(0);
    }

    /**
     * page is zero-based and goes to the server with size. The result either replaces or extends
     * docLibraryInfos, depending on page and on how many items are already held.
     */
    public void getDocInfo(final int page) {
        if (!NetworkUtils.isNetworkConnected()) {
            viewer.showNoNetConnect();
            return;
        }
        JSONObject json = new JSONObject();
        json.put("projectId", folderId);
        json.put("classId", classId);
        json.put("page", page);
        json.put("size", size);

        mCompositeSubscription.add(HttpClient.getDocLibraryService().getDocList(json)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(
                        new Action1<List<DocLibraryInfo>>() {
                            @Override
                            public void call(final List<DocLibraryInfo> docLibraryInfo) {
                                // A page-0 response drops everything held, so a refresh never
                                // mixes with stale pages.
                                if (page == 0 && docLibraryInfos != null) {
                                    docLibraryInfos.clear();
                                }
                                // Chooses setData or showMoreData from the count before this page
                                // is added. Example: page 0 arrives and the list is cleared to 0,
                                // so setData gets the 20 items. Page 1 then arrives while 20 are
                                // held, so showMoreData gets only the new items.
                                if (docLibraryInfos != null && docLibraryInfos.size() == 0) {
                                    viewer.setData(docLibraryInfo);
                                } else {
                                    viewer.showMoreData(docLibraryInfo);
                                }
                                // Appending must come after the size check above, or a first page
                                // would be counted as already present and sent to showMoreData.
                                docLibraryInfos.addAll(docLibraryInfo);

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Failures with an empty or missing message are dropped without
                                // any feedback.
                                if (!TextUtils.isEmpty(throwable.getMessage())) {
                                    viewer.showToast(throwable.getMessage());
                                }
                            }
                        }

                ));
    }

    /**
     * Applies the same unClick value to every tag, then redraws the header with the updated list.
     */
    public void changeHeadTag(boolean unClick) {
        for (DocTagInfo info : docTagInfos) {
            info.setUnClick(unClick);
        }
        mainView.changeHeadView(docTagInfos);
    }

    /**
     * Counts checked documents across all loaded pages. Example: 3 of 25 checked gives
     * setTitle(isSelected, 3).
     */
    public void getCheckCount(boolean isSelected) {
        int count = 0;
        for (DocLibraryInfo info : docLibraryInfos) {
            if (info.isCheck()) {
                count++;
            }
        }
        mainView.setTitle(isSelected, count);
    }


    @Override
    public void stop() {
        // Cancels every pending request. An unsubscribed RxJava CompositeSubscription also cancels
        // anything added later at once, so this presenter cannot issue requests after stop.
        mCompositeSubscription.unsubscribe();
    }

    /**
     * Sends two independent requests: one for the project's spreadsheet templates and one for its
     * "document" course templates. Each result only toggles its own add button on mainView.
     */
    @Override
    public void isShowAddView() {
        mCompositeSubscription.add(HttpClient.getCreateExcelService().getTemplateList(folderId)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(
                        excelCategoryInfos -> {
                            // A null or empty template list hides the button.
                            if (excelCategoryInfos != null && excelCategoryInfos.size() > 0) {
                                mainView.showAddExcel(true);
                            } else {
                                mainView.showAddExcel(false);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                ));

        // Errors here are ignored, so the PPT button keeps its previous visibility.
        mCompositeSubscription.add(BusinessTool.getCourseTemplateList(XSLApplicationLike.getInstance(), folderId, "document")
                .subscribe(templateList -> {
                    if (templateList != null && templateList.size() > 0) {
                        mainView.showAddPPT(true);
                    } else {
                        mainView.showAddPPT(false);
                    }
                }, EmptyErrorHandler.getEmptyErrorHandler())
        );

    }

    /**
     * Clears the local list before mainView rebuilds the list view, so the next page-0 load starts
     * from empty.
     */
    public void refresh() {
        if (docLibraryInfos != null) {
            docLibraryInfos.clear();
        }
        mainView.initListView();
    }

    /**
     * count is the number of items already shown; integer division by the fixed page size of 20
     * gives the next page. Example: 40 gives page 2, and 45 also gives page 2.
     */
    void loadMore(int count) {
        int page = count / 20;
        getDocInfo(page);
    }

    @Override
    public void beforeFinishCheck() {
        isAllUnCheck = true;
        for (DocLibraryInfo info : docLibraryInfos) {
            if (info.isCheck()) {
                isAllUnCheck = false;
                break;
            }
        }
        if (isAllUnCheck) {
            viewer.activityFinish();
        } else {
            for (DocLibraryInfo info : docLibraryInfos) {
                info.setCheck(false);
                info.setSelect(false);
            }
            viewer.itemRangeChanged();
            viewer.closePopWindow();
        }
    }

    @Override
    public void checkAllUnCheck() {
        isAllUnCheck = true;
        for (DocLibraryInfo info : docLibraryInfos) {
            if (info.isCheck()) {
                isAllUnCheck = false;
                break;
            }
        }
        if (isAllUnCheck) {
            for (DocLibraryInfo info : docLibraryInfos) {
                info.setSelect(false);
            }
            viewer.itemRangeChanged();
            viewer.closePopWindow();
        } else {
            getCheckCount(true);
        }
    }

    @Override
    public void docCollected(final long docId, final boolean isCollected) {
        if (!NetworkUtils.isNetworkConnected()) {
            viewer.showNoNetConnect();
            return;
        }
        JSONObject json = new JSONObject();
        json.put("docId", docId);
        json.put("collected", isCollected);
        mCompositeSubscription.add(HttpClient.getDocLibraryService().collect(json)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(new Action1<JSONObject>() {
                               @Override
                               public void call(JSONObject s) {
                                   viewer.collectDoc(docId, isCollected);
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   ToastWrapper.warn("收藏失败");
                                   viewer.collectDoc(docId, !isCollected);
                               }
                           }
                ));

    }

    /**
     * Asks the server whether the given documents may be deleted. A deletable result opens the
     * confirm popup; otherwise the server's description is shown in the pre-check popup.
     */
    public void docDeletePrecheck(long[] docIds) {
        if (!NetworkUtils.isNetworkConnected()) {
            viewer.showNoNetConnect();
            return;
        }
        JSONObject json = new JSONObject();
        json.put("docIds", docIds);
        mCompositeSubscription.add(HttpClient.getDocLibraryService().deletePrecheck(docIds, folderId)
                .lift(new HttpResponseListOperator<CourseDeletePreCheckResult>())
                .compose(RxUtils.applySchedulers())
                .subscribe(new Action1<CourseDeletePreCheckResult>() {
                               @Override
                               public void call(CourseDeletePreCheckResult deletePreCheckResult) {
                                   if (deletePreCheckResult.isDeleted()) {
                                       viewer.showDelectPop();
                                   } else {
                                       viewer.showDelectPreCheckPop(deletePreCheckResult.getDescription());
                                   }
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   // An empty error message shows nothing here, unlike docDelete,
                                   // which falls back to a fixed text.
                                   if (!TextUtils.isEmpty(throwable.getMessage())) {
                                       ToastWrapper.showText(throwable.getMessage());
                                   }
                               }
                           }
                ));
    }

    @Override
    public void docDelete(final long[] docIds) {
        if (!NetworkUtils.isNetworkConnected()) {
            viewer.showNoNetConnect();
            return;
        }
        JSONObject json = new JSONObject();
        json.put("docIds", docIds);
        json.put("projectId", folderId);
        mCompositeSubscription.add(HttpClient.getDocLibraryService().delete(json)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(new Action1<JSONObject>() {
                               @Override
                               public void call(JSONObject s) {
                                   viewer.deleteDoc(docIds);
                                   refreshHead(true);
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   // Falls back to a fixed message when the error carries none.
                                   if (TextUtils.isEmpty(throwable.getMessage())) {
                                       ToastWrapper.showText("删除失败");
                                   } else {
                                       ToastWrapper.showText(throwable.getMessage());
                                   }
                               }
                           }
                ));
    }

    @Override
    public void resetData() {
        for (DocLibraryInfo info : docLibraryInfos) {
            info.setSelect(false);
            info.setCheck(false);
        }
        for (DocTagInfo info : docTagInfos) {
            info.setUnClick(true);
        }
        viewer.itemRangeChanged();
        viewer.closePopWindow();
        mainView.changeHeadView(docTagInfos);
    }

    @Override
    public void getLinks(final String patientId, final String projectId, long[] docIds) {
        if (!NetworkUtils.isNetworkConnected()) {
            viewer.showNoNetConnect();
            return;
        }
        JSONObject json = new JSONObject();
        json.put("projectId", projectId);
        json.put("docIds", docIds);
        mCompositeSubscription.add(HttpClient.getDocLibraryService().getLinks(json)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(new Action1<List<DocLinkInfo>>() {
                               @Override
                               public void call(List<DocLinkInfo> docLinkInfos) {
                                   if (docLinkInfos != null && docLinkInfos.size() > 0) {
                                       viewer.goShare(getShareContent(docLinkInfos));
                                   }
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   ToastWrapper.warn("分享失败");
                               }
                           }
                ));
    }

    @Override
    public void getLink(final String patientId, final String projectId, long docId) {
        if (!NetworkUtils.isNetworkConnected()) {
            viewer.showNoNetConnect();
            return;
        }
        JSONObject json = new JSONObject();
        json.put("projectId", projectId);
        json.put("docIds", new long[]{docId});
        mCompositeSubscription.add(HttpClient.getDocLibraryService().getLinks(json)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(new Action1<List<DocLinkInfo>>() {
                               @Override
                               public void call(List<DocLinkInfo> docLinkInfos) {
                                   if (docLinkInfos != null && docLinkInfos.size() > 0) {
                                       viewer.goShare(docLinkInfos.get(0));
                                   }
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   ToastWrapper.warn("分享失败");
                               }
                           }
                ));
    }

    /**
     * Joins each document's name and link on separate lines, with entries separated by a newline.
     * Example: A and B give "A\nlinkA\nB\nlinkB"; an empty list gives "".
     */
    private String getShareContent(List<DocLinkInfo> docLinkInfos) {
        StringBuffer content = new StringBuffer();
        for (DocLinkInfo info : docLinkInfos) {
            if (content.length() > 0) {
                content.append("\n" + info.getDocName() + "\n" + info.getLink());
            } else {
                content.append(info.getDocName() + "\n" + info.getLink());
            }
        }
        return content.toString();
    }



}
