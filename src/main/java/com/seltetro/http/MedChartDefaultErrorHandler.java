/*
 * The default onError action. It closes the loading dialog, then either hands the error to a
 * supplied callback or shows a toast chosen by error type: the server's reason text, an SSL date
 * warning when a CertificateNotYetValidException appears anywhere in the cause chain, or a generic
 * network warning.
 */
package com.seltetro.http;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.welveza.ad.R;

import java.security.cert.CertificateNotYetValidException;

import rx.functions.Action1;

/**
 * 默认处理错误信息的类
 */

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
            // A callback replaces the toast entirely. If the dismiss step or the callback throws,
            // the catch lets control fall through to the toast; a throwing dismiss also skips the
            // callback.
            if (callBack != null) {
                callBack.onRequestError();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (throwable instanceof HttpResponseListOperator.XslRequestFailedWithReasonException) {
            ToastWrapper.faile(throwable.getMessage());
        } else if (hasCauseOfType(throwable, CertificateNotYetValidException.class)) {
            ToastWrapper.faile(XSLApplicationLike.getInstance().getString(R.string.user_center_ssl_validation_warning));
        } else {
            ToastWrapper.warn(io.pelvano.gopro.R.string.user_center_network_error_warning);
            throwable.printStackTrace();
        }
    }
    
    static boolean hasCauseOfType(Throwable throwable, Class<? extends Throwable> type) {
        // Walks the cause chain starting from the throwable itself; the loop ends when getCause
        // returns null, and a null throwable gives false.
        for (Throwable current = throwable; current != null; current = current.getCause()) {
            if (type.isInstance(current)) {
                return true;
            }
        }
        return false;
    }
    
    public interface OnErrorAction {
        void onRequestError();
    }
    
    
}
