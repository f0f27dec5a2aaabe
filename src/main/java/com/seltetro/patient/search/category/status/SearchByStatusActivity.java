/*
 * Hosts the search-by-status screen: a dropdown of patient statuses that opens and closes above a
 * paged result list with pull-to-refresh and load-more. It builds the presenter first, wires the
 * views to it, and turns the presenter's Viewer callbacks into adapter notifications. Both
 * adapters are given the presenter's own lists, so the presenter changes those lists and the
 * activity only signals which ranges changed. The patient list is fetched only after a status is
 * picked or a refresh is pulled.
 */
package com.seltetro.patient.search.category.status;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.seltetro.patient.search.binder.SearchPatientBinderByStatusBinder;
import com.seltetro.patient.search.models.SearchGetStatusList;
import com.seltetro.patient.search.models.SearchPatientInfo;
import com.seltetro.views.MedClipsRecyclerView;
import com.seltetro.views.TitleBar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Locale;

import me.drakeet.multitype.MultiTypeAdapter;

public class SearchByStatusActivity extends BaseActivity implements Contract.Viewer {

  private TitleBar titleBar;
  private LinearLayout chooseStatusLayout;
  private TextView chooseStatus;
  private TextView num;
  private MedClipsRecyclerView resultList;
  private LinearLayout statusList;
  private ListView statusListView;

  private SearchByStatusPresenter presenter;
  private MultiTypeAdapter adapter;
  private StatusListAdapter statusListAdapter;

  public static void go(Context context) {
    Intent intent = new Intent(context, SearchByStatusActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Created before the views are set up because the click listeners and both adapters read the
    // presenter's lists.
    presenter = new SearchByStatusPresenter(this, new SearchByStatusDataSource());
    initView();
    initTitleBar();
    initRecyclerList();
    // Runs last so the status adapter already exists when the success callback calls
    // notifyDataStatusList.
    presenter.getStatusList();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    presenter.stop();
  }

  private void initView() {
    setContentView(R.layout.search_by_status_activity);
    titleBar = (TitleBar) findViewById(com.obleren.R.id.title_bar);
    num = (TextView) findViewById(R.id.num);
    statusList = (LinearLayout) findViewById(R.id.ll_statuslist);
    chooseStatus = (TextView) findViewById(R.id.chooseStatus);
    chooseStatusLayout = (LinearLayout) findViewById(R.id.ll_chooseStatus);
    resultList = (MedClipsRecyclerView) findViewById(R.id.result_list);
    statusListView = (ListView) findViewById(R.id.status_list);
    // Picking a status closes the dropdown, shows the status name and count, and highlights the
    // row. It sets the status before start, so the reload (a reset plus a fetch of page 1) queries
    // the new status.
    statusListView.setOnItemClickListener((parent, view, position, id) -> {
      statusList.setVisibility(View.GONE);
      SearchGetStatusList patientStatus = presenter.getStatusLists().get(position);
      chooseStatus.setText(patientStatus.getName());
      // patient_num is a format string filled with the status count under the default locale.
      num.setText( String.format(Locale.getDefault(), num.getResources().getString(R.string.patient_num), patientStatus.getCount()));
      statusListAdapter.setPatientStatusPosition(position);
      presenter.setPatientStatus(patientStatus.getStatus(), patientStatus.getName());
      presenter.start();
      SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    });
    // Opens or closes the dropdown; on opening it redraws the rows so the highlighted status is
    // current.
    chooseStatusLayout.setOnClickListener(view -> {
      if (statusList.getVisibility()==View.VISIBLE)
        statusList.setVisibility(View.GONE);
      else {
        statusList.setVisibility(View.VISIBLE);
        statusListAdapter.notifyDataSetChanged();
      }
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
    });
  }

  private void initRecyclerList() {
    resultList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    // The adapter renders the presenter's result list; presenter methods add or clear items and
    // then call notifyMoreData or resetList with the affected range.
    adapter = new MultiTypeAdapter(presenter.getResultList());
    adapter.register(SearchPatientInfo.class, new SearchPatientBinderByStatusBinder());
    resultList.setAdapter(adapter);
    resultList.setOnActionListener(new MedClipsRecyclerView.OnActionListener() {
      @Override
      public void onLoadMore() {
        presenter.loadMore();
      }

      @Override
      public void onRefresh() {
        // A pull to refresh reloads from page 1 for the selected status; before any pick, that
        // status is the presenter's default 0.
        presenter.start();
      }
    });
    statusListAdapter = new StatusListAdapter(this, presenter.getStatusLists());
    statusListView.setAdapter(statusListAdapter);
  }

  private void initTitleBar() {
    titleBar.setLeftIcon(com.obleren.R.drawable.common_back_icon);
    titleBar.setTitle(getResources().getString(R.string.search_by_status));
    titleBar.setButtonClickListener(new TitleBar.ButtonClickListener() {
      @Override
      public void onLeftClick() {
        finish();
      }

      @Override
      public void onRightClick() {

      }
    });
  }


  @Override
  public void notifyMoreData(int startPosition, int size) {
    // Called after the presenter appended size items at startPosition, e.g. 20 items at position
    // 20 for a second page.
    adapter.notifyItemRangeInserted(startPosition, size);
  }

  @Override
  public void resetList(int size) {
    // The presenter has already cleared the list; size is its count before clearing, so every old
    // row is removed from position 0.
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

  @Override
  public void notifyDataStatusList() {
    statusListAdapter.notifyDataSetChanged();
  }
}
