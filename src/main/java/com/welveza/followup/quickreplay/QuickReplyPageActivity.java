package com.welveza.followup.quickreplay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.domain.QuickReplyItem;
import com.welveza.followup.http.MedChartDefaultErrorHandler;
import com.welveza.followup.quickreplay.quickreplysearch.QuickReplySearchActivity;
import com.welveza.followup.http.MedChartHttpClientNew;
import com.welveza.followup.http.MedChartHttpResponseOperator;
import com.welveza.followup.http.MedChartHttpResponseWithoutDataOperator;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.RxUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * The doctor's quick replies. Tapping one returns its text as "QuickReplyContent" to the screen
 * that opened this page; replies can be added, edited, removed and reordered. The list shows the
 * local cache first and is then replaced by the server's list, which is cached again; the
 * search finds cached replies by title.
 */
public class QuickReplyPageActivity extends BaseActivity implements QuickReplyListAdapter.OnEditItemListener {
    public static final String EXTRA_SOURCE = "source_page";
    public static final String EXTRA_PATIENT_ID = "patientId";
    public static final String RESULT_CONTENT = "QuickReplyContent";
    private static final int REQUEST_SEARCH = 1;

    private final List<QuickReplyItem> replies = new ArrayList<>();
    private QuickReplyListAdapter adapter;
    private String patientId;
    private boolean orderChanged;

    public static void go(Activity activity, String source, int requestCode) {
        go(activity, source, null, requestCode);
    }

    public static void go(Activity activity, String source, String patientId, int requestCode) {
        Intent intent = new Intent(activity, QuickReplyPageActivity.class);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_PATIENT_ID, patientId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patientId = getIntent().getStringExtra(EXTRA_PATIENT_ID);
        setContentView(buildContent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadReplies();
    }

    private View buildContent() {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setPadding(padding, padding, padding, padding);
        TextView back = new TextView(this);
        back.setText("返回");
        back.setOnClickListener(v -> finish());
        titleBar.addView(back);
        TextView title = new TextView(this);
        title.setText("快捷回复");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView search = new TextView(this);
        search.setText("搜索");
        search.setPadding(0, 0, padding, 0);
        search.setOnClickListener(v -> QuickReplySearchActivity.goForResult(this, REQUEST_SEARCH));
        titleBar.addView(search);
        TextView add = new TextView(this);
        add.setText("添加");
        add.setOnClickListener(v -> QuickReplyEditActivity.go(this, false, new QuickReplyItem()));
        titleBar.addView(add);
        root.addView(titleBar);

        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new QuickReplyListAdapter(this, replies) {
            @Override
            public void swapped(int pos1, int pos2) {
                super.swapped(pos1, pos2);
                orderChanged = true;
            }
        };
        adapter.setOnEditItemListener(this);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private void loadReplies() {
        addSubscription(Observable.fromCallable(() -> FollowupDao.getInstance().loadAllSpeedyReply())
                .compose(RxUtils.applySchedulers())
                .subscribe(this::showReplies, Throwable::printStackTrace));
        if (NetworkUtils.noNetworkConnection()) {
            return;
        }
        addSubscription(MedChartHttpClientNew.getServiceInstance().getQuickReplyList(patientId)
                .lift(new MedChartHttpResponseOperator<>())
                .map(list -> {
                    FollowupDao.getInstance().clearSpeedyReply();
                    FollowupDao.getInstance().insertSpeedyReply(list);
                    return list;
                })
                .compose(RxUtils.applySchedulers())
                .subscribe(this::showReplies, new MedChartDefaultErrorHandler()));
    }

    private void showReplies(List<QuickReplyItem> list) {
        replies.clear();
        if (list != null) {
            replies.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(QuickReplyItem item) {
        returnContent(item.getContent());
    }

    /** A reply picked in the search goes back to the opener as if picked here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK && data != null) {
            returnContent(data.getStringExtra(RESULT_CONTENT));
        }
    }

    private void returnContent(String content) {
        Intent data = new Intent();
        data.putExtra(RESULT_CONTENT, content);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onItemClickEdit(QuickReplyItem item) {
        QuickReplyEditActivity.go(this, true, item);
    }

    @Override
    public void onItemRemove(QuickReplyItem item) {
        if (NetworkUtils.noNetworkConnection()) {
            showToast("网络连接不可用");
            return;
        }
        addSubscription(MedChartHttpClientNew.getServiceInstance().deleteQuickReplyById(item.getId())
                .lift(new MedChartHttpResponseWithoutDataOperator())
                .map(ok -> {
                    FollowupDao.getInstance().removeQuickReplyById(item.getId());
                    return ok;
                })
                .compose(RxUtils.applySchedulers())
                .subscribe(ok -> {
                    replies.remove(item);
                    adapter.notifyDataSetChanged();
                }, new MedChartDefaultErrorHandler()));
    }

    /** A new order is saved to the server when the page closes. */
    @Override
    protected void onPause() {
        super.onPause();
        if (orderChanged && isFinishing() && !NetworkUtils.noNetworkConnection()) {
            orderChanged = false;
            MedChartHttpClientNew.getServiceInstance().resetQuickReply(new ArrayList<>(replies))
                    .lift(new MedChartHttpResponseWithoutDataOperator())
                    .compose(RxUtils.applySchedulers())
                    .subscribe(ok -> {
                    }, new MedChartDefaultErrorHandler());
        }
    }
}
