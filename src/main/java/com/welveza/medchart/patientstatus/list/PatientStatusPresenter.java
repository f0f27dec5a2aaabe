/*
 * Loads statuses for a PatientStatusView. initData checks the network first, showing a warning
 * toast and stopping when there is none. Otherwise it subscribes to StatusModel.loadStatus and
 * hands the result to the view's loadData.
 */
package com.welveza.medchart.patientstatus.list;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.welveza.medchart.patientstatus.StatusModel;
import com.welveza.utils.EmptyErrorHandler;

import java.util.List;

public class PatientStatusPresenter {

  PatientStatusView patientStatusView;

  public PatientStatusPresenter(PatientStatusView patientStatusView) {
    this.patientStatusView = patientStatusView;
  }


  public void initData() {

    if (!NetworkUtils.isNetworkConnected()) {

      ToastWrapper.warn(R.string.common_check_network_failed);
      return;
    }

    StatusModel.loadStatus().subscribe(data -> {
      patientStatusView.loadData(data);
    }, EmptyErrorHandler.getEmptyErrorHandler());
  }

  public interface PatientStatusView {

    void loadData(List<StatusModel> status);
  }


}
