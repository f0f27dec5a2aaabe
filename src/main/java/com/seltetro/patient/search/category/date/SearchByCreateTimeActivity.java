/*
 * Shows the patient list grouped by creation month. It builds a SearchByDatePresenter over a
 * SearchByDateDataSource and displays the presenter's item list through a multi-type adapter, with
 * month headers and patient rows. Pull-to-refresh and load-more gestures become presenter calls.
 * The presenter edits that shared list and then calls back through the Viewer methods here, which
 * only signal row ranges and loading state to the adapter and recycler. The presenter is stopped
 * when the activity is destroyed.
 */
package com.seltetro.patient.search.category.date;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.seltetro.patient.search.binder.SearchByCreateTimeGroupBinder;
import com.seltetro.patient.search.binder.SearchByCreateTimePatientBinder;
import com.seltetro.patient.search.models.SearchByDateGroupInfo;
import com.seltetro.patient.search.models.SearchPatientInfoWithIndex;
import com.seltetro.views.MedClipsRecyclerView;
import com.seltetro.views.TitleBar;

import me.drakeet.multitype.MultiTypeAdapter;

public class SearchByCreateTimeActivity extends BaseActivity implements Contract.Viewer {
    @BindView(com.obleren.R.id.title_bar)
    TitleBar titleBar;

    @BindView(R.id.result_list)
    MedClipsRecyclerView resultList;

    private SearchByDatePresenter presenter;
    private MultiTypeAdapter adapter;

    public static void go(Context context) {
        Intent intent = new Intent(context, SearchByCreateTimeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before initView, because initRecyclerList hands the adapter the
        // presenter's list.
        presenter = new SearchByDatePresenter(this, new SearchByDateDataSource());
        initView();
        // Loading starts only after the adapter is attached, so the first inserted-range
        // notification reaches a list that is already showing.
        presenter.startLoadData();
    }

    private void initView() {
        setContentView(R.layout.search_by_date_activity);

        initTitleBar();
        initRecyclerList();
    }

    private void initRecyclerList() {
        resultList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new MultiTypeAdapter();
        adapter.register(SearchPatientInfoWithIndex.class, new SearchByCreateTimePatientBinder());
        adapter.register(SearchByDateGroupInfo.class, new SearchByCreateTimeGroupBinder());
        // Items come from the presenter's list. The presenter fills it and reports inserted or
        // removed ranges through the Viewer methods below.
        adapter.setItems(presenter.getDataSource());
        resultList.setAdapter(adapter);
        resultList.setOnActionListener(new MedClipsRecyclerView.OnActionListener() {
            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }

            @Override
            public void onRefresh() {
                // A refresh reloads from the first page, and startLoadData clears any existing
                // rows first.
                presenter.startLoadData();
            }
        });
    }

    private void initTitleBar() {
        titleBar.setLeftIcon(com.obleren.R.drawable.common_back_icon);
        titleBar.setTitle(getResources().getString(R.string.search_by_tiem));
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
    protected void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    @Override
    public void notifyMoreData(int positionStart, int itemCount) {
        adapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void disableLoadMore() {
        resultList.disableLoadingMore();
    }

    @Override
    public void finishLoading() {
        resultList.finishRefreshing();
    }

    @Override
    public void finishLoadMore() {
        resultList.finishLoadingMore();
    }

    @Override
    public void enableLoadingMore() {
        resultList.enableLoadingMore();
    }

    @Override
    public void resetListData(int size) {
        // Called after the presenter has emptied its list, with the count it held, so every old
        // row is removed from position 0.
        adapter.notifyItemRangeRemoved(0, size);
    }
}
