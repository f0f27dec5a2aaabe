/*
 * Lists the drugs of one prescription as rows in a RecyclerView. setDrug replaces the adapter's
 * own list and refreshes it, onCreateViewHolder inflates one row layout per holder, and
 * onBindViewHolder hands the drug at each position to the nested holder, which formats name,
 * specification, dosage and quantity into four text views.
 */
package com.welveza.followup.prescriptionPlus.prescriptionHistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welveza.followup.R;
import com.welveza.followup.prescriptionPlus.module.Drug;

import java.util.ArrayList;
import java.util.List;

public class HistoryRpAdapter extends RecyclerView.Adapter {
    /**
     * Holds its own list: setDrug copies the entries in, so later edits to the caller's list don't
     * show until setDrug runs again.
     */
    private List<Drug> datasourse = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;

    public HistoryRpAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setDrug(List<Drug> drugs){
        // Clearing first means the rows reflect only the latest list, never a mix of old and new
        // drugs.
        datasourse.clear();
        datasourse.addAll(drugs);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=layoutInflater.inflate(R.layout.fu_pres_history_rp_item_layout,parent,false);
        DrugViewHolder drugViewHolder=new DrugViewHolder(view);
        return drugViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates DrugViewHolder.
        DrugViewHolder drugViewHolder= (DrugViewHolder) holder;
        drugViewHolder.setDrug(datasourse.get(position));
    }

    @Override
    public int getItemCount() {
        return datasourse.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class DrugViewHolder extends RecyclerView.ViewHolder{
        private TextView drugName;
        private TextView drugSubTitle;
        private TextView drugDosage;
        private TextView drugCount;
        public DrugViewHolder(View itemView) {
            super(itemView);
            drugName=itemView.findViewById(R.id.drug_name);
            drugSubTitle=itemView.findViewById(R.id.drug_sub_title);
            drugDosage=itemView.findViewById(R.id.drug_dosage);
            drugCount=itemView.findViewById(R.id.drug_count);
        }

        public void setDrug(Drug drug) {
            // Proprietary and popular name are joined with a hyphen.
            drugName.setText(drug.getProprietaryName()+"-"+drug.getPopularName());
            // Brackets, commas and double quotes are stripped from the dosage times, so an array
            // text such as ["08:00", "20:00"] becomes 08:00 20:00; items without spaces between
            // them would run together.
            String dosageTimes=drug.getDosageTimes().replace("[","").replace("]","").replace(",","").replace("\"","");
            // The dosage line is a fixed label, the cleaned times, the per-dose amount with its
            // unit, then the usage text, joined with full-width commas.
            drugDosage.setText("用法用量："+dosageTimes+"，每次"+drug.getDosageCount()+drug.getDosageUnit()+"，"+drug.getDrugUsage());
            drugSubTitle.setText(drug.getDrugStandard()+"/"+drug.getDrugUnit());
            drugCount.setText("x"+drug.getDrugCount());
        }
    }
}
