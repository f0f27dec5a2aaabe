package com.welveza.followup.form;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.model.Form;
import com.welveza.followup.model.FollowupResource;
import com.welveza.followup.webview.XSLWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat's "forms" menu lists the doctor's form templates; a picked one opens its send preview. */
@RunWith(RobolectricTestRunner.class)
public class SelectFormActivityTest {

    @Test
    public void doctorsFormsAreListedAndAPickedOneOpensTheSendPreview() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13700010001", "secret01"));
            app.backend().seed(me, "form", "{\"formIdentity\":\"F1\",\"formName\":\"Sleep scale\",\"formType\":1,"
                    + "\"formUrl\":\"http://127.0.0.1:18126/form/v2/form/F1/view\"}");
            app.backend().seed(me, "form", "{\"formIdentity\":\"F2\",\"formName\":\"Pain diary\",\"formType\":2,"
                    + "\"formUrl\":\"http://127.0.0.1:18126/form/v2/form/F2/view\"}");
            FollowupPatient patient = new FollowupPatient();
            patient.setId("p11");
            patient.setFollowupMessageKey("key11");
            SelectFormActivity select = Seeds.opened(SelectFormActivity.class, chat -> SelectFormActivity.go(chat, patient));

            ListView list = select.findViewById(R.id.select_form_list);
            // the two forms and the guide row below them
            LocalApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
            assertEquals("Sleep scale", ((Form) list.getAdapter().getItem(1)).getFormName());
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

            Intent send = shadowOf(select).getNextStartedActivity();
            assertEquals(FormSendWebViewActivity.class.getName(), send.getComponent().getClassName());
            assertEquals("native-form", send.getStringExtra("msgType"));
            FollowupResource resource = send.getParcelableExtra(FormSendWebViewActivity.RESOURCE);
            assertEquals("F1", resource.getFormId());
            assertEquals("http://127.0.0.1:18126/form/v2/form/F1/view", resource.getLink());
        }
    }

    @Test
    public void theGuideBelowTheFormsOpensTheGuidePage() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13700010004", "secret04"));
            app.backend().seed(me, "form", "{\"formIdentity\":\"F3\",\"formName\":\"Mood scale\",\"formType\":1,"
                    + "\"formUrl\":\"http://127.0.0.1:18126/form/v2/form/F3/view\"}");
            FollowupPatient patient = new FollowupPatient();
            patient.setId("p14");
            SelectFormActivity select = Seeds.opened(SelectFormActivity.class, chat -> SelectFormActivity.go(chat, patient));
            LocalApp.idleUntil(() -> Views.shown(select, "Mood scale") != null);

            Views.tap(select, "使用引导");
            assertEquals(XSLWebViewActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
