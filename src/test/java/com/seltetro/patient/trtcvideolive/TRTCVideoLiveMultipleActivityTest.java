package com.seltetro.patient.trtcvideolive;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.Seeds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Joining a live from another device: the room link is shown and copied; no password, nothing copied. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class TRTCVideoLiveMultipleActivityTest {

    @Test
    public void copyPutsTheShownRoomLinkOnTheClipboard() {
        Activity activity = Seeds.opened(TRTCVideoLiveMultipleActivity.class, caller -> TRTCVideoLiveMultipleActivity.start(caller, 31));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        activity.findViewById(R.id.tv_pwd).performClick();
        assertFalse(clipboard.hasPrimaryClip());

        activity.findViewById(R.id.btn_copy).performClick();
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link.startsWith("https://"));
        assertTrue(((TextView) activity.findViewById(R.id.tv_url)).getText().toString().endsWith(link));
    }
}
