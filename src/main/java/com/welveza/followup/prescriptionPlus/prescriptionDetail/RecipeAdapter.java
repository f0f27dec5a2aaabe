/*
 * A RecyclerView adapter that keeps an ordered list of Drug entries and shows each one as a row
 * from a single layout. Every method that changes the list calls notifyDataSetChanged to redraw
 * all rows, then passes the new size to the listener if one is set. Edit mode controls whether
 * each row shows its delete icon. Row taps go to the listener with the drug and its position, and
 * each tap is also sent to the analytics click tracker.
 */
package com.welveza.followup.prescriptionPlus.prescriptionDetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.prescriptionPlus.module.Drug;
import com.welveza.followup.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class RecipeAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The adapter owns this list, but getDatasourse returns the same list object, not a copy, so
     * changes made through it skip the redraw and the count callback.
     */
    private ArrayList<Drug> datasourse = new ArrayList<>();
    private Listener mlistener;
    private boolean isEdit;

    public RecipeAdapter(Context context, Listener mlistener,boolean isEdit) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.mlistener = mlistener;
        this.isEdit = isEdit;
    }

    // Replaces the drug with the same drug number, or appends it if none matches.
    public void updateDrug(Drug drug) {
        // i is declared outside the loop so it can show afterwards whether a match was found.
        // Remove plus add keeps the size the same, and break leaves i below the size. For three
        // entries with a match at index 1, i ends at 1 and nothing is appended. With no match, i
        // ends at 3 and the drug is appended.
        int i = 0;
        for ( ; i < datasourse.size(); i++) {
            if (datasourse.get(i).getDrugNo().equals(drug.getDrugNo())) {
                datasourse.remove(i);
                datasourse.add(i, drug);
                break;
            }
        }
        if (i == datasourse.size()) {
            datasourse.add(drug);
        }
        notifyDataSetChanged();
        if (mlistener != null) {
            mlistener.onCountChanged(getItemCount());
        }
    }
    public void setEdit(boolean b){
        isEdit = b;
        notifyDataSetChanged();
    }

    /**
     * position must be from 0 to size-1, or remove throws IndexOutOfBoundsException. The count
     * callback fires even though the size does not change.
     */
    public void updateDrug(Drug drug, int position) {
        datasourse.remove(position);
        datasourse.add(position, drug);
        notifyDataSetChanged();
        if (mlistener != null) {
            mlistener.onCountChanged(getItemCount());
        }
    }

    public void addDrug(Drug drug) {
        datasourse.add(drug);
        notifyDataSetChanged();
        if (mlistener != null) {
            mlistener.onCountChanged(getItemCount());
        }
    }

    /**
     * The list is emptied and refilled with the given elements, so it is not tied to the caller's
     * list. A null argument throws before anything is added, but only after the old entries have
     * been cleared.
     */
    public void setDrug(List<Drug> drugs) {
        datasourse.clear();
        datasourse.addAll(drugs);
        notifyDataSetChanged();
        if (mlistener != null) {
            mlistener.onCountChanged(getItemCount());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DrugViewHolder(layoutInflater.inflate(R.layout.fu_recipe_rp_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DrugViewHolder drugHolder = (DrugViewHolder) holder;
        final Drug drug = datasourse.get(position);
        drugHolder.setDrug(drug);
        // The lambda keeps the position from bind time. This stays correct because every change to
        // the list rebinds all rows.
        drugHolder.itemView.setOnClickListener(v -> {
            if (mlistener != null) {
                mlistener.onItemClick(drug, position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public int getItemCount() {
        return datasourse.size();
    }

    public ArrayList<Drug> getDatasourse() {
        return datasourse;
    }

    /**
     * IDs are just row indexes, so a row's ID changes when rows before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class DrugViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView drugCount;
        private TextView drugName;
        private TextView drugDosage;
        private TextView drugSubTitle;
        private TextView tvDrugRemark;
        private ImageView delete;
        private Drug drug;
        public DrugViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            delete = (ImageView) view.findViewById(R.id.delete);
            drugName = (TextView) view.findViewById(R.id.drug_name);
            drugSubTitle = (TextView) view.findViewById(R.id.drug_sub_title);
            drugDosage = (TextView) view.findViewById(R.id.drug_dosage);
            drugCount = (TextView) view.findViewById(R.id.drug_count);
            tvDrugRemark = (TextView) view.findViewById(R.id.tv_drug_remark);
        }

        public void setDrug(Drug drug) {
            this.drug = drug;
            drugName.setText(drug.getProprietaryName() + "-" + drug.getPopularName());
            // Brackets, commas and quotes are removed from the dosage times, so ["a","b"] becomes
            // ab. The result is then joined to the dose count, unit and usage with fixed text.
            drugDosage.setText(drug.getDosageTimes().replace("[", "").replace("]", "").replace(",", "").replace("\"", "") + "，每次" + drug.getDosageCount() + drug.getDosageUnit() + "，" + drug.getDrugUsage());
            drugSubTitle.setText(drug.getDrugStandard() + "/" + drug.getDrugUnit());
            drugCount.setText("x" + drug.getDrugCount());
            ImageUtil.loadImage(context, drug.getDrugImage()).into(image);
            // This is set on every bind so that recycled rows follow the current edit flag, which
            // is what setEdit relies on.
            delete.setVisibility(isEdit?View.VISIBLE:View.GONE);
            delete.setOnClickListener(v -> {
                if (this.drug != null) {
                    // The entry is removed by equality, not by index, so the first equal entry is
                    // removed wherever the row is now. The row-click listener is not called.
                    datasourse.remove(this.drug);
                    notifyDataSetChanged();
                    if (mlistener != null) {
                        mlistener.onCountChanged(getItemCount());
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            // Both branches set visibility because a recycled holder keeps the previous row's
            // state. A null or empty remark hides the view.
            if (TextUtils.isEmpty(drug.getDrugRemark())){
                tvDrugRemark.setVisibility(View.GONE);
            }else{
                tvDrugRemark.setVisibility(View.VISIBLE);
                tvDrugRemark.setText(drug.getDrugRemark());
            }
        }
    }

    /**
     * The adapter calls onCountChanged after every change it makes to the list, including deletes
     * and replacements that leave the size unchanged.
     */
    public interface Listener {
        void onItemClick(Drug drug, int position);

        void onCountChanged(int count);
    }
}
