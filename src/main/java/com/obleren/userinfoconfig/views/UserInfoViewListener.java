package com.obleren.userinfoconfig.views;

import android.content.Context;

import com.obleren.userinfoconfig.model.UserInfoResultViewModel;

import java.io.Serializable;

/**
 * Opens a clicked item of the user-info lists; handed to UserInfoActivity in its intent.
 */
public interface UserInfoViewListener extends Serializable {
    void userInfoItemClick(Context context, UserInfoResultViewModel model, int position);
}
