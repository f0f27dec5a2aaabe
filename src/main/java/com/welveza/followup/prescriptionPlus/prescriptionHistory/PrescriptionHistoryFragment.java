/*
 * Shows a patient's prescription history and lets the host activity reuse a chosen prescription.
 * onCreateView finds the list, an empty view and a no-network view, then creates the presenter
 * with the patient id from the arguments and starts it. The presenter calls back through the View
 * methods here to fill the list or switch which of those views is visible. The host must implement
 * OnFragmentInteractionListener, which onAttach checks, because each row's use button is forwarded
 * to it; the lifecycle overrides at the end only report to the analytics page tracker.
 */
package com.welveza.followup.prescriptionPlus.prescriptionHistory;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.prescriptionPlus.module.PrescriptionsBean;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.loading.XLoading;

import java.util.List;

public class PrescriptionHistoryFragment extends Fragment implements PrescriptionHistoryPresent.View {

    /**
     * Bundle key shared by newInstance, which writes it, and onCreate, which reads it.
     */
    private static final String ARG_PATIENT_ID = "patientId";
    /**
     * Stays null when the fragment has no arguments; loadPrescription then returns without loading
     * anything or calling back.
     */
    private String patientId;

    private OnFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    private PrescriptionRecyclerViewAdapter adapter;
    private PrescriptionHistoryPresent present;
    private View emptyLayout;
    private View noNetLayout;
    private XLoading xLoading;

    @SuppressWarnings("unused")
    public static PrescriptionHistoryFragment newInstance(String patientId) {
        PrescriptionHistoryFragment fragment = new PrescriptionHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATIENT_ID, patientId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            patientId = getArguments().getString(ARG_PATIENT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fu_fragment_prescription_history_list, container, false);
        // Set the adapter
        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.list);
        emptyLayout = view.findViewById(R.id.empty_layout);
        noNetLayout = view.findViewById(R.id.no_net_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Forwards a row's use action to the host activity captured in onAttach.
        adapter = new PrescriptionRecyclerViewAdapter(getActivity(), new PrescriptionRecyclerViewAdapter.Listener() {
            @Override
            public void use(PrescriptionsBean prescriptionsBean) {
                mListener.usePrescriptionsBean(prescriptionsBean);
            }
        });
        recyclerView.setAdapter(adapter);
        // The presenter is created only after the views are looked up, because start can call
        // showNoNetWork straight away when the device is offline.
        present = new PrescriptionHistoryPresent(this, patientId);
        present.start();
        // Tapping the no-network view retries the load; a successful result hides that view again
        // in setPrescriptions.
        noNetLayout.setOnClickListener(v -> {
            present.loadPrescription();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        return view;
    }

    @Override
    public void setPrescriptions(List<PrescriptionsBean> resultList) {
        // A null or empty result shows the empty view instead of the list, and the adapter keeps
        // whatever rows it had before.
        if (resultList == null || resultList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            adapter.setValues(resultList);
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        // Any result, empty or not, hides the no-network view so that a successful retry clears
        // it.
        noNetLayout.setVisibility(View.GONE);
    }

    @Override
    public void showNetError() {

    }

    @Override
    public void showNoNetWork() {
        // Leaves only the no-network view visible, for example when the presenter finds no
        // connection.
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showToast(String content) {
        XToast.makeText(getContext(), content).show();
    }

    @Override
    public void showLoading() {
        // The dialog is created once and reused; the isShowing check stops repeated calls from
        // showing it twice.
        if (xLoading == null) {
            xLoading = new XLoading(getContext());
        }
        if (!xLoading.isShowing()) {
            xLoading.show();
        }
    }

    @Override
    public void dismissLoading() {
        // Does nothing if showLoading never ran or the dialog is already hidden.
        if (xLoading != null && xLoading.isShowing()) {
            xLoading.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails with a RuntimeException at attach time when the host activity does not implement
        // the listener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity once the fragment is detached.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the prescription whose use button was tapped.
         */
        void usePrescriptionsBean(PrescriptionsBean bean);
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
