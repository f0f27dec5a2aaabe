package com.obleren.userinfoconfig.fragment;

import com.obleren.userinfoconfig.HistoryLibUtil;
import com.obleren.userinfoconfig.views.UserInfoViewListener;

/**
 * The items the user collected. An item the detail page un-collected leaves the list.
 */
public class UserCollectFragment extends UserInfoListFragment {

    public static final String ACTION_UNCOLLECT = "uncollect";

    public UserCollectFragment(UserInfoViewListener listener) {
        super(listener);
    }

    @Override
    protected String getType() {
        return HistoryLibUtil.TYPE_COLLECT;
    }

    /**
     * groupId names the item the detail page was opened for; a result for another item is ignored.
     */
    public void refreshItemData(String action, String groupId, int position, int viewCount) {
        if (position < 0 || position >= items.size()
                || (groupId != null && !groupId.isEmpty() && !groupId.equals(items.get(position).getId()))) {
            return;
        }
        if (ACTION_UNCOLLECT.equals(action)) {
            items.remove(position);
            adapter.notifyItemRemoved(position);
            return;
        }
        updateViewCount(position, viewCount);
    }
}
