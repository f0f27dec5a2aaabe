package com.welveza.followup.schemeAction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.seltetro.cooperation.SchemeUtils;
import com.welveza.followup.FollowupQrCodeActivity;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.followup.patienteducation.FollowupPatientEducationListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The followup scheme host as SchemeUtils registers and dispatches it. */
@RunWith(RobolectricTestRunner.class)
public class FollowupSchemeActionTest {

    private Activity host;

    @Before
    public void setUp() {
        SchemeUtils.init();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent open(String link) {
        SchemeUtils.dispatch(host, Uri.parse(link));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void pathsOpenChatEducationLibraryAndQrCard() {
        Intent chat = open("xsl-medclips://followup/open?followupMessageKey=k5");
        assertEquals(FollowupChatPlusActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("k5", chat.getStringExtra("followupMessageKey"));

        Intent library = open("xsl-medclips://followup/openPatientEduLibrary?projectId=p3");
        assertEquals(FollowupPatientEducationListActivity.class.getName(), library.getComponent().getClassName());

        Intent qr = open("xsl-medclips://followup/groupQRCode?projectId=p3&groupId=12&groupName=Heart");
        assertEquals(FollowupQrCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(12, qr.getIntExtra(FollowupQrCodeActivity.GROUP_ID, 0));
    }
}
