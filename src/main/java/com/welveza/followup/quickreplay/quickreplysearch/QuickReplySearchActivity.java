package com.welveza.followup.quickreplay.quickreplysearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.domain.QuickReplyItem;
import com.welveza.followup.quickreplay.QuickReplyPageActivity;
import com.welveza.followup.utils.RxUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Finds cached quick replies by title. Picking one returns its text, under
 * QuickReplyPageActivity.RESULT_CONTENT, to the quick reply page.
 */
public class QuickReplySearchActivity extends BaseActivity {
    TextView searchCancel;
    EditText searchEditText;
    ImageView deleteSearchContent;
    ListView quickReplyListView;
    LinearLayout searchQuickReplyDefault;

    private final List<QuickReplyItem> results = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void goForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, QuickReplySearchActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_activity_quick_reply_search);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        quickReplyListView.setAdapter(adapter);
        quickReplyListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            data.putExtra(QuickReplyPageActivity.RESULT_CONTENT, results.get(position).getContent());
            setResult(RESULT_OK, data);
            finish();
        });
        searchCancel.setOnClickListener(v -> finish());
        deleteSearchContent.setOnClickListener(v -> searchEditText.setText(""));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        search("");
    }

    private void search(String text) {
        deleteSearchContent.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        if (TextUtils.isEmpty(text)) {
            showResults(new ArrayList<>(), true);
            return;
        }
        addSubscription(Observable.fromCallable(() -> FollowupDao.getInstance().searchSpeedyReplyByTitle(text))
                .compose(RxUtils.applySchedulers())
                .subscribe(list -> showResults(list, false), Throwable::printStackTrace));
    }

    /** The hint shows while there is no search text. */
    private void showResults(List<QuickReplyItem> list, boolean showDefault) {
        results.clear();
        results.addAll(list);
        titles.clear();
        for (QuickReplyItem item : list) {
            titles.add(TextUtils.isEmpty(item.getTitle()) ? item.getContent() : item.getTitle());
        }
        adapter.notifyDataSetChanged();
        searchQuickReplyDefault.setVisibility(showDefault ? View.VISIBLE : View.GONE);
        quickReplyListView.setVisibility(showDefault ? View.GONE : View.VISIBLE);
    }
}
