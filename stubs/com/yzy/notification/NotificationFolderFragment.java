// Stand-in for the notification module's message-centre screen (com.yzy.notification). Working: lists the
// message folders that the push server returns (name, latest notice, unread count), reports a tap and the
// unread total to the host activity (OnFragmentInteractionListener), posts a NotificationFolderEvent, and
// reloads when a notice arrives through NotificationEventBus.
package com.yzy.notification;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yzy.notification.bean.NotificationBean;
import com.yzy.notification.bean.NotificationFolderBean;
import com.yzy.notification.eventBus.NotificationEventBus;
import com.yzy.notification.eventBus.NotificationFolderEvent;
import com.yzy.notification.eventBus.NotificationRefreshEvent;
import com.yzy.notification.service.NotificationServiceUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class NotificationFolderFragment extends Fragment {

    private static final String ARG_BACKGROUND = "background";
    private static final String ARG_TEXT_COLOR = "textColor";
    private static final String ARG_SHOW_TITLE = "showTitle";
    private static final String ARG_SHOW_COUNT = "showCount";

    private final List<NotificationFolderBean> folders = new ArrayList<>();
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private OnFragmentInteractionListener listener;
    private RecyclerView.Adapter<FolderHolder> adapter;
    private TextView emptyView;
    private int textColor = Color.BLACK;

    public static NotificationFolderFragment newInstance(String backgroundColor, String textColor,
                                                         boolean showTitle, boolean showCount) {
        NotificationFolderFragment fragment = new NotificationFolderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BACKGROUND, backgroundColor);
        args.putString(ARG_TEXT_COLOR, textColor);
        args.putBoolean(ARG_SHOW_TITLE, showTitle);
        args.putBoolean(ARG_SHOW_COUNT, showCount);
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnFragmentInteractionListener {
        void notificationItemClick(View view, NotificationFolderBean bean);

        void setNotificationTabCount(int count);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        textColor = parseColor(args.getString(ARG_TEXT_COLOR), Color.BLACK);
        boolean showCount = args.getBoolean(ARG_SHOW_COUNT, true);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(parseColor(args.getString(ARG_BACKGROUND), Color.WHITE));
        if (args.getBoolean(ARG_SHOW_TITLE, true)) {
            TextView title = text(context, "消息中心", 18);
            title.setPadding(dp(16), dp(12), dp(16), dp(12));
            root.addView(title);
        }
        emptyView = text(context, "暂无消息", 14);
        emptyView.setPadding(dp(16), dp(24), dp(16), dp(24));
        root.addView(emptyView);

        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RecyclerView.Adapter<FolderHolder>() {
            @NonNull
            @Override
            public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new FolderHolder(parent.getContext());
            }

            @Override
            public void onBindViewHolder(@NonNull FolderHolder holder, int position) {
                NotificationFolderBean bean = folders.get(position);
                holder.name.setText(bean.getName());
                holder.content.setText(bean.getLastContent() == null ? "" : bean.getLastContent());
                int unread = bean.getUnreadCount();
                holder.count.setVisibility(showCount && unread > 0 ? View.VISIBLE : View.GONE);
                holder.count.setText(unread > 99 ? "99+" : String.valueOf(unread));
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.notificationItemClick(v, bean);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return folders.size();
            }
        };
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subscriptions.add(Observable.merge(NotificationEventBus.eventsOfType(NotificationRefreshEvent.class),
                        NotificationEventBus.eventsOfType(NotificationBean.class))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> load(), e -> { }));
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    @Override
    public void onDestroyView() {
        subscriptions.clear();
        super.onDestroyView();
    }

    private void load() {
        if (getContext() == null) {
            return;
        }
        subscriptions.add(NotificationServiceUtils.getNotificationFolders(getContext()).subscribe(result -> {
            folders.clear();
            folders.addAll(result);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
            }
            if (listener != null) {
                listener.setNotificationTabCount(NotificationServiceUtils.getNotificationCount(result));
            }
            NotificationEventBus.notifyNewNotification(new NotificationFolderEvent(new ArrayList<>(result)));
        }, e -> {
            if (emptyView != null) {
                emptyView.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }));
    }

    private TextView text(Context context, String value, int sp) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private static int parseColor(String color, int fallback) {
        try {
            return color == null ? fallback : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private class FolderHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView content;
        final TextView count;

        FolderHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setPadding(dp(16), dp(12), dp(16), dp(12));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            name = text(context, "", 16);
            content = text(context, "", 13);
            content.setTextColor(Color.GRAY);
            texts.addView(name);
            texts.addView(content);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            count = text(context, "", 12);
            count.setTextColor(Color.WHITE);
            count.setBackgroundColor(Color.RED);
            count.setPadding(dp(6), dp(2), dp(6), dp(2));
            row.addView(count);
        }
    }
}
