/*
 * Screen that shows exact patient search results for a keyword passed in the launching Intent, and
 * lets the user search again from the input box. onCreate builds an ExactSearchPresenter, reads
 * the keyword and source extras, wires up the list and title bar, then asks the presenter for the
 * first page. The list adapter is given the presenter's own result list, and the presenter reports
 * each change to it by range through the Contract.Viewer methods here. Pull-to-refresh and
 * load-more gestures on the list are forwarded to the presenter.
 */
package com.seltetro.patient.search.exact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.patient.search.binder.ExactSearchPatientBinder;
import com.seltetro.patient.search.models.SearchPatientInfo;
import com.seltetro.views.MedClipsRecyclerView;
import com.seltetro.views.TitleBar;
import com.welveza.patient.edit.PatientEditPlusActivity;
import com.welveza.utils.ViewUtil;

import me.drakeet.multitype.MultiTypeAdapter;

public class ExactSearchActivity extends BaseActivity implements Contract.Viewer {

    public static final String KEY_KEYWORD = "KEY_KEYWORD";

    public static final String KEY_SOURCE = "KEY_SOURCE";

    /**
     * Source label used for the keyword search that opens this screen; the presenter passes it on
     * to search statistics.
     */
    public static final String SOURCE_KEYWORD = "关键词";

    /**
     * Source label for searches started on this screen, from the title bar's right button or the
     * keyboard's search action.
     */
    public static final String SOURCE_SEARCH = "精确搜索";

    @BindView(R.id.search_result_list)
    MedClipsRecyclerView searchResultList;

    @BindView(R.id.search_title_bar)
    TitleBar searchTitleBar;

    @BindView(R.id.search_input_view)
    EditText searchInputView;

    @BindView(R.id.empty_view)
    RelativeLayout emptyView;

    @BindView(R.id.input_clear)
    ImageView inputClear;

    private MultiTypeAdapter adapter;

    private ExactSearchPresenter presenter;

    private String keyword;

    private String source;

    /**
     * The keyword must not be null, because initTitleBar reads its length to place the cursor.
     */
    public static void go(Context context, String keyword, String source) {
        Intent intent = new Intent(context, ExactSearchActivity.class);
        intent.putExtra(KEY_KEYWORD, keyword);
        intent.putExtra(KEY_SOURCE, source);
        context.startActivity(intent);
    }

    /**
     * The order matters: the presenter must exist before initRecyclerList, which takes its list
     * and hands it the binder, and loadData needs that binder already set. The extras must be read
     * before initTitleBar, which puts the keyword into the input box.
     */
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_exact_activity);
        presenter = new ExactSearchPresenter(this, new ExactSearchDataSource());
        Intent intent = getIntent();
        if (intent != null) {
            keyword = intent.getStringExtra(KEY_KEYWORD);
            source = intent.getStringExtra(KEY_SOURCE);
        }
        initRecyclerList();
        initTitleBar();
        // Falls back to a direct lookup if the bound field is still null.
        if (searchResultList == null) {
            searchResultList = findViewById(R.id.search_result_list);
        }
        presenter.loadData(keyword, source);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    /**
     * The right button and the keyboard search action both rerun the search with the current input
     * text under SOURCE_SEARCH, which clears the earlier results first.
     */
    private void initTitleBar() {
        searchTitleBar.setLeftIcon(com.obleren.R.drawable.common_back_icon);
        searchTitleBar.setRightText(getString(com.welveza.followup.R.string.search_bar_hint));
        searchTitleBar.setButtonClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                presenter.loadData(searchInputView.getText().toString(), SOURCE_SEARCH);
            }
        });
        searchInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Shows the clear icon only while there is text; this also runs for the setText
                // below, so an opening keyword makes the icon visible.
                inputClear.setVisibility(s.length() >0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
        searchInputView.setText(keyword);
        // Puts the cursor after the opening keyword.
        searchInputView.setSelection(keyword.length());
        // Returning true consumes the search action; any other editor action is left to default
        // handling.
        searchInputView.setOnEditorActionListener((v1, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                presenter.loadData(searchInputView.getText().toString(), SOURCE_SEARCH);
                return true;
            }
            return false;
        });
    }



    /**
     * The adapter draws from the presenter's result list. The same binder is registered for
     * SearchPatientInfo rows and handed to the presenter, so each new search updates the keyword
     * the binder holds.
     */
    private void initRecyclerList() {
        searchResultList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new MultiTypeAdapter(presenter.getDataSource());
        ExactSearchPatientBinder binder = new ExactSearchPatientBinder().setKeyword(keyword);
        adapter.register(SearchPatientInfo.class, binder);
        presenter.setBinder(binder);
        searchResultList.setAdapter(adapter);
        searchResultList.setOnActionListener(new MedClipsRecyclerView.OnActionListener() {
            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }

            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
    }


    @Override
    public void notifyItemAdded(final int positionStart, final int itemCount) {
        adapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void notifyRemoveData(final int positionStart, final int itemCount) {
        adapter.notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public void stopLoadingMore() {
        searchResultList.finishLoadingMore();
    }

    @Override
    public void stopRefreshing() {
        searchResultList.finishRefreshing();
        // A finished refresh also closes any loading dialog that is showing.
        ProgressDialogWrapper.dismissLoading();
    }

    @Override
    public void disableLoadMore() {
        searchResultList.disableLoadingMore();
    }

    @Override
    public void enableLoadMore() {
        searchResultList.enableLoadingMore();
    }

    @Override
    public void hideKeyboard() {
        ViewUtil.closeKeyboard(this, searchInputView);
    }

    @Override
    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
        searchResultList.setVisibility(View.VISIBLE);
    }

    /**
     * The list and the empty view swap visibility, so only one of them shows at a time.
     */
    @Override
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        searchResultList.setVisibility(View.GONE);
    }


    /**
     * Adding a patient opens the patient editor only when a network connection is present;
     * otherwise a dialog about internet settings is shown. Clearing the input empties the box and
     * hides the clear icon at once.
     */
    @OnClick({R.id.add_patient, R.id.input_clear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.add_patient:
                if (!NetworkUtils.isNetworkConnected()) {
                    DialogUtil.showInternetSettingDialog(this);
                } else {
                    PatientEditPlusActivity.addPatient(this);
                }
                break;
            case R.id.input_clear:
                searchInputView.setText("");
                inputClear.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
