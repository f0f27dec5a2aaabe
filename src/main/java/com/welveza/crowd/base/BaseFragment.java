/*
 * Provides the shared view contract for fragments, drawing toasts, loading and alert dialogs
 * through the host context. Lifecycle and visibility changes are forwarded to a fragment tracking
 * helper after each super call. Progress calls are posted to the host activity's UI thread and
 * skipped when the fragment is detached.
 */
package com.welveza.crowd.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

public class BaseFragment extends Fragment implements BaseView {

    private Activity parent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the activity passed at attach; the methods below look up the host with getActivity
        // instead.
        parent = activity;
    }


    @Override
    public void showToast(String message) {
        XToast.makeText(getContext(), message).show();
    }

    @Override
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    @Override
    public void showProgress() {
        Activity activity = getActivity();
        // When not attached there is no host to post to, so no dialog is shown.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> ProgressDialogWrapper.showLoading(getContext()));
    }

    @Override
    public void showProgress(int progresRes) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Same -1 sentinel as the activity: default text, otherwise a string resource id.
            if (progresRes == -1) {
                ProgressDialogWrapper.showLoading(getContext());
            } else {
                ProgressDialogWrapper.showLoading(getContext(), getString(progresRes));
            }
        });
    }

    @Override
    public void hideProgress() {
        Activity activity = getActivity();
        if (activity == null) {
            // Without a host, dismissal runs on the calling thread so the dialog is still closed.
            ProgressDialogWrapper.dismissLoading();
            return;
        }
        activity.runOnUiThread(ProgressDialogWrapper::dismissLoading);
    }

    @Override
    public XAlert showDialog(String title, String msg, String yesMsg, String noMsg, XAlertCallback callback) {
        XAlert alert = XAlert.create(getContext()).setPositiveStyle(title, msg, yesMsg, noMsg, callback);
        alert.setCancellable(true);
        return alert.show();
    }

    @Override
    public void finishSelf() {
        // Requires an attached fragment, since getActivity returns null otherwise.
        getActivity().finish();
    }

    @Override
    public boolean isFinished() {
        // Counts as finished when no fragment manager is reachable, as when the fragment is not
        // added, or when that manager is destroyed.
        return getFragmentManager() == null || getFragmentManager().isDestroyed();
    }

    public boolean onBackPress() {
        // Default of false for subclasses to override.
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each hook calls super first, then reports the change to the tracking helper.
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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
