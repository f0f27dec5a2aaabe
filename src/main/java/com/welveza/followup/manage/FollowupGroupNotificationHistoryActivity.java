package com.welveza.followup.manage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotification;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationMessage;
import com.welveza.followup.utils.EmptyErrorHandler;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.RxUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.UserSystemUtil;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

import java.util.List;

import rx.Observable;
import rx.Subscription;

/**
 * Shows the saved group notifications, with a placeholder area instead of the list when there are
 * none. Rows come in three layouts chosen from each message's content.
 */
public class FollowupGroupNotificationHistoryActivity extends BaseActivity {

    private LinearLayout back;

    private RelativeLayout createGroupSending;

    private ListView groupNotificationListView;

    private LinearLayout defaultView;

    private List<FollowupGroupNotification> notifications;

    private GroupNotificationListAdapter adapter;

    public static void go(Context context) {
        Intent intent = new Intent(context, FollowupGroupNotificationHistoryActivity.class);
        context.startActivity(intent);
    }

    /**
     * initData here and refreshData in onResume both run on first start, so the list is loaded
     * twice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_followup_group_notification_history);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * Builds the adapter once the first load arrives. Later loads go through refreshData, which
     * notifies this adapter, or creates it if no load has arrived yet.
     */
    private void initData() {
        ProgressDialogWrapper.showLoading(this);
        Subscription subscription = getNotifications().subscribe(
                result -> {
                    notifications = result;
                    if (notifications.isEmpty()) {
                        defaultView.setVisibility(View.VISIBLE);
                        groupNotificationListView.setVisibility(View.GONE);
                    } else {
                        defaultView.setVisibility(View.GONE);
                        groupNotificationListView.setVisibility(View.VISIBLE);
                    }
                    // The adapter reads the notifications field directly, so the field must be set
                    // before the adapter is created or notified.
                    adapter = new GroupNotificationListAdapter();
                    groupNotificationListView.setAdapter(adapter);
                    // Opens the list scrolled to its last row. The guard skips setSelection(-1) on
                    // an empty list.
                    if (adapter.getCount() > 0) {
                        groupNotificationListView.setSelection(adapter.getCount() - 1);
                    }
                },
                (ex) -> {
                    showToast(getString(R.string.load_error));
                    ProgressDialogWrapper.dismissLoading();
                },
                () -> ProgressDialogWrapper.dismissLoading()
        );

        addSubscription(subscription);
    }

    /**
     * Notifies the adapter set by initData's result, or creates it if that result has not arrived
     * yet. A failed load shows a toast and keeps the current rows.
     */
    private void refreshData() {
        ProgressDialogWrapper.showLoading(this);
        Subscription subscription = getNotifications().subscribe(
                result -> {
                    notifications = result;
                    if (notifications.isEmpty()) {
                        defaultView.setVisibility(View.VISIBLE);
                        groupNotificationListView.setVisibility(View.GONE);
                    } else {
                        defaultView.setVisibility(View.GONE);
                        groupNotificationListView.setVisibility(View.VISIBLE);
                    }
                    if (adapter == null) {
                        adapter = new GroupNotificationListAdapter();
                        groupNotificationListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                },
                (ex) -> {
                    showToast(getString(R.string.load_error));
                    ProgressDialogWrapper.dismissLoading();
                },
                () -> ProgressDialogWrapper.dismissLoading()
        );

        addSubscription(subscription);
    }

    /**
     * Emits one list from FollowupDao and completes, on the schedulers RxUtils.applySchedulers
     * sets. The subscriber is responsible for storing the result in the notifications field.
     */
    private Observable<List<FollowupGroupNotification>> getNotifications() {
        return Observable.<List<FollowupGroupNotification>>create(subscriber -> {
            List<FollowupGroupNotification> loaded = FollowupDao.getInstance().loadGroupNotifications();
            // Nothing is delivered once the subscription has been dropped.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(loaded);
                subscriber.onCompleted();
            }
        }).compose(RxUtils.applySchedulers());
    }


