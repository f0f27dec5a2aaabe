package com.drarorel.usercenter.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.drarorel.dossier.testsupport.Views;
import com.drarorel.usercenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Activation: the number is checked first, then the code; only a complete form locks the submit button. */
@RunWith(RobolectricTestRunner.class)
public class UserVerifyActivityTest {

    private static List<String> alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        Views.texts(d.getWindow().getDecorView(), texts);
        d.dismiss();
        return texts;
    }

    @Test
    public void numberThenCodeAreCheckedBeforeSubmitLocks() {
        UserVerifyActivity verify = Robolectric.buildActivity(UserVerifyActivity.class).setup().get();
        EditText mobile = verify.findViewById(R.id.user_verify_mobile);
        EditText code = verify.findViewById(R.id.user_verify_auth_code);

        mobile.setText("1380000");
        verify.findViewById(R.id.user_verify_submit).performClick();
        assertTrue(alert().contains(verify.getString(R.string.user_center_phone_length_tip)));
        assertTrue(mobile.hasFocus());

        mobile.setText("13800004005");
        verify.findViewById(R.id.user_verify_submit).performClick();
        assertTrue(alert().contains(verify.getString(R.string.user_center_check_verification_code)));
        assertTrue(code.hasFocus());
        assertTrue(verify.findViewById(R.id.user_verify_submit).isClickable());

        code.setText("123456");
        verify.findViewById(R.id.user_verify_submit).performClick();
        assertFalse(verify.findViewById(R.id.user_verify_submit).isClickable());
    }
}
