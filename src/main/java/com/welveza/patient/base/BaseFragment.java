/*
 * Fragment version of the base activity: it implements BaseView by posting toast and
 * loading-dialog work to the host activity. Lifecycle, hidden and user-visible changes are each
 * passed to FragmentTrackHelper after the matching super call.
 */
package com.welveza.patient.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

public class BaseFragment extends Fragment implements BaseView {

    private Activity parent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.parent = activity;
    }

    @Override
    public void showToast(String msg) {
        XToast.makeText(getContext(), msg).show();
    }

    @Override
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    @Override
    public void showProgress() {
        // Posted to the host's UI thread; hideProgress goes there too, so it follows the show.
        getActivity().runOnUiThread(() -> ProgressDialogWrapper.showLoading(getContext()));
    }

    @Override
    public void showProgress(int resId) {
        getActivity().runOnUiThread(() -> {
            // -1 selects the default text, and any other value is read as a string resource id.
            if (resId == -1) {
                ProgressDialogWrapper.showLoading(getContext());
            } else {
                ProgressDialogWrapper.showLoading(getContext(), getString(resId));
            }
        });
    }

    @Override
    public void hideProgress() {
        // A detached fragment has no activity to post to, so the dialog is dismissed directly on
        // the calling thread.
        Activity activity = getActivity();
        if (activity == null) {
            ProgressDialogWrapper.dismissLoading();
        } else {
            activity.runOnUiThread(ProgressDialogWrapper::dismissLoading);
        }
    }

    @Override
    public void finishSelf() {
        // Needs an attached fragment, and it finishes the whole host activity, not just this
        // fragment.
        getActivity().finish();
    }

    @Override
    public boolean isFinished() {
        // True once detached or the owning fragment manager is destroyed.
        return getFragmentManager() == null || getFragmentManager().isDestroyed();
    }

    public boolean onBackPress() {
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
        FragmentTrackHelper.onFragmentViewCreated(
                this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
