/*
 * Screen that lists patients grouped under index headers, with a side letter bar that jumps to a
 * group. It builds a presenter over a fresh name data source and shows the presenter's own list
 * through a multi-type adapter. The presenter drives all list changes through the view callbacks.
 * Pull to refresh reloads from the start, and touching a letter scrolls to the position the
 * presenter reports.
 */
package com.seltetro.patient.search.category.name;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.seltetro.patient.search.binder.SearchByNameGroupBinder;
import com.seltetro.patient.search.binder.SearchByNamePatientBinder;
import com.seltetro.patient.search.models.SearchByNameGroupInfo;
import com.seltetro.patient.search.models.SearchPatientInfoWithIndex;
import com.seltetro.views.ListAToZIndexView;
import com.seltetro.views.MedClipsRecyclerView;
import com.seltetro.views.TitleBar;

import me.drakeet.multitype.MultiTypeAdapter;

public class SearchByNameActivity extends BaseActivity implements Contract.Viewer {

  @BindView(com.obleren.R.id.title_bar)
  TitleBar titleBar;
  @BindView(R.id.content_list)
  MedClipsRecyclerView contentList;
  @BindView(R.id.index)
  ListAToZIndexView index;
  private MultiTypeAdapter adapter;
  private SearchByNamePresenter presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The presenter must exist before initView, which reads its patient list to build the adapter.
    presenter = new SearchByNamePresenter(SearchByNameActivity.this, new SearchByNameDataSource());
    initView();
    // Loading starts only after the adapter is attached, so the presenter's insert notifications
    // reach a live adapter.
    presenter.loadData();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    presenter.stop();
  }

  private void initView() {
    setContentView(R.layout.search_by_name_activity);

    titleBar.setTitle(R.string.search_patient_by_name);
    titleBar.setLeftIcon(com.obleren.R.drawable.common_back_icon);
    titleBar.setButtonClickListener(new TitleBar.ButtonClickListener() {

      @Override
      public void onRightClick() {

      }

      @Override
      public void onLeftClick() {
        SearchByNameActivity.this.finish();
      }
    });

    // The adapter wraps the presenter's list object itself, so each presenter change must be
    // followed by a matching notify call here.
    adapter = new MultiTypeAdapter(presenter.getPatientList());
    // Two row kinds share one list: patient rows, and group headers added by the presenter
    // whenever the quick index changes.
    adapter.register(SearchPatientInfoWithIndex.class,
        new SearchByNamePatientBinder());
    adapter.register(SearchByNameGroupInfo.class, new SearchByNameGroupBinder());
    contentList.setAdapter(adapter);
    contentList.setLayoutManager(new LinearLayoutManager(this,
        LinearLayoutManager.VERTICAL, false));
    contentList.setOnActionListener(new MedClipsRecyclerView.OnActionListener() {

      @Override
      public void onRefresh() {
        // A refresh clears the presenter's list, then pages are fetched again from offset zero.
        presenter.loadData();
      }

      @Override
      public void onLoadMore() {

      }
    });
    // getIndex falls back to the last valid position, so a letter with no group keeps the list
    // where the last jump left it.
    index.setOnTouchingLetterChangedListener((s) -> {
      contentList.scrollToPosition(presenter.getIndex(s));
    });
  }

  @Override
  public void disableLoadMore() {
    contentList.disableLoadingMore();
  }

  @Override
  public void showSideIndex(String[] indexKeys) {
    index.setKeys(indexKeys);
    index.setVisibility(View.VISIBLE);
  }

  @Override
  public void notifyMoreData(int startIndex, int size) {
    adapter.notifyItemRangeInserted(startIndex, size);
  }

  @Override
  public void finishRefreshing() {
    contentList.finishRefreshing();
  }

  @Override
  public void finishLoadingMore() {
    contentList.finishLoadingMore();
  }

  @Override
  public void resetList(int size) {
    // size is the item count before the presenter clears its list, so every row from position 0 is
    // reported as removed.
    adapter.notifyItemRangeRemoved(0, size);
  }

  @Override
  public void enableLoadMore() {
    contentList.enableLoadingMore();
  }
}
