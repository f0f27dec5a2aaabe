package com.obleren.userinfoconfig.fragment;

import com.obleren.userinfoconfig.HistoryLibUtil;
import com.obleren.userinfoconfig.views.UserInfoViewListener;

/**
 * The items the user published.
 */
public class UserPublishFragment extends UserInfoListFragment {

    public UserPublishFragment(UserInfoViewListener listener) {
        super(listener);
    }

    @Override
    protected String getType() {
        return HistoryLibUtil.TYPE_PUBLISH;
    }
}
