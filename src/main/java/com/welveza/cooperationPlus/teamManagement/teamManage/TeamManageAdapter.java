/*
 * Adapts a FolderDataSource of users into a list with one pinned header showing the member count,
 * followed by one row per member. The constructor sets the data source to show the P header and
 * hide the T header. setTeamUser replaces the member list, and setCount rebinds just the header.
 * Member rows differ by viewer: a team creator gets an authority-management click on each
 * non-creator row, while other members get a plain row.
 */
package com.welveza.cooperationPlus.teamManagement.teamManage;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.patient.recordlist.folderPatient.FolderDataSource;
import com.welveza.cooperationPlus.model.Team;
import com.welveza.cooperationPlus.model.User;
import com.welveza.cooperationPlus.teamManagement.viewholder.UserViewHolder;
import com.welveza.views.PinnedHeaderAdapter;
import com.welveza.views.PinnedHeaderViewHolder;

import java.util.List;

import rx.Subscription;

public class TeamManageAdapter extends PinnedHeaderAdapter {

    private int[] themeColors;


    private int count;

    private final static int HEADER = 1;
    private final static int ITEM_USER = 2;
    private boolean isCreator;

    private onClickLister listen;

    /**
     * Replaced by the constructor argument; the caller keeps a reference to the same data source.
     */
    private FolderDataSource<Team, User, String, String> dataSource = new FolderDataSource<>();

    private String status;

    public TeamManageAdapter(FolderDataSource<Team, User, String, String> dataSource, int[] themeColors, boolean isCreator, onClickLister listen) {
        this.dataSource = dataSource;
        this.themeColors = themeColors;
        this.listen = listen;
        this.status = status;
        this.isCreator = isCreator;
        dataSource.setShowPHeader(true);
        dataSource.setShowTHeader(false);
    }

    public void setCount(int count) {
        this.count = count;
        // Only the header row is rebound to show the new count.
        notifyItemChanged(dataSource.getPHeadPosition());
    }

    public void setTeamUser(List<User> list) {
        dataSource.setPList(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case HEADER:
                viewHolder = PinnedHeaderViewHolder.getPinnedHeaderViewHolder(parent);
                break;
            case ITEM_USER:
                viewHolder = UserViewHolder.getUserViewHolder(parent);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The header is matched by the data source's P-header position, while the row index
        // subtracts the T item count and the header: if getTItemCount() returns 0, position 3 maps
        // to user 2.
        if (position == dataSource.getPHeadPosition()) {
            onBindUserHeaderViewHolder((PinnedHeaderViewHolder) holder);
        } else if (getItemViewType(position) == ITEM_USER) {
            onUserBindViewHolder((UserViewHolder) holder, dataSource.getPList().get(position - dataSource.getTItemCount() - 1));
        }
    }

    public void onUserBindViewHolder(UserViewHolder holder, User user) {
        if (isCreator) {
            holder.setUserManager(user);
            // The creator's own row gets no click, so its authority cannot be opened from the
            // list.
            if (!user.isIsCreator()) {
                BaseActivity.preventRepeatedClick(holder.getRightText(), v -> {
                    listen.authManageClick(user);
                });
            }
        } else {
            holder.setUser(user);
        }
    }

    private void onBindUserHeaderViewHolder(PinnedHeaderViewHolder holder) {
        holder.setThemeColor(themeColors);
        holder.setCount(count);
        // The header shows only the title and count; the right icon and right text are hidden.
        holder.getRight_icon().setVisibility(View.GONE);
        holder.setTitle("团队成员");
        holder.getRight_text().setVisibility(View.GONE);

        BaseActivity.preventRepeatedClick(holder.getRight_text(), v -> {
            // The network check runs at click time, so addUser is reached only while connected.
            if (!NetworkUtils.isNetworkConnected()) {
                ToastWrapper.warn(R.string.common_check_network_failed);
            } else {
                listen.addUser();
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSource.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 and the position equal to the T item count both count as headers; every other
        // position is a user row.
        if (position == 0 || position - dataSource.getTItemCount() == 0) {
            return HEADER;
        } else {
            return ITEM_USER;
        }
    }

    @Override
    public boolean isPinnedPosition(int position) {
        return getItemViewType(position) == HEADER;
    }

    @Override
    public void onBindPinnedViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindPinnedViewHolder(holder, position);
        // A holder that is not a PinnedHeaderViewHolder fails the cast and is left as bound by the
        // superclass.
        try {
            ((PinnedHeaderViewHolder) holder).setPinned();
        } catch (Exception ignore) {
        }
    }

    public interface onClickLister {
        void itemOnClick(User user);

        void itemOnClick(Team team);

        void authManageClick(User user);

        void teamMoreOnClick(Team team);

        void addUser();
        void addSubscription(Subscription subscription);
    }
}
