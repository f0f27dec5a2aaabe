/*
 * Turns the shared patient list into rows of ChooseMedicalItemViewHolder and marks checked rows
 * with a selected background and their rank in the selection list. Tapping a row changes no state
 * here. It passes the wanted new state to the onClickLister, whose owner updates the record and
 * the selection list, hands that list back through setSelectInfos and asks for a redraw. add
 * appends a page and reports only the inserted range.
 */
package com.seltetro.patient.recordlist.docLibrary.addDoc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.seltetro.patient.model.PatientInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseMedicalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PatientInfo> patientInfos;
    /**
     * The order of this list sets the number shown on each checked row; setSelectInfos replaces
     * it.
     */
    private List<PatientInfo> selectInfos = new ArrayList<>();
    private Context context;
    private final String projectId;

    private onClickLister listen;

    public ChooseMedicalAdapter(Context context,
                                String projectId,
                                List<PatientInfo> patientInfos,
                                onClickLister linster) {
        this.context = context;
        this.projectId = projectId;
        this.patientInfos = patientInfos;
        this.listen = linster;
    }

    public void setSelectInfos(List<PatientInfo> selectInfos) {
        // Keeps the caller's list object itself, so later changes the caller makes to it show on
        // the next bind.
        this.selectInfos = selectInfos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayoutCompat.LayoutParams params =
                new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                        LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        int margin = ScreenUtil.dip2px(parent.getContext(), 8);
        // The row is inflated without a parent, so its layout params are built here: full width,
        // wrap height, and 8dp margins left, right and bottom, none on top.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_choosemedical_list_item, null);
        params.setMargins(margin, 0, margin, margin);
        view.setLayoutParams(params);
        return new ChooseMedicalItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChooseMedicalItemViewHolder patientItemViewHolder = (ChooseMedicalItemViewHolder) holder;
        PatientInfo info = patientInfos.get(position);
        patientItemViewHolder.setPatient(info);
        if (info.isCheck()) {
            patientItemViewHolder.checkbox.setBackground(context.getResources().getDrawable(R.drawable.patient_select_bac));
            // The text is the 1-based rank in selectInfos: a record at index 0 shows "1"; a record
            // not found gives indexOf -1 and shows "0".
            patientItemViewHolder.checkbox.setText((selectInfos.indexOf(info) + 1) + "");
        } else {
            patientItemViewHolder.checkbox.setBackground(context.getResources().getDrawable(R.drawable.medical_unselect_bac));
            patientItemViewHolder.checkbox.setText("");
        }
        patientItemViewHolder.itemView.setOnClickListener((view)->{
                // Passes the position captured at bind time and the opposite of the current check
                // state; the listener decides what changes.
                listen.checkChange(position,!info.isCheck());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return patientInfos == null ? 0 : patientInfos.size();
    }

    public void add(List<PatientInfo> additions) {
        // An empty page returns without any notification.
        if (additions.isEmpty()) {
            return;
        }
        int patientsSize = patientInfos.size();
        patientInfos.addAll(additions);
        // Example: with 20 rows and 20 additions, rows 20 to 39 are reported as inserted.
        notifyItemRangeInserted(patientsSize, additions.size());
    }

    public interface onClickLister {
        void itemOnClick(int position, PatientInfo patientInfo);

        void checkChange(int position, boolean isSelect);
    }


}
