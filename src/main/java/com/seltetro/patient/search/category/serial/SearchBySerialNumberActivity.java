/*
 * Screen that lists patients found by serial number in a pull-to-refresh list that loads more on
 * demand. It creates a presenter over a fresh serial data source, shows the presenter's list
 * through a multi-type adapter and starts the first fetch. Refresh restarts from the first page,
 * and scrolling to the end asks the presenter for the next page. The view callbacks turn the
 * presenter's list changes into adapter notifications and indicator updates.
 */
package com.seltetro.patient.search.category.serial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.seltetro.patient.search.binder.SearchPatientBinderBySerialIdBinder;
import com.seltetro.patient.search.models.SearchPatientInfo;
import com.seltetro.views.MedClipsRecyclerView;
import com.seltetro.views.TitleBar;

import me.drakeet.multitype.MultiTypeAdapter;

public class SearchBySerialNumberActivity extends BaseActivity implements Contract.Viewer {

  @BindView(com.obleren.R.id.title_bar)
  TitleBar titleBar;
  @BindView(R.id.result_list)
  MedClipsRecyclerView resultList;
  private MultiTypeAdapter adapter;
  private SearchBySerialNumberPresenter presenter;

  /**
   * Starts this screen from any context with a plain intent that carries no extras.
   */
  public static void go(Context context) {
    Intent intent = new Intent(context, SearchBySerialNumberActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built before initView because initRecyclerList reads the presenter's result list.
    presenter = new SearchBySerialNumberPresenter(this, new SearchBySerialNumberDataSource());
    initView();
    // Started after the adapter is attached, so insert notifications from the first page reach it.
    presenter.start();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    presenter.stop();
  }

  private void initView() {
    setContentView(R.layout.search_by_serial_number_activity);
    initTitleBar();
    initRecyclerList();
  }

  private void initRecyclerList() {
    resultList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    // The adapter shares the presenter's list object, so rows change only through the presenter
    // followed by a notify call.
    adapter = new MultiTypeAdapter(presenter.getResultList());
    adapter.register(SearchPatientInfo.class, new SearchPatientBinderBySerialIdBinder());
    resultList.setAdapter(adapter);
    resultList.setOnActionListener(new MedClipsRecyclerView.OnActionListener() {

      @Override
      public void onRefresh() {
        // start resets a non-empty list to offset 0 and fetches again.
        presenter.start();
      }

      @Override
      public void onLoadMore() {
        // The presenter either fetches the next page or, after a short page, stops loading and
        // turns load-more off.
        presenter.loadMore();
      }
    });
  }

  private void initTitleBar() {
    titleBar.setLeftIcon(com.obleren.R.drawable.common_back_icon);
    titleBar.setTitle(R.string.search_patient_by_id);
    titleBar.setButtonClickListener(new TitleBar.ButtonClickListener() {

      @Override
      public void onRightClick() {

      }

      @Override
      public void onLeftClick() {
        SearchBySerialNumberActivity.this.finish();
      }
    });
  }

  @Override
  public void notifyMoreData(int startPosition, int size) {
    adapter.notifyItemRangeInserted(startPosition, size);
  }

  @Override
  public void resetList(int size) {
    adapter.notifyItemRangeRemoved(0, size);
  }

  @Override
  public void finishRefreshing() {
    resultList.finishRefreshing();
  }

  @Override
  public void finishLoadingMore() {
    resultList.finishLoadingMore();
  }

  @Override
  public void disableLoadMore() {
    resultList.disableLoadingMore();
  }

  @Override
  public void enableLoadMore() {
    resultList.enableLoadingMore();
  }
}
