/*
 * Cascades the deletion of a medical record and its dependent data across several DAO singletons:
 * the record row, reminders, sharing and cooperation relationships, diagnoses, timeline events,
 * attachments and followup entries. delRecord drives the full cascade and calls
 * delTimeLineByRecordId for events and attachments. delTimeLine removes one event and hands each
 * linked attachment to deleteAffix. Attachment files are not removed directly; each existing
 * file's path is passed to FileUtils.setDeleteFilePath. The isUpdateVersion flag decides whether
 * MedicalRecordDao.updateVersionByStatus is called for the record, and deleteAffix repeats that
 * call once per attachment.
 */
package com.drarorel.dossier.dao;

import com.drarorel.dossier.medicalrecord.activity.RemindManager;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.model.Chart_Timeline;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装对数据库的高级操作
 */
public class DBOperationUtil {

    /**
     * 删除主病例 包括删除诊断，事件，附件
     */
    public  static void delRecord(final String medicalrecorduid, boolean isUpdateVersion) {
        // Only NumberFormatException is caught, so any other exception thrown by a DAO call
        // reaches the caller and stops the remaining steps.
        try {
            // A uid of "0" returns at once with nothing deleted; a null uid throws
            // NullPointerException here, outside the catch.
            if (medicalrecorduid.equals("0")) {
                return;
            }
            /*
             * 1、删除主病例
			 * 2、删除左病例关联的诊断
			 * 3、删除主病例关联的事件
			 * 4、删除附点关联表
			 * 5、删除附点表
			 * 6、删除文件
			 */
            //1、删除主病例
            MedicalRecordDao.getInstance().delete(medicalrecorduid);
            if (isUpdateVersion) {
                MedicalRecordDao.getInstance().updateVersionByStatus(medicalrecorduid);
            }
            //2、停止提醒功能
            RemindManager.stopRemind(medicalrecorduid);
            //3.删除共享关系
            GroupRelationShipDao.getInstance().deleteRelationship(medicalrecorduid);
            //3、删除诊断
            List<MedicalRecordDiagnosis> medicalRecordDiagnoses = MedicalRecordDiagnosisDao.getInstance().findMedicalRecordDiagnoses(medicalrecorduid);
            // A null diagnosis list is skipped; otherwise each diagnosis is deleted one at a time
            // by its own uid.
            if (medicalRecordDiagnoses != null) {
                for (MedicalRecordDiagnosis medicalRecordDiagnosis : medicalRecordDiagnoses) {
                    MedicalRecordDiagnosisDao.getInstance().deleteMedicalRecordDiagnose(medicalRecordDiagnosis.getUid());
                }
            }
            //4.删除附点
            delTimeLineByRecordId(medicalrecorduid);
            //5.删除随访数据
            FollowupDao.getInstance().removeFollowupPatientsById(new ArrayList<String>() {
                {
                    // The anonymous ArrayList subclass adds exactly one element in its
                    // initializer: the id of the followup patient looked up by this record uid.
                    add(FollowupDao.getInstance().getPatientByRecordUID(medicalrecorduid).getId());
                }
            });
            //6.cooperation数据
            //如果是共享的病例
            CooperationDao.getInstance().deleteRelationship(medicalrecorduid, UserSystemUtil.getCurrentUserId());


        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据主病例的uid 删除所有的事件以及事件带的附点(这里不更新病例的版本号)
     *
     * @param medicalrecorduid
     */
    public static void delTimeLineByRecordId(String medicalrecorduid) {
        //删除病例下的所有事件
        List<Chart_Timeline> eventList = Chart_TimelineDao.getInstance().findAttachMedicalrecorduid(medicalrecorduid);
        // Each event of the record is deleted by uid, and this path never updates the record's
        // version.
        for (Chart_Timeline chart_Timeline : eventList) {
            /**删除事件*/
            Chart_TimelineDao.getInstance().deleteChartTimeline(chart_Timeline.getUid());
        }
        //删除病例下的所有附点
        List<MedicalRecord_Affix> list = MedicalRecord_AffixDao.getInstance().loadAllAttachments(medicalrecorduid);
        // A null attachment list ends the method here, after the events have already been deleted.
        if (list == null) {
            return;
        }
        //循环附点并删除--附点表、附点文件
        for (MedicalRecord_Affix mra : list) {
            MedicalRecord_AffixDao.getInstance().deleteMedicalRecord_Affix(mra.getUid());
            // The attachment row is deleted either way, but only a path whose file exists is
            // handed to FileUtils.setDeleteFilePath.
            if (FileUtils.fileExists(mra.getFilepath())) {
                FileUtils.setDeleteFilePath(mra.getFilepath());
            }
        }
    }


    /**
     * 删除一个事件及其附点和附点文件
     *
     * @param medicalrecorduid --病例id
     * @param eventuid         --事件id
     * @param isUpdateVersion  --病例的version是否更新
     */
    public static void delTimeLine(String medicalrecorduid, String eventuid, boolean isUpdateVersion) {
        // The version is updated before any row changes, so the update stays even if a later step
        // throws.
        if (isUpdateVersion) {
            MedicalRecordDao.getInstance().updateVersionByStatus(medicalrecorduid);
        }
        /*
         * 1、删除事件 2、删除事件下关联的附点与事件关联表 3、删除原附点与事件关联表 4、循环删除附点与附点文件
		 */
        //1、删除事件
        Chart_TimelineDao.getInstance().deleteChartTimeline(eventuid);
        //2、 查询事件俩关联的附点
        ArrayList<MedicalRecord_Affix> attachmentList = MedicalRecord_AffixDao.getInstance().findAllAffixInEa(eventuid, medicalrecorduid);

        //3、 删除继 删除原附点
        Event_Attach_RDao.getInstance().deletedEAR(medicalrecorduid, eventuid);
        Event_Attach_RDao.getInstance().deletedEAR(medicalrecorduid, eventuid);

        // 4、循环删除附点与附点文件
        for (MedicalRecord_Affix mra : attachmentList) {
            // With isUpdateVersion true, each attachment triggers another version update for its
            // own record, on top of the one above.
            deleteAffix(mra, isUpdateVersion);
        }
    }

    /**
     * 删除附件和文件
     *
     * @param medicalRecordAffix
     * @param isUpdateVersion
     */
    public static void deleteAffix(MedicalRecord_Affix medicalRecordAffix, boolean isUpdateVersion) {
        // The record uid comes from the attachment itself, not from a caller parameter.
        String medicalRecordId = medicalRecordAffix.getMedicalrecorduid();
        if (isUpdateVersion) {
            MedicalRecordDao.getInstance().updateVersionByStatus(medicalRecordId);
        }
        MedicalRecord_AffixDao.getInstance().deleteMedicalRecord_Affix(medicalRecordAffix.getUid());
        // After the attachment row is removed, every event_attach_r row pointing at it is set to
        // status '0' rather than deleted.
        Event_Attach_RDao.getInstance().delEARStatus(medicalRecordAffix.getUid());
        if (FileUtils.fileExists(medicalRecordAffix.getFilepath())) {
            FileUtils.setDeleteFilePath(medicalRecordAffix.getFilepath());
        }

    }
}
