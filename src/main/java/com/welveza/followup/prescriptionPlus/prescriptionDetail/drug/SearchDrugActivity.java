/*
 * Screen for searching drugs and picking one to add. Callers start it for a result through
 * addDrug, optionally passing the drugs already added, and that list goes to the adapter. Typing
 * only toggles the clear button; a search runs when the keyboard's search action is pressed, and
 * scrolling to the end requests the next page. AddDrugPresenter calls back into setData and
 * addDrugs, and an OK result for request code 102 is passed straight back to the caller.
 */
package com.welveza.followup.prescriptionPlus.prescriptionDetail.drug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.prescriptionPlus.module.Drug;
import com.welveza.followup.utils.ViewUtil;
import com.welveza.views.LoadMoreRecyclerView;
import com.welveza.views.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class SearchDrugActivity extends BaseActivity {

    private ImageView titleBack;
    private RelativeLayout searchBar;
    private EditText searchInputView;
    private ImageView clearView;
    private View viewLine;
    private LoadMoreRecyclerView searchRecyclerView;
    private AddDrugAdapter mAdapter;
    /**
     * Holds the last submitted search text and starts empty for the search in onCreate. It changes
     * only on the search action, so paging keeps using the submitted text even after the box is
     * edited.
     */
    private String key = "";
    private AddDrugPresenter mPresenter;
    public static final String INTENT_ADDED_DRUG_LIST="drugList";
    public static final int REQUEST_CODE_ADD_DRUG = 101;

    public static void addDrug(final Activity activity) {
        Intent intent = new Intent(activity, SearchDrugActivity.class);
        activity.startActivityForResult(intent,REQUEST_CODE_ADD_DRUG);
    }

    public static void addDrug(final Activity activity,ArrayList<Drug> addedDrugs) {
        Intent intent = new Intent(activity, SearchDrugActivity.class);
        intent.putParcelableArrayListExtra(INTENT_ADDED_DRUG_LIST,addedDrugs);
        activity.startActivityForResult(intent,REQUEST_CODE_ADD_DRUG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_activity_search);
        // initView must run before the first start, because the presenter's callbacks call setData
        // and addDrugs, which use the recycler view and adapter that initView creates.
        initView();
        mPresenter = new AddDrugPresenter(this);
        mPresenter.start(key, 1);
    }

    private void initView() {
        titleBack = findViewById(R.id.search_title_back);
        searchBar = findViewById(R.id.team_search_title_bar);
        searchInputView = findViewById(R.id.search_input_view);
        clearView = findViewById(R.id.input_clear);
        viewLine = findViewById(R.id.view_line);
        searchRecyclerView = findViewById(R.id.teamSearch_recycler_view);
        titleBack.setOnClickListener((v) -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        searchInputView.setHint(R.string.search_drug_bar_hint);
        // Besides clearing the text, this refocuses the box and opens the keyboard when it is not
        // already shown, so typing can resume at once.
        clearView.setOnClickListener( (v) -> {
            searchInputView.setText("");
            if (!ViewUtil.isShowKeyboard(SearchDrugActivity.this, searchInputView)) {
                searchInputView.requestFocus();
                ViewUtil.showKeyboard(SearchDrugActivity.this);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        searchRecyclerView.setLayoutManager(
                new WrapContentLinearLayoutManager(
                        this,
                        LinearLayoutManager.VERTICAL,
                        false));
        // If the list extra is absent, getParcelableArrayListExtra returns null and the adapter
        // receives null. Tapping add opens AddDrugActivity for that drug; the plain item click
        // does nothing.
        mAdapter = new AddDrugAdapter(new ArrayList<>(), new AddDrugAdapter.onClickLister() {
            @Override
            public void addItemOnClick(Drug drug) {
                AddDrugActivity.addDrug(SearchDrugActivity.this, drug);
            }

            @Override
            public void itemOnClick(Drug drug) {

            }
        },getIntent().getParcelableArrayListExtra(INTENT_ADDED_DRUG_LIST));
        searchRecyclerView.setAdapter(mAdapter);
        searchInputView.setOnEditorActionListener((v, actionId, event) ->{
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                key = searchInputView.getText().toString().trim();
                mPresenter.start(key, 1);
                mAdapter.setSearchName(key);
                return true;
            }
            return false;
        });

        searchInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // pages hold 20 items each, so the next page follows from the loaded count
        searchRecyclerView.setLoadMoreListener(() -> {
            // For example, 40 loaded items give 40/20 + 1 = page 3, and 45 also give page 3
            // because integer division drops the remainder.
            int currentPage = mAdapter.getItemCount()/20 + 1;
            mPresenter.start(key, currentPage);
        });

    }

    public void setData(List<Drug> drugs) {
        // The flag is true only when a full page of 20 came back, the one case where another page
        // may exist.
        searchRecyclerView.notifyMoreFinish(drugs != null && drugs.size() >= 20);
        mAdapter.setDrugs(drugs);
    }

    public void addDrugs(List<Drug> drugs) {
        searchRecyclerView.notifyMoreFinish(drugs != null && drugs.size() >= 20);
        // A null or empty page leaves the adapter unchanged, but the recycler view is still told
        // that loading finished.
        if (drugs != null && drugs.size() > 0) {
            mAdapter.addDrugs(drugs);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request code 102 is forwarded, data included, to whoever started this
        // screen, and the search screen closes so that caller receives it directly.
        if(102 == requestCode && RESULT_OK == resultCode) {
            setResult(RESULT_OK,data);
            finish();
        }
    }
}
