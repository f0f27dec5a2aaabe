package com.drarorel.dossier.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.dossier.util.UploadUtils;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.welveza.cloud.domain.UploadCredentials;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.channels.FileLock;
import java.util.concurrent.Callable;

import server.LocalBackend;

/**
 * Test support: the local back end on the ports of the app's own URL setting (R.raw.app), and the
 * app's own sign-in against it. Test JVMs running side by side on one machine take turns on the
 * ports through a file lock.
 */
public final class LocalApp implements AutoCloseable {

    private static final File LOCK = new File(System.getProperty("java.io.tmpdir"), "dossier-local-backend.lock");

    private final RandomAccessFile lockFile;
    private final FileLock lock;
    private final LocalBackend backend;

    private LocalApp() throws Exception {
        lockFile = new RandomAccessFile(LOCK, "rw");
        lock = lockFile.getChannel().lock();
        // as in a fresh process: the user-centre clients and the base services keep the Application
        // of the test that made them, and would read an earlier test's session
        for (String client : new String[]{"userAccountService", "creditsService"}) {
            Field f = UserCenterHttpClient.class.getDeclaredField(client);
            f.setAccessible(true);
            f.set(null, null);
        }
        for (Class<?> client : new Class<?>[]{com.welveza.baseService.HttpClient.class, com.welveza.business.network.BusinessHttpClient.class,
                com.welveza.bff.network.BFFHttpClient.class}) {
            for (Field f : client.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // the chat's message cache keeps the database of the test that first opened it
        Field messages = com.welveza.followup.dao.FollowupMessageDao.class.getDeclaredField("instance");
        messages.setAccessible(true);
        messages.set(null, null);
        // and the follow-up host's shared client keeps the Application (its session) of the test that first used it
        Field context = com.welveza.followup.utils.NetDataFromService.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(com.welveza.followup.utils.NetDataFromService.getInstance(), org.robolectric.RuntimeEnvironment.getApplication());
        backend = LocalBackend.start(MedclipsPropertyUtil.getInstance().getProperties());
    }

    /** Starts the back end; close() stops it. */
    public static LocalApp start() throws Exception {
        return new LocalApp();
    }

    /** The back end, for a test that puts in what its administrators keep (LocalBackend.seed). */
    public LocalBackend backend() {
        return backend;
    }

    /** Signs in through the app's own user system; returns the user id. */
    public long signIn(String mobile, String password) {
        return UserSystem.login(XSLApplicationLike.getInstance(), mobile, password).toBlocking().first();
    }

    /** Uploads a file through the app's own uploader (UploadUtils) to this back end, as a record's attachment is. */
    public static UploadCredentials.FileInfo upload(File file, String scene) throws Exception {
        UploadCredentials.FileInfo[] uploaded = new UploadCredentials.FileInfo[1];
        UploadUtils.uploadFile(file, scene, new UploadUtils.UploadFinish() {
            public void uploadStart() {
            }

            public void uploadSuccess(UploadCredentials.FileInfo fileInfo) {
                uploaded[0] = fileInfo;
            }

            public void uploadFailure(String error) {
                throw new AssertionError(error);
            }
        });
        idleUntil(() -> uploaded[0] != null);
        return uploaded[0];
    }

    /** Connects the signed-in app's live channel (MQTT), as it does after sign-in, once the back end's broker is up (at most 30 s). */
    public static void connectLive() throws Exception {
        com.welveza.mqtt.MqttConnectionUtils.init();
        Field client = com.obleren.mqtt.manager.XSLMQTTUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        long end = System.currentTimeMillis() + 30_000;
        while (client.get(null) == null || !((org.eclipse.paho.client.mqttv3.MqttAsyncClient) client.get(null)).isConnected()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no MQTT connection in 30 s");
            }
            com.welveza.mqtt.MqttConnectionUtils.start();
            Thread.sleep(200);
        }
        Thread.sleep(500); // the app subscribes its topics once connected (connectComplete): let that reach the broker
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it), at most 10 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Override
    public void close() throws Exception {
        backend.stop();
        lock.release();
        lockFile.close();
    }
}
