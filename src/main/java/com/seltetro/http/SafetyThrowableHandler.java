/*
 * An error action that dismisses the loading dialog, then calls the subclass hook onRealError.
 * Unlike MedChartDefaultErrorHandler, it shows a toast every time, even if either of those steps
 * throws.
 */
package com.seltetro.http;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.welveza.ad.R;

import java.security.cert.CertificateNotYetValidException;

import rx.functions.Action1;

/**
 * 出错时先回调onRealError，再按错误类型提示
 *
 */

public abstract class SafetyThrowableHandler implements Action1<Throwable> {
    
    /**
     * A string resource id for the generic warning, or -1 to use the default net_error_patient
     * text.
     */
    int warning;
    
    
    public SafetyThrowableHandler(int warning) {
        this.warning = warning;
    }
    
    public SafetyThrowableHandler() {
        this(-1);
    }
    
    
    
    @Override
    public void call(Throwable throwable) {
        try {
            ProgressDialogWrapper.dismissLoading();
            onRealError(throwable);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (throwable instanceof HttpResponseListOperator.XslRequestFailedWithReasonException) {
            ToastWrapper.faile(throwable.getMessage());
        } else if (MedChartDefaultErrorHandler.hasCauseOfType(throwable, CertificateNotYetValidException.class)) {
            ToastWrapper.faile(XSLApplicationLike.getInstance().getString(R.string.user_center_ssl_validation_warning));
        } else {
            // Example: the no-argument constructor stores -1, so this shows net_error_patient,
            // while passing a resource id shows that text instead. Server reasons and certificate
            // errors never use this field.
            ToastWrapper.warn(warning == -1 ? com.drarorel.dossier.R.string.net_error_patient : warning);
        }
    }
    
    public abstract void onRealError(Throwable throwable);
}
