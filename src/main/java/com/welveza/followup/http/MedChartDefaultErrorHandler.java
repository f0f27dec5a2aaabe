/*
 * Rx error action that hides the loading dialog and then either hands the failure to a
 * caller-supplied callback or shows a toast chosen by the error's type. When a callback is set and
 * runs without throwing, no toast appears. Without one, a server-reason exception shows its own
 * message, a certificate-not-yet-valid error anywhere in the cause chain shows the SSL warning,
 * and anything else shows the generic network warning.
 */
package com.welveza.followup.http;

import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.views.ToastWrapper;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

import java.security.cert.CertificateNotYetValidException;

import rx.functions.Action1;

public class MedChartDefaultErrorHandler implements Action1<Throwable> {

    private OnErrorAction callBack;

    public MedChartDefaultErrorHandler() {
        this(null);
    }

    public MedChartDefaultErrorHandler(OnErrorAction callBack) {
        this.callBack = callBack;
    }

    @Override
    public void call(Throwable throwable) {
        try {
            ProgressDialogWrapper.dismissLoading();
            if (callBack != null) {
                callBack.onRequestError();
                return;
            }

        } catch (Exception e) {
            // If dismissing the dialog or the callback throws, the error is only logged and the
            // return is skipped, so the toast logic below still runs.
            e.printStackTrace();
        }
        if (throwable instanceof HttpResponseListOperator.XslRequestFailedWithReasonException) {
            ToastWrapper.faile(throwable.getMessage());
        } else if (hasCauseOfType(throwable, CertificateNotYetValidException.class)) {
            ToastWrapper.faile(XSLApplicationLike.getInstance().getString(R.string.user_center_ssl_validation_warning));
        } else {
            ToastWrapper.warn(R.string.user_center_network_error_warning);
            throwable.printStackTrace();
        }
    }

    private static boolean hasCauseOfType(Throwable throwable, Class<? extends Throwable> type) {
        Throwable current = throwable;
        while (current != null) {
            if (type.isInstance(current)) {
                return true;
            }
            Throwable cause = current.getCause();
            // A Throwable whose getCause returns itself would loop here forever without this
            // check.
            if (cause == current) {
                break;
            }
            current = cause;
        }
        return false;
    }

    public interface OnErrorAction {
        void onRequestError();
    }
}
