/*
 * Search home screen. onCreate sets the layout and wires the input and title bar, then creates a
 * SearchHomePresenter with a SearchHomeDataSource and starts it. The presenter fills the hints and
 * keyword chips through the Contract.Viewer methods. Searches and quick-search clicks go to the
 * presenter, only the clear button is handled here, and onDestroy stops the presenter.
 */
package com.seltetro.patient.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.views.FlowLayout;
import com.seltetro.patient.search.models.SearchTopKeyword;
import com.seltetro.views.TitleBar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.ViewUtil;
import com.obleren.base.utils.ScreenUtil;

import java.util.List;
import java.util.Locale;

/**
 * 搜索首页Activity
 */

public class SearchActivity extends BaseActivity implements Contract.Viewer {

    @BindView(R.id.search_title_bar)
    TitleBar searchTitleBar;
    @BindView(R.id.search_input_view)
    EditText searchInputView;
    @BindView(R.id.search_by_id_result_hint)
    TextView searchByIdResultHint;
    @BindView(R.id.search_by_Status_result_hint)
    TextView searchByStatusResultHint;
    @BindView(R.id.search_by_time_result_hint)
    TextView searchByTimeResultHint;
    @BindView(R.id.search_by_tag_result_hint)
    TextView searchByTagResultHint;
    @BindView(R.id.keyword_hint)
    TextView keywordHint;
    @BindView(R.id.input_clear)
    ImageView inputClear;
    @BindView(R.id.tag_flowlayout)
    FlowLayout tagFlowLayout;

    private SearchHomePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);

        // initView runs before the presenter exists; its listeners read the presenter field only
        // when clicked, by which time it is set.
        initView();
        // 创建Presenter关联Model和View
        presenter = new SearchHomePresenter(this, this, new SearchHomeDataSource());
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    //输入框下方栏目
    @Override
    public void initTagFlowLayout(List<SearchTopKeyword> topKeywords) {
        // Each keyword appends one chip to whatever the layout already holds; nothing is removed
        // first.
        for (int position = 0; position < topKeywords.size(); position++) {
            final SearchTopKeyword searchTopKeyword = topKeywords.get(position);
            TextView textView = assembleKeyWordTextView(this, searchTopKeyword.getKeyword(),
                    searchTopKeyword.getCount());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A chip click runs an exact search for its keyword with the "关键词" label, then
                    // reports the click to the Sensors Data tracker.
                    presenter.goExactSearch(searchTopKeyword.getKeyword(), "关键词");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            tagFlowLayout.addView(textView);
        }

    }

    void initView() {
        searchTitleBar.setLeftIcon(com.obleren.R.drawable.common_back_icon);
        searchTitleBar.setRightText(getString(com.welveza.followup.R.string.search_bar_hint));
        searchTitleBar.setButtonClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // Passes the raw input text, which may be empty, with the "精确搜索" label; the
                // keyboard search key below does the same.
                presenter.goExactSearch(searchInputView.getText().toString(), "精确搜索");
            }
        });

        //软键盘搜索键
        searchInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; any other action returns false, so
                // default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    presenter.goExactSearch(searchInputView.getText().toString(), "精确搜索");
                    return true;
                }
                return false;
            }
        });

        //控制清除按钮
        searchInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible exactly while the field holds text.
                inputClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void setStatusNum(final int statusNum) {
        searchByStatusResultHint.setVisibility(View.VISIBLE);
        // The status hint becomes visible only when a count arrives, formatted with the
        // patient_num pattern in the default locale.
        searchByStatusResultHint.setText(String.format(Locale.getDefault(), getResources()
                .getString(R.string.patient_num), statusNum));
    }

    @Override
    public void setQuickSearchInfo(int patientCount, final String lastPatientTime,int recordCount) {
        // The id and time hints are made visible here; the tag hint is only filled and keeps
        // whatever visibility the layout gives it.
        searchByIdResultHint.setVisibility(View.VISIBLE);
        searchByTimeResultHint.setVisibility(View.VISIBLE);
        searchByIdResultHint.setText(String.format(Locale.getDefault(), getResources()
                .getString(R.string.patient_num), patientCount));
        searchByTimeResultHint.setText(String.format(Locale.getDefault(), getString(R.string
                .search_patient_tothisday), lastPatientTime));
        searchByTagResultHint.setText(String.format(Locale.getDefault(), getString(R.string
                .search_patient_GeneralMedicalRecords), recordCount));
    }

    @Override
    public void hideKeyboard() {
        ViewUtil.closeKeyboard(this, searchInputView);
    }

    @Override
    public void hideTopKeywords() {
        keywordHint.setVisibility(View.GONE);
        tagFlowLayout.setVisibility(View.GONE);
    }

    @Override
    public void showKeywords() {
        keywordHint.setVisibility(View.VISIBLE);
        tagFlowLayout.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.quick_search_by_id, R.id.quick_search_by_status, R.id
            .quick_search_by_time, R.id.input_clear, R.id.quick_search_by_tag})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.quick_search_by_id:
                presenter.goSearchBySerialNumber();
                break;
            case R.id.quick_search_by_status:
                presenter.goSearchByStatus();
                break;
            case R.id.quick_search_by_time:
                presenter.goSearchByTime();
                break;
            case R.id.input_clear:
                // Clearing the text also fires onTextChanged with length 0, which hides the button
                // as well.
                searchInputView.setText("");
                inputClear.setVisibility(View.GONE);
                break;
            case R.id.quick_search_by_tag:
                presenter.goSearchByTag();
                break;
        }
    }

    /**
     * Builds one keyword chip with 14sp text reading keyword, two spaces and count, e.g. "fever
     * 12". It has 8dp margins and 8dp padding on every side over a rounded background.
     */
    public TextView assembleKeyWordTextView(Context context, String text, int status_num) {
        int horizontalMargin = ScreenUtil.dip2px(context, 8);
        int verticalMargin = ScreenUtil.dip2px(context, 8);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(horizontalMargin,verticalMargin,horizontalMargin,verticalMargin);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(String.format(Locale.getDefault(),"%s  %d", text, status_num));
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(getResources().getColor(R.color.subsidiary_font));
        textView.setPadding(horizontalMargin, horizontalMargin, horizontalMargin, horizontalMargin);
        textView.setBackgroundResource(R.drawable.round_bg_f9);
        return textView;
    }
}
