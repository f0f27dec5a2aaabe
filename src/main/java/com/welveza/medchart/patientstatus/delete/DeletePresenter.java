/*
 * Deletes a status on the server for the delete screen and reports the outcome to its view.
 * deleteItem checks connectivity first; when offline it shows a warning and calls neither
 * callback. Otherwise it shows a success toast and passes the row position back, or signals
 * failure on any error.
 */
package com.welveza.medchart.patientstatus.delete;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.welveza.medchart.patientstatus.StatusModel;

class DeletePresenter {

    private DeleteStatusView deleteStatusView;

    DeletePresenter(DeleteStatusView deleteStatusView) {
        this.deleteStatusView = deleteStatusView;
    }

    void deleteItem(int status, int position) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.warn(R.string.common_check_network_failed);
            return;
        }
        StatusModel.deleteStatus(status)
                .subscribe(result -> {
                    ToastWrapper.success(R.string.delete_patient_status_success);
                    deleteStatusView.deleteItemSuccess(position);
                }, error -> {
                    deleteStatusView.deleteItemFaile();
                });
    }

    interface DeleteStatusView {
        void deleteItemSuccess(int position);
        void deleteItemFaile();
    }
}
