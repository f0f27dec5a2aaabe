/*
 * Ties the referral screen to its presenter: the view supplies a context and receives the doctor
 * list and the success signal, and the presenter needs only start.
 */
package com.welveza.followup.Referral;

import android.content.Context;

import com.drarorel.usercenter.models.user.User;
import com.welveza.followup.common.BaseView;

import java.util.List;

public interface ReferralContract {

    interface Viewer extends BaseView {
        Context getContext();

        void setDoctorData(List<User> doctors);

        void referralSucceed();
    }
    
    interface Presenter {
        void start();
    }
}
