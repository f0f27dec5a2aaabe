/*
 * Shows the slides of one courseware as a list the user can reorder and prune, then saves that
 * order and opens the next screen or returns. onCreate reads the intent extras, sets up the title
 * bar and list, then asks the server for the courseware detail. The detail's images fill
 * imageList, and the adapter holds that same list object, so deletes and drags made here change
 * what it shows. The next button sends the remaining slide URLs through modifyPPT, and the value
 * of from picks what follows a successful save. Any RESULT_OK delivered to onActivityResult is
 * passed on to this screen's caller and closes it.
 */
package com.seltetro.patient.courseLibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.google.gson.Gson;
import com.seltetro.patient.trtcvideolive.TRTCEditVideoLiveActivity;
import com.seltetro.patient.videoLive.EditVideoLiveActivity;
import com.welveza.bff.BFFXDocTool;
import com.welveza.bff.module.live.CourseBean;
import com.welveza.bff.module.xDoc.CourseDetail;
import com.welveza.bff.module.xDoc.ImageBean;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.utils.PermissionUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.loading.XLoading;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;

import io.pelvano.gopro.CourseActivity;
import io.pelvano.gopro.bean.CheckPPTRequestBean;
import io.pelvano.gopro.network.VideoRequestUtils;
import io.pelvano.gopro.view.MyTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import java9.lang.Iterables;
import java9.util.stream.Stream;
import java9.util.stream.StreamSupport;

public class CourseEditActivity extends BaseActivity {

    /**
     * Shown only while imageList holds at least one empty slide; tapping it removes all of them at
     * once.
     */
    @BindView(R.id.del_empty_slide)
    TextView delEmptySlide;
    @BindView(R.id.course_edit_recycler_view)
    SwipeMenuRecyclerView mRecyclerView;
    @BindView(com.obleren.R.id.title_bar)
    MyTitleBar titleBar;
    @BindView(io.pelvano.gopro.R.id.next)
    TextView next;
    private CourseEditAdapter mAdapter;
    /**
     * Slide URLs in list order, rebuilt from imageList by each modifyPPT call and reused
     * afterwards as the payload for the next screen.
     */
    private List<String> images = new ArrayList<>();
    /**
     * Working list of slides; the adapter keeps a reference to this same object, so each change
     * here must be followed by a notify call on mAdapter.
     */
    private List<ImageBean> imageList = new ArrayList<>();
    /**
     * Set only by a successful getCourseDetail; the live-course paths read its name and id.
     */
    private CourseDetail mCourseDetail;
    private String pptUid, projectId, contextId;
    /**
     * Caller's mode code: 0, 323 and 324 choose the button label and what follows a save; any
     * other value just returns RESULT_OK.
     */
    private int from;
    private String recordTip;
    private String pptName;
    private String liveType;

    private XLoading xLoading;
    /**
     * True when at least one slide in imageList is empty; drives the visibility of delEmptySlide.
     */
    private boolean isIncludeEmpty = false;

    /**
     * Opens the editor for result with request code 173, also passing a display name that
     * getCourseDetail later replaces with the server's courseware name.
     */
    public static void start(Activity activity, String pptUid, String projectId, String contextId, int from, String pptName, String liveType) {
        Intent intent = new Intent(activity, CourseEditActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("contextId", contextId);
        intent.putExtra("from", from);
        intent.putExtra("pptUid", pptUid);
        intent.putExtra("pptName", pptName);
        intent.putExtra("KEY_LIVE_TYPE", liveType);

        activity.startActivityForResult(intent, 173);
    }

    /**
     * Same as the other start but without pptName, which stays null until the detail request
     * succeeds.
     */
    public static void start(Activity activity, String pptUid, String projectId, String contextId, int from, String liveType) {
        Intent intent = new Intent(activity, CourseEditActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("contextId", contextId);
        intent.putExtra("from", from);
        intent.putExtra("pptUid", pptUid);
        intent.putExtra("KEY_LIVE_TYPE", liveType);

        activity.startActivityForResult(intent, 173);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_edit);
        // Extras must be read before initView, because the button label depends on from.
        getIntentData();
        initTitleBar();
        initView();
        // Runs after initView so the adapter and the empty-slide button exist when the response
        // arrives.
        getCourseDetail();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        pptUid = intent.getStringExtra("pptUid");
        projectId = intent.getStringExtra("projectId");
        contextId = intent.getStringExtra("contextId");
        from = intent.getIntExtra("from", 0);
        recordTip = intent.getStringExtra("recordTip");
        pptName = intent.getStringExtra("pptName");
        liveType = intent.getStringExtra("KEY_LIVE_TYPE");
    }

    private void initTitleBar() {
        titleBar.setTitle("确认课件");
        titleBar.setOnclickListener(new MyTitleBar.OnClickListener() {
            @Override
            public void left() {
                finish();
            }

            @Override
            public void right() {

            }
        });
    }

    private void initView() {

        // The adapter receives imageList itself, so removing or swapping items here changes what
        // it displays.
        mAdapter = new CourseEditAdapter(imageList, new CourseEditAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemDelete(final int position) {
                XAlert.create(CourseEditActivity.this).setDeleteConfirmStyle("是否删除该课件？", "", "删除", "取消", new
                        XAlertCallback() {
                            @Override
                            public void onRightButtonClick(String... tags) {
                            }

                            @Override
                            public void onLeftButtonClick() {
                                // position is the adapter position captured when the delete icon
                                // was tapped.
                                imageList.remove(position);
                                mAdapter.notifyDataSetChanged();
                                // The empty-slide button is recomputed here only on API 24 and up.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Stream<ImageBean> stream = StreamSupport.stream(imageList).filter(bean -> bean.isEmptySlide());
                                    isIncludeEmpty = stream != null && stream.count() > 0;
                                    delEmptySlide.setVisibility(isIncludeEmpty ? View.VISIBLE : View.GONE);
                                }
                            }
                        }).show();

            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemViewSwipeEnabled(false); // 关闭滑动删除
        mRecyclerView.setLongPressDragEnabled(true); // 长按拖拽

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // The list is swapped in step with the views so the order sent by modifyPPT
                // matches what the user sees.
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();

                // 位置交换
                Collections.swap(imageList, fromPosition, toPosition);
                mAdapter.notifyItemMoved(fromPosition, toPosition);

                // Returning true accepts the move so the drag continues.
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            }
        });

