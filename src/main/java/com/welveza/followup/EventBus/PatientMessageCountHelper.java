/*
 * Clears a patient's unread message count off the calling path: the lookup, event and dao update
 * run inside an Observable that uses schedulers from RxUtils.applySchedulers and is started by the
 * bare subscribe.
 */
package com.welveza.followup.EventBus;

import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.dao.PatientBasicInfoDao;
import com.welveza.followup.model.PatientInfo;
import com.welveza.followup.utils.RxUtils;

import rx.Observable;
import rx.Subscriber;

public class PatientMessageCountHelper {

    public static void resetAndNotify(final int patientId) {
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                PatientInfo patientInfo = PatientBasicInfoDao.getInstance(XSLApplicationLike.getInstance()).findPatientInfo(patientId);
                // A missing patient or a count already at 0 produces no event and no write.
                if (patientInfo != null && patientInfo.getMessageCount() > 0) {
                    patientInfo.setMessageCount(0);
                    // Subscribers get the zeroed object before updatePatientInfo stores it.
                    PatientEventBus.notifyPatientUpdated(patientInfo);
                    PatientBasicInfoDao.getInstance(XSLApplicationLike.getInstance()).updatePatientInfo(patientInfo);
                }
            }
        }).compose(RxUtils.<Void>applySchedulers())
                .subscribe();
    }
}
