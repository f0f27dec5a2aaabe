package com.drarorel.usercenter.activities;

import android.content.Context;
import android.content.Intent;

/**
 * Resets the prescription PIN code on the user centre's PIN page.
 */
public class PinCodeActivity extends UserCenterWebActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, PinCodeActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected String getPath() {
        return "/h5/pincode";
    }
}
