/*
 * Presenter that drives a live-room edit screen through the Viewer callbacks and registers each
 * BFFLiveTool request with addSubscription. start fetches the project's live config, and loadData
 * fetches the room detail for roomId and caches it in mLiveDetail. saveVideoLive builds a
 * LiveDetail from that cache plus the viewer's times and videos. It sends a create request when
 * nothing was cached and a modify request otherwise. createDocument and documentTranscode are
 * separate requests whose results go straight back to the viewer.
 */
package com.seltetro.patient.trtcvideolive.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.UserSystem;
import com.welveza.bff.BFFLiveTool;
import com.welveza.bff.module.live.CourseBean;
import com.welveza.bff.module.live.LiveConfig;
import com.welveza.bff.module.live.LiveDetail;
import com.welveza.bff.module.live.LiveDocumentBean;
import com.welveza.bff.module.live.LiveVideoBean;
import com.welveza.bff.module.live.Operator;
import com.welveza.patient.base.DefaultPresenter;
import com.obleren.xDesign.XToast;

import java.util.ArrayList;
import java.util.List;

public class TRTCEditVideoLivePresenter extends DefaultPresenter {
    /**
     * Callbacks the presenter uses to read form values and to push results, loading state and
     * errors back to the screen.
     */
    public interface Viewer {
        Activity getActivity();

        void showLoading();

        void disLoading();

        void finish();

        void setLiveConfig(LiveConfig liveConfig);

        void setLiveDetail(LiveDetail liveDetail);

        void affixAdapterClean();

        long getStartTime();

        long getEndTime();

        List<LiveVideoBean> getVideoBeans();

        void saveSuccess();

        void createDocumentSuccess(LiveDocumentBean liveDocumentBean);

        void createDocumentFail(String msg);

        void setDocumentTranscode();
    }


    private TRTCEditVideoLivePresenter.Viewer mViewer;
    private String projectId;
    private String contextId;
    private LiveDetail mLiveDetail;
    /**
     * -1 marks a missing room, which loadData checks before sending any request.
     */
    private int roomId = -1;

    public TRTCEditVideoLivePresenter(TRTCEditVideoLivePresenter.Viewer mViewer, int roomId, String projectId, String contextId) {
        this.mViewer = mViewer;
        this.roomId = roomId;
        this.projectId = projectId;
        this.contextId = contextId;
    }

    public void start() {
        loadConfig();
    }

    private void loadConfig() {
        addSubscription(BFFLiveTool.getLiveConfig(mViewer.getActivity(), projectId, "")
                .subscribe(liveConfig -> {
                    mViewer.setLiveConfig(liveConfig);
                }, throwable -> {
                    XToast.makeText(mViewer.getActivity(), throwable.getMessage()).show();
                }));
    }

    public void loadData() {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.showText(R.string.common_check_network_failed);
            return;
        }

