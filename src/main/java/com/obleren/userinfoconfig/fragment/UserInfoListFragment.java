package com.obleren.userinfoconfig.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obleren.userinfoconfig.HistoryLibUtil;
import com.obleren.userinfoconfig.model.UserInfoResultViewModel;
import com.obleren.userinfoconfig.views.UserInfoViewListener;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * A list of the user's items of one type (published, collected or viewed): title and view count;
 * a click goes to the listener.
 */
public abstract class UserInfoListFragment extends Fragment {

    private static final int PAGE_SIZE = 100;

    private final UserInfoViewListener listener;
    protected final List<UserInfoResultViewModel> items = new ArrayList<>();
    protected final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new ItemAdapter();
    private Subscription subscription;

    protected UserInfoListFragment(UserInfoViewListener listener) {
        this.listener = listener;
    }

    protected abstract String getType();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subscription = HistoryLibUtil.getInstance().loadList(getType(), 1, PAGE_SIZE).subscribe(list -> {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            adapter.notifyDataSetChanged();
        }, Throwable::printStackTrace);
    }

    @Override
    public void onDestroyView() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * Shows the view count the detail page reported for the item at position.
     */
    protected void updateViewCount(int position, int viewCount) {
        if (position < 0 || position >= items.size() || viewCount < 0) {
            return;
        }
        UserInfoResultViewModel model = items.get(position);
        if (model.getStatistics() == null) {
            model.setStatistics(new UserInfoResultViewModel.Statistics());
        }
        model.getStatistics().setViewCount(viewCount);
        adapter.notifyItemChanged(position);
    }

    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView title = new TextView(parent.getContext());
            title.setTextColor(Color.BLACK);
            title.setTextSize(16);
            TextView count = new TextView(parent.getContext());
            count.setTextColor(Color.GRAY);
            count.setTextSize(12);
            row.addView(title);
            row.addView(count);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            UserInfoResultViewModel model = items.get(position);
            LinearLayout row = (LinearLayout) holder.itemView;
            ((TextView) row.getChildAt(0)).setText(model.getTitle());
            int viewCount = model.getStatistics() == null ? 0 : model.getStatistics().getViewCount();
            ((TextView) row.getChildAt(1)).setText(viewCount + "次浏览");
            row.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.userInfoItemClick(v.getContext(), items.get(pos), pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
