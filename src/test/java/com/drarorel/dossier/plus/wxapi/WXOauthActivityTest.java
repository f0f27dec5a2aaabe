package com.drarorel.dossier.plus.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.drarorel.dossier.plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat: the SDK's callback screen (WeChat calls the app back there) and binding WeChat for a
 * withdrawal, which needs the WeChat app; this machine has none.
 */
@RunWith(RobolectricTestRunner.class)
public class WXOauthActivityTest {

    @Test
    public void callbackClosesAndBindingAsksForTheWeChatApp() {
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());

        WXOauthActivity bind = Robolectric.buildActivity(WXOauthActivity.class).setup().get();
        bind.findViewById(R.id.wxOauth_confirm).performClick();
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bind).getNextStartedActivity());
    }
}
