package com.welveza.followup.quickreplay;

import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.QuickReplyItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuickReplyEditActivityTest {

    @Test
    public void newQuickReplyIsSavedAndBlankContentIsRefused() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000044", "secret44");
            QuickReplyEditActivity edit = Seeds.opened(QuickReplyEditActivity.class,
                    host -> QuickReplyEditActivity.go(host, false, new QuickReplyItem()));
            TopBarView bar = edit.findViewById(R.id.speedy_reply_edit_top_bar);

            bar.getSaveView().performClick();
            assertFalse(edit.isFinishing());

            ((EditText) edit.findViewById(R.id.speedy_reply_edit_title)).setText("Fasting");
            com.obleren.xDesign.customview.floatinglabeledittext.FloatingLabelEditText content = edit.findViewById(R.id.speedy_reply_edit_content);
            content.setText("Please come fasting tomorrow morning.");
            ShadowDialog.reset();
            bar.getSaveView().performClick();
            LocalApp.idleUntil(edit::isFinishing);
        }
    }
}
