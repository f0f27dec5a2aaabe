package com.obleren.userinfoconfig.fragment;

import com.obleren.userinfoconfig.HistoryLibUtil;
import com.obleren.userinfoconfig.views.UserInfoViewListener;

/**
 * The items the user viewed.
 */
public class UserHistoryFragment extends UserInfoListFragment {

    public UserHistoryFragment(UserInfoViewListener listener) {
        super(listener);
    }

    @Override
    protected String getType() {
        return HistoryLibUtil.TYPE_HISTORY;
    }

    public void refreshListItemData(int viewCount, int position) {
        updateViewCount(position, viewCount);
    }
}