        // This runs after the network check, so with no connection the screen stays open even
        // without a room id.
        if (roomId == -1) {
            XToast.makeText(mViewer.getActivity(), "roomId为空").show();
            mViewer.finish();
            return;
        }
        mViewer.showLoading();
        mViewer.affixAdapterClean();
        addSubscription(
                BFFLiveTool.getLiveDetail(mViewer.getActivity(), roomId)
                        .subscribe(liveDetail -> {
                            mViewer.disLoading();
                            // A null detail only hides the loading state. mLiveDetail keeps its
                            // earlier value, so a later save still chooses modify if a detail was
                            // cached before.
                            if (liveDetail != null) {
                                mLiveDetail = liveDetail;
                                mViewer.setLiveDetail(liveDetail);
                            }
                        }, throwable -> {
                            mViewer.disLoading();
                            XToast.makeText(mViewer.getActivity(), throwable.getMessage()).show();
                        })
        );
    }

    public void saveVideoLive(CourseBean courseBean, String coverImg, String desc) {
        // When a detail was loaded, detail is the same object as mLiveDetail, so every setter
        // below also changes the cached detail.
        LiveDetail detail = new LiveDetail();
        if (mLiveDetail != null) {
            detail = mLiveDetail;
        }
        if (!TextUtils.isEmpty(contextId)) {
            detail.setRoomExtra(contextId);
        }

        // Edits keep the original creator, and only a new room uses the current user; the operator
        // below always records whoever is saving now.
        detail.setCreatorId(mLiveDetail == null ? UserSystemUtil.getCurrentUserId() : mLiveDetail.getCreatorId());

        Operator operator = new Operator();
        operator.setOperatorId(UserSystemUtil.getCurrentUserId());
        operator.setOperatorName(UserSystemUtil.getFullName());
        detail.setOperator(operator);

        List<LiveDocumentBean> documents = new ArrayList<>();
        // For an existing room, documents is the cached list itself, so the remove and insert
        // below change it in place.
        if (mLiveDetail != null && mLiveDetail.getDocuments() != null) {
            documents = mLiveDetail.getDocuments();
        }
        LiveDocumentBean documentBean = new LiveDocumentBean();
        detail.setProjectId(projectId);
        detail.setMasterId(UserSystem.getUserId(mViewer.getActivity()));
        // A chosen course replaces the first document and supplies the cover and room name, so
        // courseBean must have at least one PPT image or get(0) throws. Example: cached documents
        // [A, B] plus a course give [new, B]. Without a course the document list stays as loaded.
        if (courseBean != null) {
            if (documents.size() > 0)
                documents.remove(0);
            detail.setCoverUrl(courseBean.getPptImages().get(0));
            detail.setRoomName(courseBean.getPptName());
            documentBean.setDocumentId(courseBean.getPptUid());
            documentBean.setDocumentTitle(courseBean.getPptName());
            documents.add(0, documentBean);
            detail.setDocuments(documents);
        }
        detail.setStartTime(mViewer.getStartTime());
        detail.setEndTime(mViewer.getEndTime());
        detail.setRoomDesc(desc);
        // An empty coverImg leaves the existing master avatar unchanged.
        if (!TextUtils.isEmpty(coverImg)) {
            detail.setMasterAvatar(coverImg);
        }
        // A null or empty video list leaves the cached videos in place instead of clearing them.
        if (mViewer.getVideoBeans() != null && mViewer.getVideoBeans().size() > 0)
            detail.setVideos(mViewer.getVideoBeans());
        // Whether loadData cached a detail decides the request: with no detail it sends create,
        // otherwise it sends modify with the same room data.
        addSubscription((mLiveDetail == null
                ? BFFLiveTool.liveCreate(mViewer.getActivity(), detail)
                : BFFLiveTool.liveModify(mViewer.getActivity(), detail))

                .subscribe(coursePackage -> {
                    mViewer.saveSuccess();
                }, throwable -> {
                    mViewer.disLoading();
                    XToast.makeText(mViewer.getActivity(), throwable.getMessage()).show();
                }));
    }

    /**
     * 在对应的直播下生成一个PPT
     */
    public void createDocument(LiveDetail liveDetail, String pptName, String pptUid) {
        String operatorId = UserSystemUtil.getCurrentUserId();
        // Without a detail the room id is sent as an empty string; otherwise the numeric id is
        // turned into a string by concatenation.
        addSubscription(BFFLiveTool.liveDocument(mViewer.getActivity(), liveDetail != null ? "" + liveDetail.getRoomId() : "", operatorId,
                new LiveDocumentBean(pptName, pptUid))
                .subscribe(liveDocumentBean -> {
                    mViewer.createDocumentSuccess(liveDocumentBean);
                }, throwable -> {
                    mViewer.createDocumentFail(throwable.getMessage());
                }));
    }

    /**
     * 请求文档转码
     */
    public void documentTranscode(String pptId) {
        addSubscription(BFFLiveTool.liveDocumentTranscode(mViewer.getActivity(), pptId)
                .subscribe(pptTranscodeResult -> {
                    mViewer.setDocumentTranscode();
                }, throwable -> {
                    // Errors with an empty message are dropped silently. On success the viewer is
                    // only notified, and the transcode result itself is not passed on.
                    if (!TextUtils.isEmpty(throwable.getMessage()))
                        XToast.makeText(mViewer.getActivity(), throwable.getMessage()).show();
                })
        );
    }
}
