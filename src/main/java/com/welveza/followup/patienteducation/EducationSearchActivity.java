/*
 * Lets the user search patient education resources by keyword and open one for preview. Each edit
 * of the search box, and each press of the keyboard's search key, calls refreshData. refreshData
 * runs the FollowupDao search in an Observable composed with RxUtils.applySchedulers. When the
 * result arrives it is dropped if the box text has changed since; otherwise it fills the list and
 * the empty-state tip. Tapping a row forwards the patient, operation type and select-all flag from
 * the launching intent to the preview screen. A RESULT_OK result for REQUEST_CODE reruns the
 * current search.
 */
package com.welveza.followup.patienteducation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.form.FollowupResourceListAdapter;
import com.welveza.followup.form.FollowupResourcePreviewActivity;
import com.welveza.followup.model.FollowupResource;
import com.welveza.followup.utils.EmptyErrorHandler;
import com.welveza.followup.utils.RxUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class EducationSearchActivity extends BaseActivity {
    /**
     * Request code checked in onActivityResult; a RESULT_OK result under this code reruns the
     * search.
     */
    public static final int REQUEST_CODE = 1;

    EditText searchTopBarEditText;
    TextView searchTopBarCancel;
    ListView educationList;
    TextView searchPatientDefaultTips;
    LinearLayout searchEducationEmpty;
    ImageView searchTopBarClearContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_activity_education_search);
        // ButterKnife.bind only wires the cancel click to onClick; the fields are assigned by
        // findViewById in initView, which must therefore run after setContentView.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        searchTopBarEditText = (EditText) findViewById(R.id.search_top_bar_editText);
        searchTopBarCancel = (TextView) findViewById(R.id.search_top_bar_cancel);
        educationList = (ListView) findViewById(R.id.education_list);
        searchPatientDefaultTips = (TextView) findViewById(R.id.search_patient_default_tips);
        searchEducationEmpty = (LinearLayout) findViewById(R.id.search_education_empty);
        searchTopBarClearContent = (ImageView) findViewById(R.id.search_top_bar_clear_content);
        searchTopBarEditText.setHint(getString(R.string.search_my_education));
        // Input is capped at 50 characters, which bounds the keyword passed to the DAO search.
        searchTopBarEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        // The keyboard's search action reruns the query and consumes the event; other actions
        // return false so default handling continues.
        searchTopBarEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                refreshData();
                return true;
            }
            return false;
        });
        searchTopBarEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit triggers a new query, including the clear button emptying the box, so
                // fast typing issues one query per change; refreshData discards the stale
                // responses.
                searchTopBarClearContent.setVisibility(StringUtils.isNotBlank(s.toString()) ? View
                        .VISIBLE : View.GONE);
                refreshData();
            }
        });
        educationList.setOnItemClickListener((parent, view, position, id) -> {
            // The patient, operation type and select-all flag are read from the intent that
            // started this screen, on each tap.
            FollowupPatient patient = getIntent().getParcelableExtra("patient");
            FollowupResourcePreviewActivity.OperationType operationType =
                    (FollowupResourcePreviewActivity.OperationType) getIntent()
                    .getSerializableExtra("OperationType");
            // Select-all is forced to false when the operation is Send; otherwise the launcher's
            // isSelectAll extra is used, defaulting to true when absent. For example, Send with
            // isSelectAll=true gives false.
            boolean isSelectAll = operationType != FollowupResourcePreviewActivity.OperationType
                    .Send && getIntent().getBooleanExtra("isSelectAll", true);
            // The resource is taken from the current adapter, so the position matches the list
            // that refreshData set last.
            FollowupResourcePreviewActivity.go(view.getContext(), (FollowupResource) educationList
                    .getAdapter()
                    .getItem
                            (position), operationType, patient, isSelectAll, "native-patient-education");
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });

        searchTopBarClearContent.setOnClickListener((view) -> {
            // Setting empty text fires afterTextChanged, which also hides the button and resets
            // the list to empty.
            searchTopBarEditText.setText("");
            hideClearButton();
            ViewUtil.showKeyboard(this);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }


    private void refreshData() {
        final String searchValue = getSearchText();
        // An empty or whitespace-only query skips the DAO: the empty-state view is hidden and the
        // list gets an empty adapter.
        if (TextUtils.isEmpty(searchValue)) {
            searchEducationEmpty.setVisibility(View.GONE);
            educationList.setAdapter(new FollowupResourceListAdapter(new ArrayList<>(), searchValue));
            return;
        }
        Subscription subscription = Observable.create(new Observable.OnSubscribe<List<FollowupResource>>() {
            @Override
            public void call(Subscriber<? super List<FollowupResource>> subscriber) {
                // The DAO is not called if the subscriber has already unsubscribed by the time the
                // work starts.
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                subscriber.onNext(FollowupDao.getInstance().searchPatientEducation(searchValue));
                subscriber.onCompleted();
            }
        }).compose(RxUtils.<List<FollowupResource>>applySchedulers()).subscribe(followupResources -> {
            // Results for an older keyword are discarded. For example, if the user types 'a' then
            // 'ab', a response for 'a' that arrives after 'ab' was typed is ignored.
            if (!searchValue.equals(getSearchText())) {
                return;
            }
            // The empty layout and its tip are shown only for zero rows; the tip embeds the
            // current keyword and colors the characters from index 5 over the keyword's length.
            searchEducationEmpty.setVisibility(followupResources.isEmpty() ? View.VISIBLE : View.GONE);
            if (followupResources.isEmpty()) {
                SpannableString spannableString = new SpannableString(getString(R.string
                        .no_search_education_result, getSearchText()));
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color
                        .search_keyword)), 5, 5 + getSearchText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchPatientDefaultTips.setText(spannableString);
            }

            // The adapter also receives the keyword, and the list is replaced even when the result
            // is empty.
            educationList.setAdapter(new FollowupResourceListAdapter(followupResources, searchValue));
        }, EmptyErrorHandler.getEmptyErrorHandler());
        addSubscription(subscription);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result reruns the search; other result codes and unknown request codes
        // are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    refreshData();
                    break;
                default:
                    break;
            }
        }
    }

    private String getSearchText() {
        // Trimmed, so leading or trailing spaces neither change the query nor count as input.
        return searchTopBarEditText.getText().toString().trim();
    }

    @OnClick({R.id.search_top_bar_cancel})
    void onClick(View view) {
        if (view.getId() == R.id.search_top_bar_cancel) {
            finish();
        }
    }

    private void showClearButton() {
        searchTopBarClearContent.setVisibility(View.VISIBLE);
    }

    private void hideClearButton() {
        searchTopBarClearContent.setVisibility(View.GONE);
    }
}