    private void initListener() {
        createGroupSending.setOnClickListener(v -> {
            if (!UserSystemUtil.hasUserLogin()) {
                UserSystemUtil.showLoginDialog(this);
            } else {
                SelectGroupSendPatientActivity.go(this);
                MedChartDataAnalyzer.trackClick("群发通知页", "新建群发");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        back.setOnClickListener((View view) -> {
            this.finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // Returning true consumes the long press, so no item click follows it.
        groupNotificationListView.setOnItemLongClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            Context context = parent.getContext();
            FollowupGroupNotification notification = (FollowupGroupNotification) parent.getAdapter().getItem(position);
            showDeletePopupWindow(context, view, notification);
            return true;
        });
    }

    /**
     * Shows a one-entry popup at the pressed row; tapping the entry deletes the notification and
     * reloads the list.
     */
    private void showDeletePopupWindow(Context context, View anchorView, FollowupGroupNotification notification) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.fu_followup_group_notification_popup, null, true);
        PopupWindow deletePopupWindow = new PopupWindow(contentView,
                context.getResources().getDimensionPixelSize(R.dimen.browse_pp_w1),
                context.getResources().getDimensionPixelSize(R.dimen.popup_window_height));
        TextView contentTextView = (TextView) contentView.findViewById(R.id.group_notification_popup_content);
        deletePopupWindow.setFocusable(true);
        deletePopupWindow.setOutsideTouchable(true);
        deletePopupWindow.setAnimationStyle(R.style.popWindow_anim_style);
        // A background drawable is needed for outside touches to dismiss the popup on older
        // Android versions.
        deletePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // With RIGHT gravity the x offset is measured from the screen's right edge. A row starting
        // at x = 0 therefore gets the popup flush right, level with the row's top.
        deletePopupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, location[0], location[1]);
        deletePopupWindow.update();
        contentTextView.setOnClickListener(v -> {
            deletePopupWindow.dismiss();
            ProgressDialogWrapper.showLoading(context);
            // Deletes by UID off the main thread, then refreshData reloads the list from the DAO.
            Observable.create(subscriber -> {
                FollowupDao.getInstance().removeGroupNotification(notification.getUID());
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            }).compose(RxUtils.applySchedulers()).subscribe((o) -> {
                ProgressDialogWrapper.dismissLoading();
                refreshData();
            });
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initView() {
        initTitleBar();
        createGroupSending = (RelativeLayout) findViewById(R.id.followup_group_sending_new);
        defaultView = (LinearLayout) findViewById(R.id.group_notification_default_area);
        groupNotificationListView = (ListView) findViewById(R.id.group_notification_list);
    }

    private void initTitleBar() {
        back = (LinearLayout) findViewById(R.id.back_title_back);
        TextView title = (TextView) findViewById(R.id.back_title_title);
        title.setText(R.string.group_notification_history_title);
    }

    private class GroupNotificationListAdapter extends BaseAdapter {

        /**
         * View types must stay within 0 to getViewTypeCount() - 1, here 0 to 2, or ListView
         * recycling fails.
         */
        public static final int TEXT_ITEM = 0;
        public static final int IMAGE_ITEM = 1;
        public static final int LINK_ITEM = 2;

        public int getCount() {
            return notifications.size();
        }

        public FollowupGroupNotification getItem(int position) {
            return notifications.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Text means non-blank text with no images and no voice. Image means null or empty text
         * with at least one image. Everything else, such as voice-only content, is a link row.
         */
        public int getItemViewType(int position) {
            if (isTextItem(getItem(position).getContent())) {
                return TEXT_ITEM;
            } else if (isImageItem(getItem(position).getContent())) {
                return IMAGE_ITEM;
            }
            return LINK_ITEM;
        }

        private boolean isTextItem(FollowupGroupNotificationMessage message) {
            return StringUtils.isNotBlank(message.getContent()) && message.getImages().size() == 0 &&
                    message.getVoice().size() == 0;
        }

        public boolean isImageItem(FollowupGroupNotificationMessage message) {
            // Whitespace-only text counts as not empty here and as blank in isTextItem, so such a
            // message falls through to LINK_ITEM.
            return StringUtils.isNullOrEmpty(message.getContent()) && message.getImages().size() > 0;
        }

        /**
         * ListView only hands back a convertView of the same view type, so the tag cast in each
         * case matches the layout that init inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View groupNoticeItemView = convertView;
            switch (getItemViewType(position)) {
                case TEXT_ITEM:
                    if (groupNoticeItemView == null) {
                        groupNoticeItemView = FollowupGroupNotificationTextItemView.init(parent.getContext());
                    }
                    FollowupGroupNotificationTextItemView.TextViewHolder viewHolder = (FollowupGroupNotificationTextItemView.TextViewHolder) groupNoticeItemView.getTag();
                    FollowupGroupNotificationTextItemView.setGroupNotification(parent.getContext(), getItem(position), viewHolder);
                    break;
                case IMAGE_ITEM:
                    if (groupNoticeItemView == null) {
                        groupNoticeItemView = FollowupGroupNotificationImageItemView.init(parent.getContext());
                    }
                    FollowupGroupNotificationImageItemView.ImageViewHolder imageViewHolder = (FollowupGroupNotificationImageItemView.ImageViewHolder) groupNoticeItemView.getTag();
                    FollowupGroupNotificationImageItemView.setGroupNotification(parent.getContext(), getItem(position), imageViewHolder);
                    break;
                case LINK_ITEM:
                    if (groupNoticeItemView == null) {
                        groupNoticeItemView = FollowupGroupNotificationLinkItemView.init(parent.getContext());
                    }
                    FollowupGroupNotificationLinkItemView.LinkViewHolder linkViewHolder = (FollowupGroupNotificationLinkItemView.LinkViewHolder) groupNoticeItemView.getTag();
                    FollowupGroupNotificationLinkItemView.setGroupNotification(parent.getContext(), getItem(position), linkViewHolder);
                    break;
                default:
                    break;
            }
            return groupNoticeItemView;
        }
    }

}
