/*
 * Shows a project's documents in a swipe-refreshable, paged RecyclerView and acts as the
 * DocContract.View of a DocLibraryPresent. It registers itself with the presenter through
 * setViewer and forwards user actions (refresh, load more, select, collect, download, delete,
 * share) to presenter methods. The presenter reports back through the overridden view callbacks
 * such as setData, showMoreData, deleteDoc, collectDoc and goShare. The fragment and its adapter
 * share the docLibraryInfos list, where each entry's select flag marks selection mode and its
 * check flag marks a ticked row. While selection mode's bottom bar with trash and share buttons is
 * open, an optional host listener hides its add view.
 */
package com.seltetro.patient.recordlist.docLibrary;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseFragment;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.seltetro.office.PreviewActivity;
import com.seltetro.patient.model.DocLibraryInfo;
import com.seltetro.patient.model.DocLinkInfo;
import com.seltetro.patient.patientlist.components.PatientItemDecoration;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.views.LoadMoreRecyclerView;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;
import java.util.List;

public class DocLibraryFragment extends BaseFragment implements DocContract.View {

  @BindView(R.id.ll_contentView)
  LinearLayout contentView;
  @BindView(R.id.ll_placeholderView)
  LinearLayout placeholderView;
  @BindView(R.id.doc_swipe_refresh)
  SwipeRefreshLayout docSwipeRefresh;
  @BindView(R.id.docLibrary_recycler_view)
  LoadMoreRecyclerView docLibraryRecycleView;


  private View view;

  /**
   * Rows shared with mAdapter, which is built on this same list; setData replaces its contents and
   * showMoreData appends to it, so the reference itself is never reassigned.
   */
  private List<DocLibraryInfo> docLibraryInfos = new ArrayList<>();


  @BindView(R.id.tv_doclibrary)
  TextView docLibraryText;

  @BindView(R.id.doc_bottom_view)
  CardView popView;


  @BindView(R.id.img_doc_trash)
  ImageView imgTrash;
  @BindView(R.id.img_doc_share)
  ImageView imgShare;

  private DocLibraryPresent presenter;
  private DocLibraryAdapter mAdapter;
  /**
   * Starts at -1 but is overwritten from the arguments in onCreate, where a missing key reads as
   * 0.
   */
  private int classId = -1;
  private String type;
  private String projectId;
  /**
   * Set in onAttach only when the host activity implements OnFragmentInteractionListener and
   * cleared in onDetach, so every use checks it for null.
   */
  private OnFragmentInteractionListener mListener;

  /**
   * Used on recreation: type and classId then come back from the arguments, and onCreate builds
   * the presenter.
   */
  public DocLibraryFragment() {
  }

  /**
   * Puts type and classId into the arguments so they survive recreation through the empty
   * constructor; the passed presenter is kept only by this instance.
   */
  public DocLibraryFragment(DocLibraryPresent present, String type, int classId) {
    Bundle args = new Bundle();
    args.putString("type", type);
    args.putInt("classId", classId);
    setArguments(args);
    this.type = type;
    this.presenter = present;
    present.setViewer(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      this.type = getArguments().getString("type");
      this.classId = getArguments().getInt("classId");

      // A null presenter means the fragment came from the empty constructor, so one is built here
      // with the project id from the host intent under KEY_PROJECT_ID, and this fragment is
      // registered as its viewer.
      if (presenter == null) {
        this.projectId = getActivity().getIntent().getStringExtra("KEY_PROJECT_ID");
        presenter = new DocLibraryPresent(null, projectId, classId);
        presenter.setViewer(this);

      }
    }
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    view = inflater.inflate(R.layout.doc_library_fragment, null);
    ButterKnife.bind(this, view);
    // initView runs before initData, so the adapter receives projectId as it stands after
    // onCreate, which sets it only when it built the presenter there.
    initView();
    initData();
    return view;
  }

