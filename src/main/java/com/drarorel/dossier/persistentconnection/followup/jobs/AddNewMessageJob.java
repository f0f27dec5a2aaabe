/*
 * Job that applies one follow-up chat message pushed over the persistent connection. onRun parses
 * the raw content, drops messages without a patient group id and formats the create time. It then
 * refreshes the patient list and posts event 51 with the raw content. If the helper says so, it
 * also raises the feedback tip. Last, it updates unread count and last message, then posts event
 * 55.
 */
package com.drarorel.dossier.persistentconnection.followup.jobs;

import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.StringUtils;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.seltetro.patient.patientlist.PatientEventBus;
import com.welveza.followup.EventBus.EventMessage;
import com.welveza.followup.FollowupMessageHelper;
import com.welveza.followup.domain.FollowupChatMessageResult;

import de.greenrobot.event.EventBus;

public class AddNewMessageJob extends Job {

    /**
     * Params gets only a priority, so the job is not persisted and has no network requirement.
     */
    private static final int JOB_PRIORITY = 1;
    /**
     * Raw JSON exactly as received, used both for parsing and, unchanged, as the payload of event
     * 51.
     */
    private String messageContent;

    public AddNewMessageJob(String messageContent){
        super(new Params(JOB_PRIORITY));
        this.messageContent = messageContent;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        FollowupChatMessageResult followupChatMessageResult = FollowupChatMessageResult.parse(messageContent);
        // A blank group id ends the job before any event is posted or any count is updated.
        if( StringUtils.isBlank(followupChatMessageResult.getPatientGroupId())){
            return;
        }

        // Long.parseLong turns the create time string into a long for TimeUtil. A non-numeric
        // value throws out of onRun before any event is posted.
        followupChatMessageResult.setCreateTime(TimeUtil.getTimeYMDHMS(Long.parseLong(followupChatMessageResult.getCreateTime())));
        // Carries the original messageContent, not the reformatted result, so subscribers receive
        // the unconverted create time.
        EventMessage.FollowupPersistentConnectionEventMessage followupPersistentConnectionEventMessage = new EventMessage.FollowupPersistentConnectionEventMessage(
                51,messageContent);

        PatientEventBus.notifyRefresh();
        EventBus.getDefault().post(followupPersistentConnectionEventMessage);
        if(FollowupMessageHelper.isShowFeedbackTip(followupChatMessageResult)){
            EventBus.getDefault().post(new com.drarorel.dossier.model.EventBusMessage.EventMessage.MainTabEventMessage(
                    com.drarorel.dossier.model.EventBusMessage.EventMessage.MainTabEventMessage.EVENT_MAIN_TAB_FEEDBACK_ADD_MESSAGE));
            MySharedPreferences.setFeedBackMessageTip(true);

        }
        // Runs before event 55 is posted, so that event always follows the helper's update of
        // unread count and last message.
        FollowupMessageHelper.updateNoReadMsgCountAndLastMessage(followupChatMessageResult);
        EventBus.getDefault().post(new EventMessage.FollowupPersistentConnectionEventMessage(55));

    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }
}