        // Example: from 323 or 324 labels the button for choosing the live courseware, 0 gives a
        // next-step label, and anything else a done label.
        if (from == 0) {
            next.setText("下一步");
        } else if (324 == from || 323 == from) {
            next.setText("选择为直播课件");
        } else {
            next.setText("完成");
        }

        delEmptySlide.setOnClickListener(v -> {
            showDelEmptySlideAlert();
        });

            next.setOnClickListener( v ->  {
                // imageList is filled only by getCourseDetail, so once it is non-empty
                // mCourseDetail has been set, which the live-course paths rely on.
                if (imageList.size() == 0) {
                    showToast("PPT 页面为空，请重新合成");
                    return;
                }

                if (NetworkUtils.noNetworkConnection()) {
                    showToast(XSLApplicationLike.getInstance().getString(R.string.common_check_network_failed));
                    return;
                }
                modifyPPT();
            });

    }

    /**
     * Asks for confirmation, then on the right button drops every empty slide and reports how many
     * were removed.
     */
    private void showDelEmptySlideAlert(){
        XAlert.create(this)
                .setPositiveStyle(getString(R.string.ppt_del_alert_title), getString(R.string.ppt_del_alert_desc),
                        new XAlertCallback() {
                            @Override
                            public void onRightButtonClick(String... tags) {
                                // Like the single delete, this removal runs only on API 24 and up.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // AtomicInteger gives the lambda a counter it can change,
                                    // since a captured local int could not be modified inside it.
                                    AtomicInteger count = new AtomicInteger();

                                    // Example: slides [A, empty, B, empty] leave [A, B] and a
                                    // count of 2 for the toast.
                                    Iterables.removeIf(imageList, bean -> {
                                       if (bean.isEmptySlide()) {
                                           count.addAndGet(1);
                                       }
                                       return bean.isEmptySlide();
                                    });

                                    mAdapter.notifyDataSetChanged();
                                    showToast(getString(R.string.ppt_del_empty_count_tips, count.get()));
                                    // After removeIf no empty slides remain, so the flag and the
                                    // button are reset without rescanning.
                                    isIncludeEmpty = false;
                                    delEmptySlide.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onLeftButtonClick() {

                            }
                        }).setRightButtonColor(getResources().getColor(com.obleren.R.color.xsl_sub_red))
                .setRightButtonText("删除")
                .show();
    }

    /**
     * Asynchronous; success replaces the list contents in place, which keeps the adapter's
     * reference valid, and failure shows the error text only when there is one.
     */
    private void getCourseDetail() {
        BFFXDocTool.getCourseDetail(this, pptUid)
                .subscribe(courseDetail -> {
                    CourseEditActivity.this.mCourseDetail = courseDetail;
                    // Overrides any pptName passed in the intent with the server's name.
                    pptName = mCourseDetail.getCoursewareName();
                    imageList.clear();
                    imageList.addAll(mCourseDetail.getImages());
                    setData();
                }, throwable -> {
                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                        showToast(throwable.getMessage());
                    }
                });
    }

    /**
     * Scans until the first empty slide; the flag is only ever set to true here.
     */
    private void setData() {
        // Passes the same list the adapter already holds, so this mainly triggers a full redraw.
        mAdapter.setData(imageList);

        for (ImageBean image : imageList) {
            if (image.isEmptySlide()) {
                isIncludeEmpty = true;
                break;
            }
        }
        delEmptySlide.setVisibility(isIncludeEmpty ? View.VISIBLE : View.GONE);
    }


    /**
     * Saves the current slide order on the server; the loading dialog cannot be cancelled and is
     * dismissed by either callback.
     */
    private void modifyPPT() {
        xLoading = XLoading.create(this).setLabel("更新PPT中...").setCancellable(false);
        xLoading.show();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // images is cleared before refilling so repeated taps do not append duplicate URLs.
            images.clear();
            Iterables.forEach(imageList, bean -> images.add(bean.getUrl()));
        } else {
            images.clear();
            for (ImageBean bean : imageList) {
                images.add(bean.getUrl());
            }
        }

        // Example: after deleting the second of three slides and dragging the last one to the top,
        // images is [url3, url1], and that order is what the server receives.
        VideoRequestUtils.pptEdit(this, pptUid, images, new VideoRequestUtils.CheckEditPPTCallback() {
            @Override
            public void editPPTSuccess() {
                if (xLoading != null && xLoading.isShowing())
                    xLoading.dismiss();
                //判断从哪里进来
                if (from == 0) {
                    // The course screen opens, and this one finishes with RESULT_OK, only once
                    // storage, camera and audio permission is granted; on denial the user stays
                    // here.
                    PermissionUtils.checkStorageAndCameraAndAudio(CourseEditActivity.this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            CourseActivity.start(CourseEditActivity.this, pptUid, projectId, contextId, pptName, new Gson().toJson(images));
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onDenied() {

                        }
                    });

                } else if (324 == from || 323 == from) {
                    // Any liveType other than "TRTC", null included, takes the CC path.
                    if (!TextUtils.isEmpty(liveType) && liveType.equals("TRTC")){
                        //跳转到TRTC直播页
                        goTRTCVideoLive();
                    }else {
                        goCCVideoLive();
                    }

                } else {
                    // Remaining from values just report success to the caller.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void editPPTFail(String reason) {
                if (xLoading != null && xLoading.isShowing())
                    xLoading.dismiss();
                ToastWrapper.showText(reason);
            }
        });

    }

    /**
     * Builds the live-course payload from the server detail plus the edited URL list, then asks
     * the server whether this courseware may be recorded before opening the live editor.
     */
    private void goCCVideoLive() {
        CourseBean courseBean = new CourseBean();
        courseBean.setPptName(mCourseDetail.getCoursewareName());
        courseBean.setPptUid(mCourseDetail.getCoursewareId());
        courseBean.setPptImages(images);

        VideoRequestUtils.enablePPTVideoRecording(CourseEditActivity.this, courseBean.getPptUid(),
                new VideoRequestUtils.CheckCallback<CheckPPTRequestBean>() {

                    @Override
                    public void checkSuccess(CheckPPTRequestBean checkPPTRequestBean) {
                        // 324 also hands over projectId and contextId; 323 passes only the course.
                        if (checkPPTRequestBean.isPptVideoCheck()) {
                            if (324 == from) {
                                EditVideoLiveActivity.start(CourseEditActivity.this, projectId, contextId, courseBean);
                            } else if (323 == from) {
                                EditVideoLiveActivity.start(CourseEditActivity.this, courseBean);
                            }
                        } else {
                            // A failed check shows the server's reason and stays on this screen.
                            XToast.makeText(CourseEditActivity.this, checkPPTRequestBean.getReason()).show();
                        }
                    }

                    @Override
                    public void checkFail(String errMsg) {
                        XToast.makeText(CourseEditActivity.this, errMsg).show();
                    }
                });
    }

    /**
     * Builds the same payload as goCCVideoLive but opens the TRTC editor directly, with no
     * recording check.
     */
    private void goTRTCVideoLive(){
        CourseBean courseBean = new CourseBean();
        courseBean.setPptName(mCourseDetail.getCoursewareName());
        courseBean.setPptUid(mCourseDetail.getCoursewareId());
        courseBean.setPptImages(images);
        if (324 == from) {
            TRTCEditVideoLiveActivity.start(CourseEditActivity.this, projectId, contextId, courseBean);
        } else if (323 == from) {
            TRTCEditVideoLiveActivity.start(CourseEditActivity.this, courseBean);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so a RESULT_OK from any child closes this screen and tells
        // its own caller the flow succeeded; other results leave it open.
        if(RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
