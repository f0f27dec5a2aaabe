/*
 * Gives fragments the same toast, progress, dialog and finish helpers as the activity base, using
 * the activity captured in onAttach as the host for dialogs. Lifecycle and visibility callbacks
 * are forwarded to the Sensors Analytics FragmentTrackHelper so that fragment page views are
 * tracked.
 */
package com.drarorel.dossier.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.welveza.utils.ThreadUtil;
import com.obleren.xDesign.alert.XAlert;

public class BaseFragment extends Fragment implements BaseView {

    /**
     * Set only by the onAttach(Activity) overload; the progress and dialog helpers pass it on, so
     * they need the fragment to be attached first.
     */
    private Activity parent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parent = activity;
    }

    public void showToast(String msg) {
        ToastWrapper.showText(msg);
    }

    public void showProgress() {
        if (ThreadUtil.isWorkThread()) {//在非主线程中执行
            return;
        }
        ProgressDialogWrapper.showLoading(this.parent);
    }

    public void showProgress(int promptResId) {
        if (ThreadUtil.isWorkThread()) {//在非主线程中执行
            return;
        }
        if (promptResId == -1) {
            ProgressDialogWrapper.showLoading(this.parent);
        } else {
            ProgressDialogWrapper.showLoading(this.parent,
                    XSLApplicationLike.getInstance().getString(promptResId));
        }
    }

    public void hideProgress() {
        ProgressDialogWrapper.dismissLoading();
    }

    /**
     * Unlike showProgress, this has no worker-thread check, so it has to be called on the main
     * thread.
     */
    @Override public XAlert showDialog(String dlgTitle, String dlgMessage, String okBtnTitle, String cancelBtnTitle, CommonDialogCallback callback) {
        return DialogUtil.showCommonDialog(this.parent, dlgTitle,dlgMessage,okBtnTitle,cancelBtnTitle,callback);
    }

    public void finishSelf() {
        // getActivity() returns null once the fragment is detached, so this works only while the
        // fragment is attached.
        getActivity().finish();
    }

    @Override public boolean isFinished() {
        // Reports finished when there is no FragmentManager, as before the fragment is added or
        // after it is removed, or when that manager has been destroyed.
        return getFragmentManager() == null || getFragmentManager().isDestroyed();
    }

    public boolean onBackPress() {
        // The base answer is always false.
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
