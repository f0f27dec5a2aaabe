package com.obleren.xsltrtclib.tic.core;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.teduboard.TEduBoardController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The live classroom: Tencent IM sign-in, the classroom's IM group (created, joined, dismissed) and
 * its whiteboard. IM state changes (signed in elsewhere, expired sig) go to the status listeners.
 */
public class TICManager {

    public static final String MODULE_IMSDK = "IMSDK";
    /** IM: "already a group member" when joining. */
    private static final int ERR_ALREADY_GROUP_MEMBER = 10013;

    public interface TICCallback {
        void onSuccess(Object data);

        void onError(String module, int code, String desc);
    }

    public interface TICIMStatusListener {
        void onTICForceOffline();

        void onTICUserSigExpired();
    }

    private static final TICManager INSTANCE = new TICManager();

    private final List<TICIMStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private Context appContext;
    private int sdkAppId;
    private String userId;
    private String userSig;
    private int classId;
    private TEduBoardController boardController;
    private TEduBoardController.TEduBoardCallback boardCallback;

    public static TICManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int sdkAppId) {
        this.appContext = context.getApplicationContext();
        this.sdkAppId = sdkAppId;
        V2TIMManager.getInstance().initSDK(appContext, sdkAppId, new V2TIMSDKConfig(), new V2TIMSDKListener() {
            @Override
            public void onKickedOffline() {
                for (TICIMStatusListener listener : statusListeners) {
                    listener.onTICForceOffline();
                }
            }

            @Override
            public void onUserSigExpired() {
                for (TICIMStatusListener listener : statusListeners) {
                    listener.onTICUserSigExpired();
                }
            }
        });
        if (boardController == null) {
            boardController = new TEduBoardController(appContext);
        }
    }

    public int getSdkAppId() {
        return sdkAppId;
    }

    public void addIMStatusListener(TICIMStatusListener listener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removeIMStatusListener(TICIMStatusListener listener) {
        statusListeners.remove(listener);
    }

    public TEduBoardController getBoardController() {
        return boardController;
    }

    public void login(String userId, String userSig, TICCallback callback) {
        this.userId = userId;
        this.userSig = userSig;
        V2TIMManager.getInstance().login(userId, userSig, imCallback(callback));
    }

    public void logout(TICCallback callback) {
        V2TIMManager.getInstance().logout(imCallback(callback));
    }

    /**
     * Creates the classroom's IM group, a live (AVChatRoom) group whose id is classId.
     */
    public void createClassroom(int classId, int scene, TICCallback callback) {
        V2TIMManager.getInstance().createGroup(V2TIMManager.GROUP_TYPE_AVCHATROOM, String.valueOf(classId),
                String.valueOf(classId), new V2TIMValueCallback<String>() {
                    @Override
                    public void onSuccess(String groupId) {
                        callback.onSuccess(groupId);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.onError(MODULE_IMSDK, code, desc);
                    }
                });
    }

    /**
     * Joins the classroom's IM group (being a member already counts as joined), then starts its
     * whiteboard with the option's callback and parameters.
     */
    public void joinClassroom(TICClassroomOption option, TICCallback callback) {
        this.classId = option.classId;
        V2TIMManager.getInstance().joinGroup(String.valueOf(option.classId), "", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                startBoard(option);
                callback.onSuccess(option.classId);
            }

            @Override
            public void onError(int code, String desc) {
                if (code == ERR_ALREADY_GROUP_MEMBER) {
                    onSuccess();
                } else {
                    callback.onError(MODULE_IMSDK, code, desc);
                }
            }
        });
    }

    private void startBoard(TICClassroomOption option) {
        if (boardController == null) {
            return;
        }
        boardCallback = option.boardCallback;
        if (boardCallback != null) {
            boardController.addCallback(boardCallback);
        }
        TEduBoardController.TEduBoardAuthParam authParam =
                new TEduBoardController.TEduBoardAuthParam(sdkAppId, userId, userSig);
        boardController.init(authParam, option.classId, option.boardInitPara);
    }

    /**
     * Leaves the classroom: the whiteboard stops (its drawings cleared when clearBoard) and the
     * teacher's IM group is dismissed.
     */
    public void quitClassroom(boolean clearBoard, TICCallback callback) {
        if (boardController != null) {
            if (clearBoard) {
                boardController.reset();
            }
            if (boardCallback != null) {
                boardController.removeCallback(boardCallback);
                boardCallback = null;
            }
            boardController.uninit();
        }
        V2TIMManager.getInstance().dismissGroup(String.valueOf(classId), imCallback(callback));
    }

    private static V2TIMCallback imCallback(TICCallback callback) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(MODULE_IMSDK, code, desc);
                }
            }
        };
    }
}
