/*
 * Deletes one patient on a background thread while a loading dialog is shown, then reports the
 * outcome on the main thread. The server reply is wrapped in an HttpJsonResult. On failure the
 * server's reason is shown as a toast; on success a fixed message is shown and the optional
 * RequestFinish listener is notified.
 */
package com.welveza.followup.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.welveza.followup.R;
import com.welveza.followup.domain.HttpJsonResult;
import com.welveza.followup.http.services.HttpServese;
import com.welveza.followup.views.ToastWrapper;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

public class FollowupDeletePatientTask extends AsyncTask<String, Void, String> {
    private Activity activity;
    private RequestFinish requestFinish;
    private String patientId;

    public FollowupDeletePatientTask(Activity activity, String patientId) {
        this.activity = activity;
        this.patientId = patientId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ProgressDialogWrapper.showLoading(activity);
    }

    @Override
    protected String doInBackground(String... strings) {
        // The varargs passed to execute are ignored; the patient id comes from the constructor.
        return HttpServese.removePatient(patientId);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        ProgressDialogWrapper.dismissLoading();
        HttpJsonResult jsonResult = new HttpJsonResult(s) {
        };
        if (!jsonResult.isResult()) {
            ToastWrapper.showText(jsonResult.getRawReason());
        } else {
            ToastWrapper.showText(activity.getResources().getString(R.string.delete_successful));
            // The listener is optional and is only read here, so it must be set before the task
            // finishes for the callback to fire.
            if (requestFinish!=null){
                requestFinish.deletePatientSuccess();
            }
        }
    }

    public void setRequestFinishListener(RequestFinish requestFinish){
        this.requestFinish= requestFinish;
    }

    public interface RequestFinish{
        void deletePatientSuccess();
    }
}