  /**
   * Rereads the project id from the host intent and then calls presenter.startDocInfo();
   * pull-to-refresh makes the same call.
   */
  private void initData() {
    this.projectId = getActivity().getIntent().getStringExtra("KEY_PROJECT_ID");
    presenter.startDocInfo();
  }

  private void initView() {
    mAdapter = new DocLibraryAdapter(projectId, docLibraryInfos, new DocLibraryAdapter.onClickLister() {
      @Override
      public void selectClick(int position) { //进入选择模式
        // Marks every row, not just the clicked one, so the whole list switches to checkbox
        // rendering; showMoreData keeps later pages in the same mode.
        for (DocLibraryInfo info : docLibraryInfos
        ) {
          info.setSelect(true);
        }
        docLibraryInfos.get(position).setCheck(true);//改变选中
        presenter.changeHeadTag(true);
        presenter.getCheckCount(true);
        mAdapter.notifyDataSetChanged();//更新数据
        showPopWindow(); //显示删除选择View
      }

      @Override
      public void collectChange(int position, String collectState) {
        // collectState is a string: "true" sends false and any other value sends true, e.g.
        // "false" leads to docCollected(id, true).
        presenter.docCollected(docLibraryInfos.get(position).getDocId(),
            !(collectState.equals("true")));
      }

      @Override
      public void download(int position, DocLibraryInfo info) {
        // Passes an empty content string and a single document id, whereas the share button passes
        // the checked names and ids.
        presenter.getLink("", projectId, info.getDocId());
      }

      @Override
      public void itemOnClick(int position, DocLibraryInfo info) {
        boolean newCheckState = !info.isCheck();
        if (info.isSelect()) {  //选择模式下，切换勾选状态
          docLibraryInfos.get(position).setCheck(newCheckState);
          // Unticking calls checkAllUnCheck and ticking calls getCheckCount(true); the adapter row
          // is then refreshed by id with its current collected flag.
          if (!newCheckState) {
            presenter.checkAllUnCheck();
          } else {
            presenter.getCheckCount(true);
          }
          mAdapter.updateItemById(info.getDocId(), info.getCollected().equals("true"));

        } else {//非选择模式，向详情页面跳转
          PreviewActivity.start(getContext(), projectId, info.getDocId(), info.getUpdateTime());//开始跳转具体某个文件
        }
      }

      @Override
      public void checkChange(int position, boolean isCheck) {  //改变选中状态变化
        // Same branching as a tap in selection mode, but the adapter is not refreshed here.
        docLibraryInfos.get(position).setCheck(isCheck);
        if (!isCheck) {
          presenter.checkAllUnCheck();
        } else {
          presenter.getCheckCount(true);
        }

      }
    });
    docLibraryRecycleView.setAdapter(mAdapter);
    // Page size 20 matches the checks in setData and showMoreData that decide whether another page
    // may exist.
    docLibraryRecycleView.setCountPerPage(20);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
    docLibraryRecycleView.setLayoutManager(linearLayoutManager);
    RecyclerView.ItemDecoration itemDecoration = new PatientItemDecoration(getActivity(),
        R.dimen.doc_divider_height);
    docLibraryRecycleView.addItemDecoration(itemDecoration);
    docLibraryRecycleView.setAutoLoadMoreEnable(true);
    // After 200 ms, stops any refresh spinner and calls loadMore with the adapter's current item
    // count, e.g. 40 after two full pages.
    docLibraryRecycleView.setLoadMoreListener(() -> {
      docLibraryRecycleView.postDelayed(() -> {
        docSwipeRefresh.setRefreshing(false);
        presenter.loadMore(mAdapter.getItemCount());
      }, 200);
    });
    docSwipeRefresh.setColorSchemeResources(com.obleren.R.color.top_bar_text_pressed);
    docSwipeRefresh.setEnabled(true);
    docSwipeRefresh.setOnRefreshListener(() -> {  //下拉刷新触发事件
      // The spinner is hidden after 2000 ms whatever the state of the load; the null check covers
      // the view field being cleared before the delayed callback runs.
      new Handler().postDelayed(() -> {
        if (docSwipeRefresh != null) {
          docSwipeRefresh.setRefreshing(false);//设置刷新动画表现，false就是不显示
        }
      }, 2000);
      presenter.startDocInfo();
    });
    // On first creation the list is still empty here, so the header stays GONE until setData sets
    // it by type alone.
    docLibraryText
        .setVisibility(
            type.equals(DocContract.FRAGMENT_TYPE_LIBRARY) && (docLibraryInfos != null
                && docLibraryInfos.size() > 0) ? View.VISIBLE : View.GONE);
    imgTrash.setOnClickListener(v -> {
      // Sends only the checked ids for the precheck; the actual docDelete call is made from the
      // confirm button in showDelectPop.
      presenter.docDeletePrecheck(getDocIds());
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
    imgShare.setOnClickListener(v -> {
      // Walks the rows in list order: each checked name is appended after a space, e.g. " A B" for
      // checked A and B, and its id goes into docs from index 0.
      long[] docs = new long[docLibraryInfos.size()];
      int i = 0;
      String content = "";
      for (DocLibraryInfo info : docLibraryInfos
          ) {
        if (info.isCheck()) {
          content = content + " " + info.getDocName();
          docs[i] = info.getDocId();
          i++;
        }
      }
      presenter.getLinks(content, projectId, docs);
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
  }

  @Override
  public void setData(List<DocLibraryInfo> infos) {  //把获得的数据更新到docLibraryInfos里面
    // Null or empty input shows the placeholder and leaves the current list untouched; otherwise
    // the list is replaced wholesale.
    if (infos == null || infos.size() <= 0) {
      contentView.setVisibility(View.GONE);
      placeholderView.setVisibility(View.VISIBLE);
    } else {
      contentView.setVisibility(View.VISIBLE);
      placeholderView.setVisibility(View.GONE);
      if (this.docLibraryInfos != null) {
        docLibraryInfos.clear();
      }
      docLibraryInfos.addAll(infos);
      mAdapter.notifyDataSetChanged();
      // A first page shorter than 20 means no further page: 13 items stops load-more, while
      // exactly 20 leaves it enabled.
      if (infos.size() < 20) {
        showNoMoreData();
      }
    }
    docLibraryText.setVisibility(
        type.equals(DocContract.FRAGMENT_TYPE_LIBRARY) ? View.VISIBLE : View.GONE);
  }

  /**
   * No-op; the list changes only through setData and showMoreData.
   */
  @Override
  public void refresh(List<DocLibraryInfo> info) {
    return;
  }

  @Override
  public void setCount(int count) {
    // No-op.
    return;
  }

  @Override
  public void showPopWindow() {
    popView.setVisibility(View.VISIBLE);
    if (mListener != null) {
      mListener.hideAddView();
    }
  }

  @Override
  public void closePopWindow() {
    if (mListener != null) {
      mListener.showAddView();
    }
    // Restores the host add view and calls the presenter with false; the rows' select and check
    // flags are not reset here.
    presenter.changeHeadTag(false);
    presenter.getCheckCount(false);
    popView.setVisibility(View.GONE);
  }

  @Override
  public void showMoreData(List<DocLibraryInfo> infos) {
    // The first row's select flag stands for selection mode, so a page loaded while selecting
    // arrives with its checkboxes shown.
    if (docLibraryInfos != null && docLibraryInfos.size() > 0
        && docLibraryInfos.get(0).isSelect()) {
      for (DocLibraryInfo info : infos
          ) {
        info.setSelect(true);
      }
    }
    // Rows go into both the shared list and the adapter; load-more stays enabled only when this
    // page holds exactly 20 items.
    docLibraryInfos.addAll(infos);
    mAdapter.add(infos);
    //通知更多数据加载完了
    docLibraryRecycleView
        .notifyMoreFinish(infos.size() == 20 ? true : false);
  }

  @Override
  public void showNoMoreData() {
    docLibraryRecycleView.notifyMoreFinish(false);
  }

  @Override
  public void deleteDoc(long[] docIds) {
    // The adapter removes the rows by id before presenter.resetData() is called.
    mAdapter.deleteItemById(docIds); //通知数据修改
    presenter.resetData();
  }

  @Override
  public void collectDoc(long docId, boolean isCollect) {
    // Updates only the first row with a matching id and stores the flag as the string "true" or
    // "false" that collectChange and itemOnClick read.
    for (int i = 0; i < docLibraryInfos.size(); i++) {
      if (docId == docLibraryInfos.get(i).getDocId()) {
        docLibraryInfos.get(i).setCollected(isCollect ? "true" : "false");
        break;
      }
    }
    mAdapter.updateItemById(docId, isCollect);
  }

  @Override
  public void itemRangeChanged() {

    // Posting defers the full rebind to the RecyclerView's message queue instead of running it
    // inside the caller.
    docLibraryRecycleView.post(() -> mAdapter.notifyDataSetChanged());
  }

  @Override
  public void showDelectPreCheckPop(String error) {
    // Informational only: both buttons do nothing, so the alert just shows the error text.
    XAlert.create(getContext())
        .setHinteStyle(error, "", new XAlertCallback() {
          @Override
          public void onLeftButtonClick() {

          }

          @Override
          public void onRightButtonClick(String... texts) {
          }
        }).setCancellable(true)
        .show();
  }

  @Override
  public void showDelectPop() {
    XAlert.create(getContext())
        .setRightDeleteConfirmStyle("是否确认删除该文档？", "", new XAlertCallback() {
          @Override
          public void onLeftButtonClick() {

          }

          @Override
          public void onRightButtonClick(String... texts) {
            // The ids are gathered when confirm is pressed, so they reflect the ticks at that
            // moment.
            presenter.docDelete(getDocIds());

          }
        }).setCancellable(true)
        .show();
  }


  /**
   * Returns the checked ids in list order, e.g. rows a (ticked), b, c (ticked) give [a, c];
   * returns an empty array when nothing is ticked.
   */
  private long[] getDocIds() {
    List<Long> docIds = new ArrayList<>();
    for (DocLibraryInfo info : docLibraryInfos) {
      if (info.isCheck()) {
        docIds.add(info.getDocId());
      }
    }
    long[] ids = new long[docIds.size()];
    for (int i = 0; i < ids.length; i++) {
      ids[i] = docIds.get(i);
    }
    return ids;
  }

  @Override
  public void goShare(String link) {
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.putExtra(Intent.EXTRA_TEXT, link);
    sendIntent.setType("text/plain");
    // Opens the system share chooser with the link as plain text, under request code 200.
    startActivityForResult(Intent.createChooser(sendIntent, "分享"), 200);
  }

  @Override
  public void goShare(DocLinkInfo linkInfo) {
    new XAlert(getContext()).setPositiveStyle("可复制链接到浏览器下载",
        linkInfo.getLink(), "取消", "复制",
        new XAlertCallback() {
          @Override
          public void onLeftButtonClick() {

          }

          @Override
          public void onRightButtonClick(String... s) {
            ClipboardManager myClipboard = (ClipboardManager) getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the link itself with an empty label, then confirms with a toast.
            ClipData myClip = ClipData.newPlainText("", linkInfo.getLink());
            myClipboard.setPrimaryClip(myClip);
            XToast.makeText(getContext(), "链接复制成功").show();
          }
        }).show();
  }

  @Override
  public void showNoNetConnect() {
    ToastWrapper.warn(R.string.common_check_network_failed);
  }

  @Override
  public void activityFinish() {
    getActivity().finish();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) context;
    }
  }

  @Override
  public boolean onBackPress() {
    // Only delegates to BaseFragment.
    return super.onBackPress();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  /**
   * Optionally implemented by the host activity to hide or show its add view
   * while documents are being selected.
   */
  public interface OnFragmentInteractionListener {

    void hideAddView();

    void showAddView();
  }
}
