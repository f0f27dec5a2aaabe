/*
 * Shows a live room's group text chat in a list sized to the full screen width and half its
 * height, and offers a mute-all toggle. Tapping the chat label opens an input dialog whose text is
 * sent to the group whose id is the room id as a string. Messages sent from here and text messages
 * received for that group are appended to both `messageList` and the adapter, and the list then
 * scrolls to the last entry. `mRoomId` must be set before sending, receiving or muting, because
 * every group call and the receive filter build the group id from it. The receive listener is
 * registered on the shared message manager when the view is built, and it stays there until
 * `removeListener` is called.
 */
package com.obleren.xsltrtclib.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.xsltrtclib.R;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.LandscapeBottomInputDialog;
import com.obleren.xsltrtclib.module.GroupMemberUserInfo;
import com.obleren.xsltrtclib.utils.TRTCLiveTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TRTCLiveChatView extends FrameLayout {

    /**
     * Declared here but not read anywhere in this class.
     */
    private final int MESSAGE_COUNT = 1000;
    List<V2TIMMessage> messageList = new ArrayList<>();
    private V2TIMMessage markMessage;
    RecyclerView chatRecyclerView;
    private TextView chatView;
    private ImageView imgSilence;
    private Context mContext;
    TRTCLiveChatAdapter mAdapter;
    private int mRoomId;
    private V2TIMAdvancedMsgListener msgListener;
    /**
     * Replaced by the group's full attribute map each time `muteGroupMember` fetches it
     * successfully; nothing else in this class reads it.
     */
    private Map<String,String> groupAttributes = new HashMap<>();

    public TRTCLiveChatView(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the layout and wires listeners, so the other two leave every
     * view field null.
     */
    public TRTCLiveChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initListener();
    }

    public TRTCLiveChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRoomId(int roomId){
        mRoomId = roomId;
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.live_chat_view_layout, this);
        // The size is fixed from the screen at build time, for example 1080 by 2340 gives 1080 by
        // 1170, and it is not recomputed on rotation.
        setLayoutParams(new LayoutParams(ScreenUtil.getScreenWidth(mContext), ScreenUtil.getScreenHeight(mContext) / 2));
        chatRecyclerView = (RecyclerView) findViewById(R.id.recy_live_chat);
        chatView = (TextView) findViewById(R.id.tv_live_chat);
        imgSilence = (ImageView) findViewById(R.id.img_live_silence);
        mAdapter = new TRTCLiveChatAdapter();
        chatRecyclerView.setAdapter(mAdapter);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        chatRecyclerView.setEnabled(false);
        chatRecyclerView.scrollToPosition(2);
    }

    private void initListener() {
        // Returning true consumes every touch on the container, so touches landing on the chat
        // area are not passed on to whatever lies behind it.
        setOnTouchListener((v, event) -> true);
        chatView.setOnClickListener(v -> {
            LandscapeBottomInputDialog dialog = new LandscapeBottomInputDialog(getContext());
            dialog.setRange(0, 100);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCallback(content -> {
                // Null, empty and whitespace-only input are all rejected; for example "   " trims
                // to "" and only shows the toast, so nothing is sent.
                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                    XToast.makeText(mContext,"不能发送空消息哦").show();
                    return;
                }
                V2TIMMessage msg = V2TIMManager.getMessageManager().createTextMessage(content);
                // The receiver is empty and the room id goes in as the group id, so the message
                // goes to the group chat rather than to one user.
                V2TIMManager.getMessageManager().sendMessage(msg, "",
                        String.valueOf(mRoomId),
                        2, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                            @Override
                            public void onProgress(int i) {

                            }

                            @Override
                            public void onSuccess(V2TIMMessage v2TIMMessage) {
                                Log.d("TRTCLiveChatView","v2TIMMessage:" + v2TIMMessage.getElemType() + v2TIMMessage.getTextElem());
                                // The list gets the locally created `msg` while the adapter gets
                                // the SDK's returned message; the scroll target comes from
                                // `messageList`, so the two collections must grow together.
                                messageList.add(msg);
                                mAdapter.add(v2TIMMessage);
                                chatRecyclerView.scrollToPosition(messageList.size() - 1);
                            }

                            @Override
                            public void onError(int i, String s) {
                                Log.d("TRTCLiveChatView","sendMessage onError: code: " + i + " message:" + s);
                            }

                        });
                // 发送至服务器
            });
            dialog.show();
        });

        imgSilence.setOnClickListener(v -> {
            muteGroupMember();
        });

        // Messages sent from this device come back through the send callback instead, which is
        // where they are added to the list.
        msgListener = new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                super.onRecvNewMessage(msg);
                // Messages with no group id, or from another group, are dropped; with `mRoomId`
                // 1234 only group id "1234" gets through.
                if (TextUtils.isEmpty(msg.getGroupID()) || !msg.getGroupID().equals(String.valueOf(mRoomId))){
                    return;
                }
                switch (msg.getElemType()) {
                    case V2TIMMessage.V2TIM_ELEM_TYPE_NONE:
                        //无效消息
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                        //文本消息
                        messageList.add(msg);
                        mAdapter.add(msg);
                        chatRecyclerView.scrollToPosition(messageList.size() - 1);
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                        //自定义消息
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_LOCATION:
                        //位置消息
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                        //图片消息
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                        //语音消息
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO:
                        //视频消息
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_FILE:
                        //文件消息
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_FACE:
                        //表情消息
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS: //系统消息 禁言 也会回调到这里
                        Log.e("onRecvNewMessage", msg.toString());
                        break;
                    default:
                }
            }
        };

        V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener);
    }

    /**
     * Must be called when the view is torn down, otherwise the manager keeps calling a listener
     * that refers to this detached view.
     */
    public void removeListener(){
        if (msgListener != null) {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(msgListener);
        }
    }

    /**
     * The write is built from the icon's selected state, not from the fetched attributes, and the
     * icon itself changes only through `setSilenceView`.
     */
    public void muteGroupMember(){
        HashMap<String, String> map = new HashMap<>();
        // The value is the opposite of the current selection as a string: an unselected icon
        // writes "true" and a selected one writes "false".
        map.put(GroupMemberUserInfo.LIVE_ATTRIBUTE_SILENCE, !imgSilence.isSelected() + "");
        V2TIMManager.getGroupManager().getGroupAttributes(String.valueOf(mRoomId), null, new V2TIMValueCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> stringStringMap) {

                groupAttributes = stringStringMap;
                // The write only happens after the read succeeds, and it sends just the single
                // silence key in `map`.
                V2TIMManager.getGroupManager().setGroupAttributes(String.valueOf(mRoomId), map, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e("***setGroupInfo","code: " + i + " msg: " + s);
                        XToast.makeText(getContext(),"设置失败请重试").show();
                    }
                });
            }

            // If the fetch fails, nothing is written and a toast asks the host to try again.
            @Override
            public void onError(int i, String s) {
                Log.e("***getGroupAttributes","code: " + i + " msg: " + s);
                XToast.makeText(getContext(),"设置失败请重试").show();
            }
        });
    }

    /**
     * Keeps the selected flag and the drawable in step, because `muteGroupMember` reads the flag
     * to choose the next value, and it reports a tracking event naming this room.
     */
    public void setSilenceView(boolean isSilence) {
        imgSilence.setSelected(isSilence);
        imgSilence.setImageResource(isSilence ? R.drawable.vl_icon_silence_select : R.drawable.vl_icon_silence_unselect);
        TRTCLiveTrack.TRTCLiveSilenceTrickClick(isSilence? "禁言":"解除禁言",mRoomId + "","all");
    }

}
