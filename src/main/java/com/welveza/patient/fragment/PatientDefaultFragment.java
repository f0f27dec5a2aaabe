/*
 * Shows a fallback patient tab whose only control is an upgrade button. Tapping it asks the Bugly
 * Beta SDK for an update check, then logs the click for analytics. Both refresh and
 * setProjectPause do nothing here.
 */
package com.welveza.patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.bugly.beta.Beta;
import com.welveza.patient.R;

public class PatientDefaultFragment extends PatientFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p_fragment_patient_default, container, false);
        view.findViewById(R.id.btn_upgrade).setOnClickListener(v -> {
            // The first flag marks the check as user-started and the second turns off silent mode,
            // so Bugly gives visible feedback.
            Beta.checkUpgrade(true, false);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        return view;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void setProjectPause() {

    }
}
