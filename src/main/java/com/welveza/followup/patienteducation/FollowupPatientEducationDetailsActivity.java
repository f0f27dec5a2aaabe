package com.welveza.followup.patienteducation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.http.MedChartDefaultErrorHandler;
import com.welveza.followup.http.MedChartHttpClientNew;
import com.welveza.followup.http.MedChartHttpResponseWithoutDataOperator;
import com.welveza.followup.model.FollowupResource;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.RxUtils;

import java.util.Collections;

/**
 * An article of the patient-education store. The doctor reads it and can add it to their own
 * education list; the store list then marks the row at the position handed back.
 */
public class FollowupPatientEducationDetailsActivity extends BaseActivity {
    public static final int REQUEST_CODE = 100;
    private static final String EXTRA_RESOURCE = "FOLLOWUP_RESOURCE";
    private static final String EXTRA_POSITION = "FOLLOWUP_RESOURCE_LIST_POSITION";

    private FollowupResource resource;
    private int position;

    public static void go(Activity activity, FollowupResource resource, int position) {
        Intent intent = new Intent(activity, FollowupPatientEducationDetailsActivity.class);
        intent.putExtra(EXTRA_RESOURCE, resource);
        intent.putExtra(EXTRA_POSITION, position);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resource = getIntent().getParcelableExtra(EXTRA_RESOURCE);
        position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        if (resource == null) {
            finish();
            return;
        }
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
        title.setText(resource.getResourceName());
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(titleBar);

        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(resource.getLink());
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button add = new Button(this);
        add.setText("添加到我的患者教育");
        add.setVisibility(resource.getStatus() == FollowupResource.STATUS_SELECTED ? View.GONE : View.VISIBLE);
        add.setOnClickListener(v -> addToMyList(add));
        root.addView(add);
        setContentView(root);
    }

    /** Adds the article on the server, caches it as selected and tells the store list. */
    private void addToMyList(Button add) {
        if (NetworkUtils.noNetworkConnection()) {
            showToast("网络连接不可用");
            return;
        }
        add.setEnabled(false);
        addSubscription(MedChartHttpClientNew.getServiceInstance().applyResource(resource.getId())
                .lift(new MedChartHttpResponseWithoutDataOperator())
                .map(ok -> {
                    resource.setStatus(FollowupResource.STATUS_SELECTED);
                    FollowupDao.getInstance().insertFollowupResource(Collections.singletonList(resource));
                    return ok;
                })
                .compose(RxUtils.applySchedulers())
                .subscribe(ok -> {
                    add.setVisibility(View.GONE);
                    Intent data = new Intent();
                    data.putExtra(EXTRA_POSITION, position);
                    setResult(RESULT_OK, data);
                    showToast("添加成功");
                }, throwable -> {
                    add.setEnabled(true);
                    new MedChartDefaultErrorHandler().call(throwable);
                }));
    }
}
