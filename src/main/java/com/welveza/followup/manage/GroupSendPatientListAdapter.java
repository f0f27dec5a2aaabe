package com.welveza.followup.manage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welveza.followup.R;
import com.welveza.followup.asynctask.ListStringTask;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.utils.Global;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists patients for a group send, each with a diagnosis summary and a checked or unchecked
 * marker.
 */
public class GroupSendPatientListAdapter extends BaseAdapter {

    private List<FollowupPatient> listData = new ArrayList<>();

    /**
     * Keeps the caller's list rather than a copy. getData returns that same list, so check changes
     * made through it appear on the next redraw.
     */
    public void refresh(List<FollowupPatient> data) {
        listData = data;
        notifyDataSetChanged();
    }

    public int getCount() {
        return listData.size();
    }

    public FollowupPatient getItem(int position) {
        return listData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View patientItemView = convertView;
        final FollowupPatient patient = getItem(position);
        PatientHolder patientHolder;

        if (patientItemView == null) {
            patientHolder = new PatientHolder();
            patientItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_group_send_patient_item, null);
            patientHolder.patientName = (TextView) patientItemView.findViewById(R.id.patientName);
            patientHolder.diagnoses = (TextView) patientItemView.findViewById(R.id.diagnoses);
            patientHolder.chooseButton = (TextView) patientItemView.findViewById(R.id.chooseButton);
            patientItemView.setTag(patientHolder);
        } else {
            patientHolder = (PatientHolder) patientItemView.getTag();
        }

        patientHolder.patientName.setText(getPatientName(patient));
        showDagnose(patient, patientHolder);
        setChooseButton(patient, patientHolder);
        return patientItemView;
    }

    public List<FollowupPatient> getData() {
        return listData;
    }

    private void setChooseButton(FollowupPatient patient, PatientHolder patientHolder) {
        if (patient.isCheck()) {
            patientHolder.chooseButton.setBackgroundResource(R.drawable.add_choose_checked);
        } else {
            patientHolder.chooseButton.setBackgroundResource(R.drawable.add_choose_uncheck);
        }
    }

    class PatientHolder {
        public TextView patientName;

        public TextView diagnoses;

        public TextView chooseButton;
    }

    private void showDagnose(FollowupPatient followupPatient, PatientHolder holder) {
        // Reset first, because a recycled row may still show the previous patient's diagnosis.
        holder.diagnoses.setText("诊断无");
        if (StringUtils.isBlank(followupPatient.getMedicalRecordUID())) {
            return;
        }
        String dagnose = ViewUtil.getDagnoseList(followupPatient.getMedicalRecordUID());
        if (dagnose == null) {
            // Caps pending loads at 9 entries in Global.AsyncTaskSize. A row skipped here keeps
            // "诊断无" until it is bound again.
            if (Global.AsyncTaskSize.size() < 9) {
                Global.AsyncTaskSize.add("1");
                // The record UID rides on the TextView tag, which is the view passed to the task.
                holder.diagnoses.setTag(followupPatient.getMedicalRecordUID());
                new ListStringTask().execute(holder.diagnoses);
            }
        } else {
            // Drops the first character of the cached string, so a cached value must be at least
            // one character long.
            holder.diagnoses.setText(dagnose.substring(1, dagnose.length()));
        }
    }

    private String getPatientName(FollowupPatient patient) {
        String patientName = patient.getPatientName();
        // Blank names are shown as an empty string.
        if (StringUtils.isBlank(patientName)) {
            return StringUtils.EMPTY_STRING;
        }
        return patientName;
    }
}
