package com.drarorel.dossier.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.views.TopBarView;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.yzy.notification.NotificationFolderFragment;
import com.yzy.notification.bean.NotificationBean;
import com.yzy.notification.bean.NotificationFolderBean;
import com.yzy.notification.service.NotificationServiceUtils;

import java.util.ArrayList;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

/**
 * The message centre as a screen of its own. Without a folder it lists the message folders (the
 * notification module's folder page); a tapped folder, or the folder it is started with, lists
 * that folder's unread notices. Tapping a notice marks it read and opens its link.
 */
public class NotificationActivity extends BaseActivity implements NotificationFolderFragment.OnFragmentInteractionListener {
    private static final String EXTRA_TAG_ID = "tagId";
    private static final String EXTRA_TAG_NAME = "tagName";
    private static final int CONTAINER_ID = View.generateViewId();

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final List<NotificationBean> notices = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, NotificationActivity.class));
    }

    public static void start(Activity activity, NotificationFolderBean bean) {
        Intent intent = new Intent(activity, NotificationActivity.class);
        intent.putExtra(EXTRA_TAG_ID, bean.getTagId());
        intent.putExtra(EXTRA_TAG_NAME, bean.getName());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TopBarView topBar = new TopBarView(this);
        topBar.setTitle(getIntent().hasExtra(EXTRA_TAG_ID) ? getIntent().getStringExtra(EXTRA_TAG_NAME) : "消息中心");
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
            }
        });
        root.addView(topBar);
        LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        if (getIntent().hasExtra(EXTRA_TAG_ID)) {
            ListView list = new ListView(this);
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
            list.setAdapter(adapter);
            list.setOnItemClickListener((parent, view, position, id) -> open(notices.get(position)));
            root.addView(list, fill);
            setContentView(root);
        } else {
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER_ID);
            root.addView(container, fill);
            setContentView(root);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(CONTAINER_ID, NotificationFolderFragment.newInstance("#FFFFFF", "#000000", false, true))
                        .commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            loadNotices(getIntent().getLongExtra(EXTRA_TAG_ID, 0));
        }
    }

    private void loadNotices(long tagId) {
        subscriptions.add(NotificationServiceUtils.getUnRead(this).subscribe(result -> {
            notices.clear();
            List<String> rows = new ArrayList<>();
            for (NotificationBean notice : result) {
                if (notice.getTagId() == tagId) {
                    notices.add(notice);
                    rows.add(TextUtils.isEmpty(notice.getContent()) ? notice.getTitle()
                            : notice.getTitle() + "\n" + notice.getContent());
                }
            }
            adapter.clear();
            adapter.addAll(rows);
        }, Throwable::printStackTrace));
    }

    private void open(NotificationBean notice) {
        subscriptions.add(NotificationServiceUtils.readNotification(this, notice.getTagId(), notice.getId())
                .subscribe(done -> loadNotices(notice.getTagId()), Throwable::printStackTrace));
        if (!TextUtils.isEmpty(notice.getUrl())) {
            MedclipsWebViewActivity.start(this, notice.getUrl());
        }
    }

    @Override
    public void notificationItemClick(View view, NotificationFolderBean bean) {
        start(this, bean);
    }

    @Override
    public void setNotificationTabCount(int count) {
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }
}
