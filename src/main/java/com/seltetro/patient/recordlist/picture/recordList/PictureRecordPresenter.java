/*
 * Loads a patient's picture records page by page and opens a chosen record's images in the MediaX
 * gallery picker. loadRecords turns a list offset into a page number, fetches through
 * PatientInfoDataSource and passes results to the RecordViewer, with separate calls for the first
 * page and later pages. gotoDetail either builds media from the record summary or fetches the full
 * content first. Both paths end in goSelect, which launches the picker and finishes the activity.
 * Every subscription is held in one CompositeSubscription that onDestroy cancels.
 */
package com.seltetro.patient.recordlist.picture.recordList;

import android.app.Activity;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.model.record.PictureRecord;
import com.seltetro.patient.model.record.content.PictureContent;
import com.seltetro.patient.patientinfo.PatientInfoDataSource;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.entity.RemoteFolder;
import com.welveza.mediaX.entity.RemoteMedia;
import com.welveza.utils.RxUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class PictureRecordPresenter {
    private Activity activity;
    private RecordViewer viewer;
    private int patientId;
    /**
     * Holds the page-load and content-fetch subscriptions. In RxJava 1, once onDestroy has
     * unsubscribed it, any subscription added later is unsubscribed at once, so a load started
     * after teardown never reaches the viewer.
     */
    private CompositeSubscription compositeSubscription;
    /**
     * Page size for both the request and the end-of-list test. The offset given to loadRecords is
     * divided by it, so offsets are expected to be multiples of 20.
     */
    public static final int COUNT_PER_PAGE = 20;

    public PictureRecordPresenter(Activity activity, RecordViewer viewer, int patientId) {
        this.activity = activity;
        this.viewer = viewer;
        this.patientId = patientId;
        compositeSubscription = new CompositeSubscription();
    }

    /**
     * skip is the number of records already shown, not a page index, and zero means the first
     * page. Without a network connection the method only warns and returns, leaving the viewer
     * untouched.
     */
    void loadRecords(int skip) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.warn(R.string.common_check_network_failed);
            return;
        }

        // Integer division maps the offset to a page: skip 40 gives page 2, and skip 45 would also
        // give page 2. The list operator unwraps the HTTP response, and applySchedulers sets the
        // threads before subscribing.
        compositeSubscription.add(new PatientInfoDataSource().loadPatientPicturesFromRemote(patientId, skip / COUNT_PER_PAGE, COUNT_PER_PAGE)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(pictureRecords -> {
                    // An empty result shows the empty view at offset 0 and ends paging otherwise.
                    if (pictureRecords.size() == 0) {
                        if (skip == 0) {
                            viewer.showEmptyView();
                        } else {
                            viewer.stopLoadMore();
                        }
                        return;
                    }
                    // The title comes from the author of the first record of each non-empty page,
                    // so every page sets it again.
                    viewer.setTitle(pictureRecords.get(0).getAuthor().getFullName());
                    // The first page goes to showDatas, and every later page goes to
                    // loadFormerData.
                    if (skip == 0) {
                        viewer.showDatas(pictureRecords);
                    } else {
                        viewer.loadFormerData(pictureRecords);
                    }
                    // A short page means the server has nothing more: 20 results leave paging on,
                    // while 13 results stop it. A last page of exactly 20 leaves paging on until
                    // the next request comes back empty.
                    if (pictureRecords.size() < COUNT_PER_PAGE) {
                        viewer.stopLoadMore();
                    }
                }, throwable -> {
                    // A failure only logs and stops load-more. No message reaches the user and the
                    // empty view is not shown.
                    throwable.printStackTrace();
                    viewer.stopLoadMore();
                }));
    }

    /**
     * Cancels the page loads and detail fetches held in the composite. Call this from the owner's teardown.
     */
    public void onDestroy() {
        compositeSubscription.unsubscribe();
    }

    /**
     * With three or more summary images, the full URL set is fetched from the record's content.
     * With fewer, the summary URLs are used directly. For example, two summary images give two
     * RemoteMedia built here, with no request and no loading dialog.
     */
    public void gotoDetail(PictureRecord pictureRecord, int maxSelectableNum) {
        List<PictureRecord.SummaryBean.ImagesBean> imagesBeen = pictureRecord.getSummary().getImages();
        if (imagesBeen.size() >= 3) {
            fetchContentAndGoSelect(pictureRecord, maxSelectableNum);
        } else {
            List<RemoteMedia> medias = new ArrayList<>();
            // Every index here is below the list size, so getLoadUrl never returns null in this
            // loop.
            for (int i = 0; i < imagesBeen.size(); i++) {
                String url = getLoadUrl(imagesBeen, i);
                RemoteMedia media = new RemoteMedia();
                media.setUrl(url);
                medias.add(media);
            }
            goSelect(pictureRecord.getSummary().getTitle(), medias, maxSelectableNum);
        }
    }

    /**
     * Shows a loading dialog, fetches the content by the record's data uid and maps each file URL
     * to a RemoteMedia. The subscription joins the composite, so onDestroy cancels a fetch that is
     * still running.
     */
    private void fetchContentAndGoSelect(PictureRecord record, int maxSelectableNum) {
        ProgressDialogWrapper.showLoading(activity);
        Subscription subscription = PictureContent.loadPictureContent(record.getDataUid())
                .flatMap(pictureContent -> Observable.<List<RemoteMedia>>create(subscriber -> {
                    List<RemoteMedia> medias = new ArrayList<>();
                    for (String url : pictureContent.getFileUrlSet()) {
                        RemoteMedia media = new RemoteMedia();
                        media.setUrl(wrapToDownloadUrl(url));
                        medias.add(media);
                    }
                    // Emits only while the downstream is still subscribed, so a cancelled fetch
                    // drops its result.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(medias);
                    }
                }))
                .subscribe(medias -> {
                    ProgressDialogWrapper.dismissLoading();
                    goSelect(record.getSummary().getTitle(), medias, maxSelectableNum);
                }, throwable -> {
                    // On failure the dialog is dismissed and nothing else happens; the picker is
                    // not opened.
                    ProgressDialogWrapper.dismissLoading();
                });
        compositeSubscription.add(subscription);
    }

    /**
     * Wraps the media in a RemoteFolder named after the record title. It opens the picker on that
     * folder with the camera off, at least one pick and at most maxSelectableNum picks. The grid
     * has three columns and thumbnails are sized 340 by 340.
     */
    private void goSelect(String title, List<RemoteMedia> medias, int maxSelectableNum) {
        RemoteFolder folder = new RemoteFolder();
        folder.setName(title);
        folder.setMediaList(medias);
        MediaX.create(activity)
                .openGallery(MediaXMimeType.ofImage())
                .theme(com.obleren.R.style.picture_xsl_style)
                .maxSelectNum(maxSelectableNum)
                .fromNetwork(folder)
                .isCamera(false)
                .minSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(2)
                .glideOverride(340, 340)
                .forResult(188);
        // The current activity finishes right after launching the picker, so it does not stay
        // beneath it.
        activity.finish();
    }

    /**
     * Returns null for an index past the end of the list, and otherwise the item's URL passed
     * through wrapToDownloadUrl.
     */
    private String getLoadUrl(List<PictureRecord.SummaryBean.ImagesBean> imagesBeen, int index) {
        if (index >= imagesBeen.size()) {
            return null;
        } else {
            String url = imagesBeen.get(index).getUrl();
            return wrapToDownloadUrl(url);
        }
    }

    /**
     * Passes the raw URL to AppUrls.getRedirectUrl with the application instance and a fixed
     * content key. Every media URL the presenter builds goes through here.
     */
    private String wrapToDownloadUrl(String url) {
        return AppUrls.getRedirectUrl(XSLApplicationLike.getInstance(), url, "content.casehistory.file");
    }

    /**
     * Callbacks driven by loadRecords. showDatas gets the first page and loadFormerData each later
     * page. stopLoadMore ends paging on a short page, an empty later page or an error.
     */
    interface RecordViewer {
        void setTitle(String text);

        void showDatas(List<PictureRecord> results);

        void loadFormerData(List<PictureRecord> results);

        void stopLoadMore();

        void showEmptyView();
    }
}
