package com.drarorel.dossier.plus.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drarorel.dossier.followup.WithdrawActivity;
import com.drarorel.dossier.followup.domain.WeixinBindResult;
import com.drarorel.dossier.plus.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.views.TopBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat: the SDK's callback screen (WeChat calls the app back there) and binding WeChat for a
 * withdrawal, which needs the WeChat app; this machine has none. The withdrawal screen that a
 * binding opens: the billing stand-in holds no earnings.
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

    @Test
    public void withdrawShowsAZeroBalanceAndIsRefusedWithoutAnOrder() throws Exception {
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app's start-up does
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800003031", "secret31");
            WithdrawActivity withdraw = Seeds.opened(WithdrawActivity.class, host -> WithdrawActivity.go(host, new WeixinBindResult()));
            // the top bar, balance, amount, code and order status, in this order
            ViewGroup root = (ViewGroup) ((ViewGroup) withdraw.findViewById(android.R.id.content)).getChildAt(0);
            LocalApp.idleUntil(() -> "账户余额：0.00".contentEquals(((TextView) root.getChildAt(1)).getText()));
            ((EditText) root.getChildAt(2)).setText("10");
            ((EditText) root.getChildAt(3)).setText("123456");
            ((TopBarView) root.getChildAt(0)).getSaveView().performClick();
            LocalApp.idleUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("", ((TextView) root.getChildAt(4)).getText().toString());
        }
    }
}
