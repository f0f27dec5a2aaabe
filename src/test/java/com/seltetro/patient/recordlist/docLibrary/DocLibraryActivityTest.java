package com.seltetro.patient.recordlist.docLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.seltetro.cooperation.SchemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The project document library as xsl-medclips://patient/documentLib opens it. */
@RunWith(RobolectricTestRunner.class)
public class DocLibraryActivityTest {

    private static final Uri LINK = Uri.parse("xsl-medclips://patient/documentLib?projectId=p-doc&patientId=21");

    @Test
    public void linkOpensTheProjectLibraryWithoutGeneratorsWhenTheProjectHasNoTemplates() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800007061", "secret61");
            SchemeUtils.init();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VIDEO");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            SchemeUtils.dispatch(host, LINK);
            shadowOf(Looper.getMainLooper()).idle();
            Intent open = shadowOf(host).getNextStartedActivity();
            assertEquals(DocLibraryActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("p-doc", open.getStringExtra("KEY_PROJECT_ID"));
            assertEquals("21", open.getStringExtra("KEY_PATIENT_ID"));

            Activity library = Robolectric.buildActivity(DocLibraryActivity.class, open).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the template lists come back empty
            assertEquals(View.GONE, library.findViewById(R.id.img_doc_add).getVisibility());
        }
    }

    @Test
    public void withoutStoragePermissionTheLinkAsksForItFirst() {
        SchemeUtils.init();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SchemeUtils.dispatch(host, LINK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(host).getNextStartedActivity().getAction());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
