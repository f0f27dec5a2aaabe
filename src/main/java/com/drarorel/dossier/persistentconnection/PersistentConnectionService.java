/*
 * Keeps a WebSocket connection to the persistent-connection host while a user is logged in and
 * online, and turns pushed messages into local actions. onCreate starts a background handler
 * thread whose watchdog reconnects a dropped client, and onStartCommand opens the first connection
 * on an RxJava io thread. onOpen authenticates by sending the session key. Each incoming frame is
 * then parsed on the computation scheduler and dispatched by onReceiveMessage. That method filters
 * by user id and then starts a sync download, flags an invalid session, forwards assistant or
 * follow-up messages, or queues an AddNewMessageJob. startConnection, stopConnection and the
 * watchdog all lock on the service instance, so a reconnect never overlaps another connect or
 * disconnect.
 */
package com.drarorel.dossier.persistentconnection;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.persistentconnection.followup.jobs.AddNewMessageJob;
import com.drarorel.dossier.sync.DownloadService;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.followup.EventBus.EventMessage;
import com.welveza.followup.FollowupMessageHelper;
import com.welveza.persistentconnection.WebSocketManager;
import com.welveza.persistentconnection.XslWebSocketClient;
import com.welveza.persistentconnection.XslWebSocketListener;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.schedulers.Schedulers;

public class PersistentConnectionService extends Service {

    public final static String TAG = PersistentConnectionService.class.getSimpleName();

    //需要同步
    public static final int NEED_SYNCHRONIZE = 1;

    //秘书发来消息
    public static final int APRICOT_SECRETARY_MESSAGE = 3;

    //反馈未读消息数
    public static final int FEEDBACK_UNREAD_MESSAGE = 4;

    //随访医生发来消息
    public static final int FOLLOWUP_MESSAGE = 5;

    //session key 失效
    public static final int ERROR_CODE_SESSION_KEY_INVALID = 401;

    /**
     * Replaced on every successful startConnection, and volatile because the listener callbacks
     * read it without taking the service lock.
     */
    private volatile XslWebSocketClient webSocketClient;

    /**
     * Created in onCreate and destroyed in onDestroy, it runs AddNewMessageJob instances so
     * follow-up messages are handled off the frame-parsing thread.
     */
    private JobManager jobManager;

    /**
     * Bound to the looper of the "pcs" thread, so the watchdog and the final teardown both run
     * there rather than on the main thread.
     */
    private Handler handler;
    private Runnable runnable;

    /**
     * Set by a message of type 401 and cleared by every other message accepted for the current
     * user, so onClose shows the toast only when the last accepted message was a 401.
     */
    private boolean sessionKeyInvalid;

    public PersistentConnectionService() {
    }

    /**
     * Does nothing when logged out or offline. Otherwise it stops any running instance first, so
     * the new start request gets a freshly created service with its own watchdog thread and job
     * manager.
     */
    public static void start() {
        if (UserSystemUtil.hasUserLogin() && NetworkUtils.isNetworkConnected()) {
            stop();
            Intent intent = new Intent(XSLApplicationLike.getInstance(), PersistentConnectionService.class);
            XSLApplicationLike.getInstance().startService(intent);
        }
    }

