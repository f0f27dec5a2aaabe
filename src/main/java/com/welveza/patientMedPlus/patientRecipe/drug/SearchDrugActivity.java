/*
 * Shows a drug search screen: the user types a name, submits it with the keyboard's search action,
 * and the trimmed term goes to AddDrugPresenter.start and to the adapter. setData and addDrugs
 * hand result lists to the adapter. Tapping an item's add control opens AddDrugActivity for that
 * drug. When that screen returns RESULT_OK for request code 102, its result intent is passed back
 * unchanged to whoever opened this screen, and this screen closes.
 */
package com.welveza.patientMedPlus.patientRecipe.drug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.patientMedPlus.patientRecipe.model.DrugBean;
import com.welveza.utils.ViewUtil;
import com.welveza.views.LoadMoreRecyclerView;
import com.welveza.views.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class SearchDrugActivity extends BaseActivity {

    /**
     * Callers compare against this code in their own onActivityResult to pick up the drug result
     * that this screen forwards.
     */
    public static final int REQUEST_CODE_ADD_DRUG = 101;
    @BindView(R.id.search_title_back)
    ImageView titleBack;
    @BindView(R.id.team_search_title_bar)
    RelativeLayout searchBar;
    @BindView(R.id.search_input_view)
    EditText searchInputView;
    @BindView(R.id.input_clear)
    ImageView clearView;
    @BindView(R.id.view_line)
    View viewLine;
    @BindView(R.id.teamSearch_recycler_view)
    LoadMoreRecyclerView searchRecyclerView;

    private AddDrugPresenter mPresenter;
    private AddDrugAdapter mAdapter;

    /**
     * The screen starts for a result, so the caller receives whatever the add screen returns,
     * relayed by onActivityResult below.
     */
    public static void addDrug(Activity context) {
        Intent intent = new Intent(context, SearchDrugActivity.class);
        context.startActivityForResult(intent,REQUEST_CODE_ADD_DRUG);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_search);
        initView();
        // The presenter is created after initView. The listeners read mPresenter only when the
        // user submits a search, so it is set by then.
        mPresenter = new AddDrugPresenter(this);
    }

    private void initView() {
        // Going back sets no result, so the caller gets the default RESULT_CANCELED.
        titleBack.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        searchInputView.setHint(R.string.search_drug_bar_hint);

        clearView.setOnClickListener(v -> {
            // Emptying the text makes the watcher below hide the clear button, because the length
            // becomes 0.
            searchInputView.setText("");
            if (!ViewUtil.isShowKeyboard(this, searchInputView)) {
                /*唤醒软件盘*/
                searchInputView.requestFocus();
                ViewUtil.showKeyboard(SearchDrugActivity.this);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        searchRecyclerView.setLayoutManager(
            new WrapContentLinearLayoutManager(this, LinearLayout.VERTICAL, false));
        // The adapter starts with an empty list. Only the add callback does anything; a plain item
        // tap is ignored.
        mAdapter = new AddDrugAdapter(new ArrayList<>(),new AddDrugAdapter.onClickLister() {
            @Override
            public void addItemOnClick(DrugBean drugBean) {
                AddDrugActivity.addDrug(SearchDrugActivity.this, drugBean);
            }

            @Override
            public void itemOnClick(DrugBean bean) {

            }
        });
        searchRecyclerView.setAdapter(mAdapter);

        // Only the IME search action is consumed; any other action returns false and gets default
        // handling.
        searchInputView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Whitespace-only input such as "  " trims to an empty string, so no search is
                // run, but the action is still consumed.
                if (TextUtils.isEmpty(searchInputView.getText().toString().trim())) {
                    return true;
                }
                mPresenter.start(searchInputView.getText().toString().trim());
                mAdapter.setSearchName(searchInputView.getText().toString().trim());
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
                // The clear button shows whenever the raw text is non-empty, and spaces count.
                clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    /**
     * Passes a full result list to the adapter's setDrugs.
     */
    public void setData(List<DrugBean> drugBeans) {
        mAdapter.setDrugs(drugBeans);
    }


    /**
     * Passes a further list to the adapter's addDrugs, unlike setData, which goes to setDrugs.
     */
    public void addDrugs(List<DrugBean> drugBeans) {
        mAdapter.addDrugs(drugBeans);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 102 with RESULT_OK is acted on. The data intent becomes this screen's
        // own result, so the original caller sees it under REQUEST_CODE_ADD_DRUG. Cancels and
        // other codes leave this screen open.
        if (102 == requestCode&&RESULT_OK == resultCode) {
                setResult(RESULT_OK,data);
                finish();
        }
    }
}
