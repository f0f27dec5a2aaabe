/*
 * RecyclerView adapter that lists a prescription's drugs, one row per Drug, in the order given to
 * setDrug. Entries are copied into an internal list that setDrug replaces wholesale before
 * redrawing every row. Each row shows the names, the standard and unit, a dosage line and the
 * count.
 */
package com.welveza.followup.prescriptionPlus.prescriptionDetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welveza.followup.R;
import com.welveza.followup.prescriptionPlus.module.Drug;

import java.util.ArrayList;
import java.util.List;

public class PreviewRpAdapter extends RecyclerView.Adapter {
    /**
     * Owned by the adapter; the list passed to setDrug is copied into it, not kept.
     */
    private List<Drug> datasourse;
    private Context context;
    private LayoutInflater layoutInflater;

    public PreviewRpAdapter(Context context){
        datasourse = new ArrayList<>();
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * The caller's list is copied rather than stored. Passing null makes ArrayList.addAll throw
     * after the old entries are already cleared.
     */
    public void setDrug(List<Drug> drugs){
        this.datasourse.clear();
        this.datasourse.addAll(drugs);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the row position.
        return position;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DrugViewHolder(layoutInflater.inflate(R.layout.fu_pres_preview_rp_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DrugViewHolder drugViewHolder = (DrugViewHolder) holder;
        // Every holder is a DrugViewHolder, since onCreateViewHolder ignores viewType.
        drugViewHolder.setDrug(datasourse.get(position));
    }

    @Override
    public int getItemCount() {
        return datasourse.size();
    }

    class DrugViewHolder extends RecyclerView.ViewHolder{
        private Drug drug; // 药品
        private TextView drugName;
        private TextView drugSubTitle;
        private TextView drugDosage; // 药品剂量
        private TextView drugCount; // 药品数量

        public DrugViewHolder(View view) {
            super(view);
            drugName = (TextView) view.findViewById(R.id.drug_name);
            drugSubTitle = (TextView) view.findViewById(R.id.drug_sub_title);
            drugDosage = (TextView) view.findViewById(R.id.drug_dosage);
            drugCount = (TextView) view.findViewById(R.id.drug_count);
        }

        public void setDrug(Drug drug) {
            this.drug = drug;
            // Proprietary and popular names are joined with a hyphen.
            drugName.setText(drug.getProprietaryName() + "-" + drug.getPopularName());
            // Brackets, commas and double quotes are removed from the dosage times, so a string
            // such as ["a","b"] shows as ab. A null dosage times value throws here.
            drugDosage.setText("用法用量：" + drug.getDosageTimes().replace("[","").replace("]","").replace(",","").replace("\"","") + "，每次" + drug.getDosageCount() + drug.getDosageUnit() + "，"+ drug.getDrugUsage());
            drugSubTitle.setText(drug.getDrugStandard() + "/" + drug.getDrugUnit());
            // The count and unit are concatenated with no space, for example 2 and a unit u give
            // 2u.
            drugCount.setText("数量：" + drug.getDrugCount() + drug.getDrugUnit());
        }
    }
}