    /**
     * stopService ends a running instance through onDestroy, which disconnects the socket.
     */
    public static void stop() {
        Intent intent = new Intent(XSLApplicationLike.getInstance(), PersistentConnectionService.class);
        XSLApplicationLike.getInstance().stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("pcs");
        thread.start();
        handler = new Handler(thread.getLooper());
        // Checks only an existing client, so if startConnection returned early and left
        // webSocketClient null, the watchdog never connects by itself. A dropped client is
        // disconnected before a new one is made, because startConnection does not close the
        // previous client.
        runnable = () -> {
            synchronized (PersistentConnectionService.this) {
                if (webSocketClient != null) {
                    if (!webSocketClient.isConnect()) {
                        stopConnection();
                        startConnection();
                    }
                }
            }
            // Reschedules itself every 15 seconds whatever the outcome, after the first check 5
            // seconds past onCreate.
            handler.postDelayed(runnable, 15*1000);
        };
        handler.postDelayed(runnable, 5*1000);
        jobManager = new JobManager(new Configuration.Builder(XSLApplicationLike.getInstance())
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service runs only as a started service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        // startConnection may block on the service lock and on the network, so it runs on an io
        // thread instead of the main thread that calls onStartCommand.
        Observable.create(subscriber -> {
            startConnection();
            subscriber.onCompleted();
        })
            .subscribeOn(Schedulers.io())
            .subscribe();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The watchdog callback is removed first and the disconnect runs on the watchdog's own
        // thread before its looper quits, so the watchdog cannot reconnect afterwards.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler.post(() -> {
                stopConnection();
                // destroy() waits for the workers, so it must not run on the main thread.
                jobManager.destroy();
                handler.getLooper().quit();
            });
        }
    }

    /**
     * Keeps the client reference after disconnecting, so the watchdog can still see it and compare
     * its isConnect state.
     */
    private synchronized void stopConnection() {
        if (webSocketClient != null) {
            webSocketClient.disconnect();
        }
    }

    /**
     * Returns without touching the current client when logged out or offline. Otherwise it builds
     * a new manager and connects, and the returned client replaces the field.
     */
    private synchronized void startConnection() {
        if (!UserSystemUtil.hasUserLogin() || NetworkUtils.noNetworkConnection()) {
            return;
        }
        WebSocketManager socketManager = new WebSocketManager(AppUrls.PERSISTENT_CONNECTION_HOST);
        webSocketClient = socketManager.connect(new XslWebSocketListener() {

            @Override
            public void onOpen() {
                // The first frame sent is {"sessionKey": token}. Event code 56 is posted only if
                // building and sending that frame did not throw, and any exception is only logged.
                try {
                    final JSONObject object = new JSONObject();
                    object.put("sessionKey", UserSystemUtil.getUserToken());
                    webSocketClient.sendMessage(object.toString());
                    EventBus.getDefault().post(
                            new EventMessage.FollowupPersistentConnectionEventMessage(56));
                } catch (Exception e) {
                    Log.d(TAG, Log.getStackTraceString(e));
                }
            }

            @Override
            public void onMessage(String message) {
                // Frames are expected as {"type": int, "message": string}. Bad JSON or a missing
                // key is caught and printed, so that frame is dropped without reaching
                // onReceiveMessage.
                Observable.create(subscriber -> {
                    try {
                        final JSONObject json = new JSONObject(message);
                        PersistentConnectionMessage persistentConnectionMessage = new PersistentConnectionMessage();
                        persistentConnectionMessage.setMessageType(json.getInt("type"));
                        persistentConnectionMessage.setMessageContent(json.getString("message"));
                        onReceiveMessage(persistentConnectionMessage);
                        subscriber.onCompleted();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                })
                    .subscribeOn(Schedulers.computation())
                    .subscribe();
            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onClose(int code, String reason) {
                // Reads the flag set by onReceiveMessage on the computation thread, so the toast
                // reflects the last message handled before the close.
                if (sessionKeyInvalid) {
                    ToastWrapper.faile(getString(R.string.session_key_invalid));
                }
            }
        });
    }

    private void onReceiveMessage(PersistentConnectionMessage persistentConnectionMessage) {
        String messageContent = persistentConnectionMessage.getMessageContent();
        // The content is parsed as SynchronizeMessage for every type, because the user id check
        // applies to every message. For example, current user "42" matches a userId of 42 through
        // String.valueOf, while any other id drops the message.
        SynchronizeMessage synchronizeMessage = new Gson().fromJson(messageContent, SynchronizeMessage.class);
        String currentUserId = UserSystemUtil.getCurrentUserId();
        if (!currentUserId.equals(String.valueOf(synchronizeMessage.getUserId()))) {
            return;
        }
        // Reset before the switch, so only a 401 leaves the flag set.
        sessionKeyInvalid = false;
        int messageType = persistentConnectionMessage.getMessageType();
        switch (messageType) {
            case NEED_SYNCHRONIZE:
                if (Global.isSynchronizing()) {
                    return;
                }
                int version = synchronizeMessage.getVersion();
                String oldVersion = MedicalRecordDao.getInstance().findVer(synchronizeMessage.getUid());
                // If the stored version converts to 7 and the message carries 7, nothing happens,
                // while 8 starts a download. A message version of 0 always passes this check.
                if (StringUtils.convertToInt(oldVersion, 0) >= version && 0 != version) {
                    return;
                }
                // Downloads only on Wi-Fi, 3G or 4G, and any other connection type skips the sync
                // without notice.
                if (NetworkUtils.isWifi() || NetworkUtils.is3G() || NetworkUtils.is4G()) {
                    DownloadService.start();
                }
                break;
            case ERROR_CODE_SESSION_KEY_INVALID:
                sessionKeyInvalid = true;
                break;
            case APRICOT_SECRETARY_MESSAGE:
                try {
                    JSONObject jsonObject = new JSONObject(messageContent);
                    String messageType2 = jsonObject.getString("messageType");
                    // Only these two inner message types are forwarded, with the full raw content.
                    // Other inner types and parse errors end the case without action.
                    switch (messageType2) {
                        case "addAssistantMsg":
                        case "addAssistantPushMsg":
                            FollowupMessageHelper.addAssistantMessageHandle(messageContent);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case FEEDBACK_UNREAD_MESSAGE:
                // Besides posting to the main tab, it stores the feedback tip flag in preferences.
                // AddNewMessageJob does the same pair when its feedback check passes.
                EventBus.getDefault().post(new com.drarorel.dossier.model.EventBusMessage.EventMessage.MainTabEventMessage(
                        com.drarorel.dossier.model.EventBusMessage.EventMessage.MainTabEventMessage.EVENT_MAIN_TAB_FEEDBACK_ADD_MESSAGE));
                MySharedPreferences.setFeedBackMessageTip(true);
                break;
            case FOLLOWUP_MESSAGE:
                try {
                    JSONObject jsonObject = new JSONObject(messageContent);
                    String messageType2 = jsonObject.getString("messageType");
                    // removePatient passes only the patientGroupId, while updatePatient and
                    // addMessage pass the raw content. Throwable is caught so a bad payload ends
                    // here instead of escaping on the computation thread.
                    switch (messageType2) {
                        case "removePatient":
                            FollowupMessageHelper.removePatientMessageHandle(jsonObject.getString("patientGroupId"));
                            break;
                        case "addMessage":
                            // Returns at once, and the job runs later on the job manager's worker
                            // threads.
                            jobManager.addJobInBackground(new AddNewMessageJob(messageContent));
                            break;
                        case "updatePatient":
                            FollowupMessageHelper.updatePatientMessageHandle(messageContent);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Message types outside these cases match no branch and are ignored.
                break;
        }

    }
}
