/*
 * Processes messages that arrive over the persistent connection: it removes or updates stored
 * patients, or takes in an assistant chat message. After each change it posts an EventBus event
 * with a numeric code. For an assistant message, the create time is converted and the message is
 * posted with code 54. Then the patient's unread count and last message are updated in
 * FollowupDao, and code 55 is posted. That update is skipped for service messages with source type
 * 0 and for patients with no stored id. isShowFeedbackTip is a separate check on a single message.
 */
package com.welveza.followup;

import com.alibaba.fastjson.JSON;
import com.welveza.followup.EventBus.EventMessage;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.domain.ChatLeaveMessageContent;
import com.welveza.followup.domain.FollowupChatMessageResult;
import com.welveza.followup.domain.FollowupUpdatePatient;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.TimeUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FollowupMessageHelper {

    public static final String PERSISTENT_CONNECTION_MESSAGE_TYPE_NEW_MESSAGE = "addMessage";
    public static final String PERSISTENT_CONNECTION_MESSAGE_TYPE_ASSISTANT_MESSAGE = "addAssistantMsg";
    public static final String PERSISTENT_CONNECTION_MESSAGE_TYPE_ASSISTANT_PUSH_MESSAGE = "addAssistantPushMsg";
    //删除患者
    public static final String PERSISTENT_CONNECTION_MESSAGE_TYPE_DELETE_PATIENT = "removePatient";
    //更新患者信息
    public static final String PERSISTENT_CONNECTION_MESSAGE_TYPE_UPDATE_PATIENT = "updatePatient";
    /**
     * 消息来源
     */
    public static final String ADD_MESSAGE_FROM_TYPE_DOCTOR = "doctor";
    /**
     * Compared with getFromSource in isNewServiceMessage.
     */
    public static final String ADD_MESSAGE_FROM_TYPE_SERVICE = "系统";

    /**
     * The json argument is used as the patient id itself, without parsing. It is wrapped in a
     * one-element list because the DAO removes by a list of ids.
     */
    public static void removePatientMessageHandle(String json) {
        List<String> ids = new ArrayList<>();
        ids.add(json);
        FollowupDao.getInstance().removeFollowupPatientsById(ids);
        // Posted only after the DAO removal returns, so subscribers see the store without the
        // patient.
        EventBus.getDefault().post(new EventMessage.FollowupPersistentConnectionEventMessage(53));
    }

    public static void updatePatientMessageHandle(String json) {
        // The body is parsed into a FollowupUpdatePatient, and the stored patient is updated from
        // it before event 55 is posted.
        FollowupUpdatePatient updatePatient = FollowupUpdatePatient.parse(json);
        FollowupDao.getInstance().updateFollowupPatient(updatePatient);
        EventBus.getDefault().post(new EventMessage.FollowupPersistentConnectionEventMessage(55));
    }

    public static void addAssistantMessageHandle(String json) {
        FollowupChatMessageResult followupChatMessageResult = FollowupChatMessageResult.parse
                (json);
        // The create time arrives as a numeric string; it is parsed as a long and replaced by
        // TimeUtil.getTimeYMDHMS's result. A non-numeric value throws NumberFormatException.
        followupChatMessageResult.setCreateTime(TimeUtil.getTimeYMDHMS(Long.parseLong
                (followupChatMessageResult.getCreateTime())));
        // Event 54 carries the message and is posted before the unread count and last message are
        // stored. Event 55 follows after.
        EventBus.getDefault().post(new EventMessage.FollowupPersistentConnectionEventMessage(54,
                followupChatMessageResult));
        updateNoReadMsgCountAndLastMessage(followupChatMessageResult);
        EventBus.getDefault().post(new EventMessage.FollowupPersistentConnectionEventMessage(55));
    }

    public static void updateNoReadMsgCountAndLastMessage(
            FollowupChatMessageResult appendChatMessageResult) {
        // Checked first, so a service message returns before any DAO lookup.
        if (isNewServiceMessage(appendChatMessageResult)) {
            return;
        }
        if (!hasFollowupPatient(appendChatMessageResult)) {
            return;
        }
        // The count is read from the stored patient before the message's content is rewritten for
        // the last-message summary.
        int count = getNoReadMessageCount(appendChatMessageResult);
        FollowupChatMessageResult chatMessageResult = getPatientLastMessageContent
                (appendChatMessageResult);
        FollowupDao.getInstance().updateNoReadMsgCountAndLastMessage(chatMessageResult, count);
    }

    /**
     * Example: with a stored unread count of 3, a message whose sender type is "doctor" gives 3,
     * and any other sender type gives 4.
     */
    private static int getNoReadMessageCount(FollowupChatMessageResult appendChatMessageResult) {
        final String patientGroupId = appendChatMessageResult.getPatientGroupId();
        int msgCount = FollowupDao.getInstance().getPatientByPatientID(patientGroupId)
                .getNoReadMsgCount();
        if (ADD_MESSAGE_FROM_TYPE_DOCTOR.equals(appendChatMessageResult.getFromUserType())) {
            return msgCount;
        } else {
            return msgCount + 1;
        }
    }

    private static FollowupChatMessageResult getPatientLastMessageContent
            (FollowupChatMessageResult message) {
        // Source types 1, 2, 3, 4, 7 and 8 each pick a summary string, and the content becomes
        // that string wrapped as ChatLeaveMessageContent JSON. Types 0, 5, 6 and any other value
        // leave the content unchanged. For example, type 2 stores the education summary string in
        // the content.
        int slideType = message.getSourceType();
        ChatLeaveMessageContent leaveMessageContent = new ChatLeaveMessageContent();
        switch (slideType) {
            case 0:
                break;
            case 1:
                leaveMessageContent.setContent(XSLApplicationLike.getInstance().getString(R
                        .string.followup_last_message_form));
                break;
            case 2:
                leaveMessageContent.setContent(XSLApplicationLike.getInstance().getString(R
                        .string.followup_last_message_education));
                break;
            case 3:
                leaveMessageContent.setContent(XSLApplicationLike.getInstance().getString(R
                        .string.followup_last_message_recheck));
                break;
            case 4:
                leaveMessageContent.setContent(XSLApplicationLike.getInstance().getString(R
                        .string.followup_last_message_dnurse));
                break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                leaveMessageContent.setContent(XSLApplicationLike.getInstance().getString(R
                        .string.followup_last_message_m_health));
                break;
            case 8:
                leaveMessageContent.setContent(XSLApplicationLike.getInstance().getString(R
                        .string.followup_last_message_medication));
                break;
            default:
                break;
        }
        // Content is replaced only when a summary was chosen. The passed message object is changed
        // in place, and that same instance is returned.
        if (StringUtils.isNotBlank(leaveMessageContent.getContent())) {
            message.setContent(JSON.toJSONString(leaveMessageContent));
        }
        return message;
    }

    private static boolean isNewServiceMessage(FollowupChatMessageResult appendChatMessageResult) {
        // Both conditions must hold: the source equals ADD_MESSAGE_FROM_TYPE_SERVICE and the
        // source type is 0. A service message of any other type still updates the count.
        return ADD_MESSAGE_FROM_TYPE_SERVICE.equals(appendChatMessageResult.getFromSource()) &&
                0 == appendChatMessageResult.getSourceType();
    }

    private static boolean hasFollowupPatient(FollowupChatMessageResult appendChatMessageResult) {
        final String patientGroupId = appendChatMessageResult.getPatientGroupId();
        // A patient counts as present only when the stored record for this group id has a
        // non-blank id.
        boolean hasFollowupPatient = StringUtils.isNotBlank(FollowupDao.getInstance()
                .getPatientByPatientID(patientGroupId).getId());
        return hasFollowupPatient;
    }

    public static boolean isShowFeedbackTip(FollowupChatMessageResult message) {
        // True only for the patient group id "10000" when the sender type is not "doctor".
        boolean isFeedbackPatient = "10000".equals(message.getPatientGroupId());
        boolean isFromDoctor = ADD_MESSAGE_FROM_TYPE_DOCTOR.equals(message.getFromUserType());
        return isFeedbackPatient && !isFromDoctor;
    }
}
