package com.welveza.mqtt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.drarorel.usercenter.utils.UserInfoSharedPreference;
import com.obleren.base.utils.PackageUtil;
import com.obleren.mqtt.manager.XSLMQTTUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeawaterConnectionServiceTest {

    @Test
    public void signedInServiceRunsInTheForegroundAndSubscribesTheUserTopics() {
        UserInfoSharedPreference.saveSession(RuntimeEnvironment.getApplication(), 36, "token-36", "13800000036", "pw");
        SeawaterConnectionService.init();
        SeawaterConnectionService service = Robolectric.buildService(SeawaterConnectionService.class).create().get();

        assertNotNull(shadowOf(service).getLastForegroundNotification());
        String app = PackageUtil.getAppName(service);
        assertTrue(XSLMQTTUtils.isSubscribeTopic("/message/" + app + "/default/36/android"));
        assertTrue(XSLMQTTUtils.isSubscribeTopic("/message/common/topic/36"));
    }
}
