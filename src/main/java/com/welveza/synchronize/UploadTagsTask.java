/*
 * Syncs the current user's record tags with the server on the io scheduler, then applies the
 * server's changes to the local tables. execute() first gives each tag that lacks a uid a
 * generated one and, if it added any, rewrites the user's tag rows. It then uploads all tags as
 * JSON and, when the response is valid, applies the created, deleted, modified, repeat and
 * conflict lists in that order before marking the sent tags uploaded. Exceptions are swallowed,
 * and the callback runs on the main thread after each run, whether or not anything changed.
 */
package com.welveza.synchronize;

import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.helpers.MedicalRecordRepositories;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.json.JsonMedicalRecordParsing;
import com.drarorel.dossier.json.JsonUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.followup.domain.BaseJsonResult;
import com.obleren.base.google.common.collect.Lists;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UploadTagsTask {
    private final String TAG = UploadTagsTask.class.getSimpleName();

    public void execute(final OnTagUploadCallback callback) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                ArrayList<MedicalRecord_Group> list = MedicalRecord_ManageGroupDao.getInstance().loadAllTags(UserSystemUtil.getCurrentUserId());
                int insertTimes = 0;
                // Example: with 3 tags, one of which has a blank uid, insertTimes becomes 1, so
                // all 3 rows are deleted and reinserted, which saves the new uid locally before it
                // is sent.
                for (MedicalRecord_Group group : list) {
                    if (StringUtils.isBlank(group.getUid())) {
                        group.setUid(SystemUtils.generateUUID());
                        insertTimes++;
                    }
                }
                if (insertTimes > 0) {
                    // The rows are replaced by deleting all of the user's tags and reinserting the
                    // whole list, rather than by updating only the tags that changed.
                    MedicalRecord_ManageGroupDao.getInstance().deleteByUser(UserSystemUtil.getCurrentUserId());
                    for (MedicalRecord_Group group : list) {
                        MedicalRecord_ManageGroupDao.getInstance().insertMedicalRecord_Group(group);
                    }
                }
                int updateCount = 0;
                try {
                    String jsonGroup = JsonUtil.getJsonGroup(list);
                    String groupResult = HttpServese.UploadMedicalGroup(UserSystemUtil.getUserToken(), jsonGroup);
                    if (BaseJsonResult.isValid(groupResult)) {
                        // Each handler reads its own key from this map; if a key is missing, that
                        // handler's loop throws, and the outer catch then skips every remaining
                        // step.
                        HashMap<String, ArrayList<MedicalRecord_Group>> modifiedTagLists = JsonMedicalRecordParsing.getUpdateTagLists(groupResult);
                        handleNewTags(modifiedTagLists);
                        handleDeletedTags(modifiedTagLists);
                        handleModifiedTags(modifiedTagLists);
                        handleRepeatTags(modifiedTagLists);
                        handleConflictTags(modifiedTagLists);
                        // Marks the tags that were sent, taken from the local list and not from
                        // the server's lists.
                        setTagsUploaded(list);
                        // Counts the entries across all returned lists; a single entry is enough
                        // to make the emitted value true.
                        for (Map.Entry<String, ArrayList<MedicalRecord_Group>> entry : modifiedTagLists.entrySet()) {
                            updateCount += entry.getValue().size();
                        }
                    }
                    // Runs for valid and invalid responses alike, as long as nothing above has
                    // thrown; clearing the flag makes this block run only once per first login.
                    if (MySharedPreferences.getCurrentUserFirstLogin()) {
                        GroupRelationShipDao.getInstance().handleRepeatTags();
                        MedicalRecord_ManageGroupDao.getInstance().updateUserId();
                        MySharedPreferences.setCurrentUserFirstLogin(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Also reached after a caught exception; the value is true only if the counting
                // finished with a non-zero total.
                subscriber.onNext(updateCount > 0);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean updated) {
                        if (callback != null) {
                            callback.onTagUploaded();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged, and the callback is not called.
                        LogUtil.d(TAG, throwable.getMessage());
                    }
                });

    }

    /**
     * Marks each sent tag as uploaded, looked up by its uid.
     */
    private void setTagsUploaded(ArrayList<MedicalRecord_Group> list) {
        for (MedicalRecord_Group group : list) {
            MedicalRecord_ManageGroupDao.getInstance().setGroupUploaded(group.getUid());
        }
    }

    /**
     * Replaces a tag the server gave a new uid: the old row is deleted, reinserted under the new
     * uid with status 1, and its relationships are repointed. The repointing must come before the
     * lookup by the new uid, so that every linked record is found and given updateVersion.
     */
    private void handleConflictTags(HashMap<String, ArrayList<MedicalRecord_Group>> modifiedTagLists) {
        for (MedicalRecord_Group conflict : modifiedTagLists.get("conflict")) {

            String oldGroupUid = conflict.getUid();
            String newGroupUID = conflict.getNewUID();
            MedicalRecord_ManageGroupDao.getInstance().deleteGroup(oldGroupUid);
            conflict.setStatus("1");
            conflict.setUid(newGroupUID);

            MedicalRecord_ManageGroupDao.getInstance().insertMedicalRecord_Group(conflict);
            GroupRelationShipDao.getInstance().updateChartGroupUID(oldGroupUid, newGroupUID);
            ArrayList<String> repicalRecordUIDs = GroupRelationShipDao.getInstance().findMedicalRecordUIDs(Lists.newArrayList(newGroupUID), UserSystemUtil.getCurrentUserId());
            for (int i = 0; i < repicalRecordUIDs.size(); i++) {
                String medicalRecordUID = repicalRecordUIDs.get(i);
                MedicalRecordRepositories.getInstance().updateVersion(medicalRecordUID);
            }
        }
    }

    /**
     * Renames the tag in place from its old uid to the server's new uid with status 1 and repoints
     * its relationships; unlike conflicts, the linked records keep their version.
     */
    private void handleRepeatTags(HashMap<String, ArrayList<MedicalRecord_Group>> modifiedTagLists) {
        for (MedicalRecord_Group repeat : modifiedTagLists.get("repeat")) {
            String oldGroupUid = repeat.getUid();
            repeat.setUid(repeat.getNewUID());
            MedicalRecord_ManageGroupDao.getInstance().updateMedicalRecord_Group(repeat, oldGroupUid, "1");
            GroupRelationShipDao.getInstance().updateChartGroupUID(oldGroupUid, repeat.getUid());
        }
    }

    private void handleModifiedTags(HashMap<String, ArrayList<MedicalRecord_Group>> modifiedTagLists) {
        for (MedicalRecord_Group modified : modifiedTagLists.get("modified")) {
            // Posts one index event for each modified tag, before that tag's row is updated.
            EventBus.getDefault().post(new EventMessage.IndexActivityEventMessage(5));
            MedicalRecord_ManageGroupDao.getInstance().updateMedicalRecord_Group(modified, modified.getUid(), "1");
        }
    }

    private void handleDeletedTags(HashMap<String, ArrayList<MedicalRecord_Group>> modifiedTagLists) {
        for (MedicalRecord_Group delete : modifiedTagLists.get("deleted")) {
            EventBus.getDefault().post(new EventMessage.IndexActivityEventMessage(5));
            // Removes the tag row and then every record link to it.
            MedicalRecord_ManageGroupDao.getInstance().deleteGroup(delete.getUid());
            GroupRelationShipDao.getInstance().deleteRelationshipByGroupUid(delete.getUid());
        }
    }

    private void handleNewTags(HashMap<String, ArrayList<MedicalRecord_Group>> modifiedTagLists) {
        for (MedicalRecord_Group create : modifiedTagLists.get("created")) {
            // Server-created tags are inserted exactly as they were returned.
            MedicalRecord_ManageGroupDao.getInstance().insertMedicalRecord_Group(create);
        }
    }

    /**
     * Notified on the main thread once per execute, without being told whether anything changed.
     */
    public interface OnTagUploadCallback {
        void onTagUploaded();
    }
}
