package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.views.TopBarView;
import com.welveza.followup.domain.ChatItem;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.welveza.medchart.patientnote.EditNoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.pelvano.gopro.activity.StateDescActivity;

/** A follow-up form opened from a chat item is saved into the patient's record as a form note, then edited. */
@RunWith(RobolectricTestRunner.class)
public class FormWebViewActivityTest {

    @Test
    public void formIsSavedIntoTheRecordAndOpensTheNote() throws Exception {
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800004006", "secret06");
            MedicalRecord r = Seeds.record("fu-form-1", null);
            ChatItem item = new ChatItem();
            item.setText("Sleep scale");
            item.setLink("http://127.0.0.1:18126/form/fill?formId=F9");
            item.setType(1);

            Activity chat = Robolectric.buildActivity(StateDescActivity.class).setup().get();
            FormWebViewActivity.go(item, r, chat, false);
            Intent open = shadowOf(chat).getNextStartedActivity();
            assertEquals(FormWebViewActivity.class.getName(), open.getComponent().getClassName());
            FormWebViewActivity form = Robolectric.buildActivity(FormWebViewActivity.class, open).setup().get();

            ((TopBarView) form.findViewById(R.id.topbar)).getRightImageView().performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            menu.getContentView().findViewById(R.id.save_to_medical_record).performClick();
            LocalApp.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
            shadowOf(Looper.getMainLooper()).idle();

            Intent note = shadowOf(form).getNextStartedActivity();
            assertEquals(EditNoteActivity.class.getName(), note.getComponent().getClassName());
            List<MedicalRecord_Affix> forms = MedicalRecord_AffixDao.getInstance()
                    .findAttachmentsByType(note.getStringExtra("event_uid"), "fu-form-1", "form");
            assertEquals(1, forms.size());
            assertEquals("Sleep scale", forms.get(0).getFiletitle());
            assertEquals(open.getStringExtra(FormWebViewActivity.KEY_URL), forms.get(0).getFilepath());
        }
    }
}
