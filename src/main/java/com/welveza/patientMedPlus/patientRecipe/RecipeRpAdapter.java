/*
 * Holds the drugs of a prescription for a RecyclerView and keeps a listener informed of changes.
 * Each update method rebuilds the whole list with notifyDataSetChanged and then reports the new
 * size through onCountChanged. Row taps go to onItemClick, and in edit mode each row's delete icon
 * removes its drug from the same backing list. getDataSourse hands out that live list, so changes
 * made through it skip the notify and count callbacks.
 */
package com.welveza.patientMedPlus.patientRecipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.patientMedPlus.patientRecipe.model.DrugBean;

import java.util.ArrayList;
import java.util.List;

public class RecipeRpAdapter extends RecyclerView.Adapter {
    /**
     * Backing list shared by the adapter and its view holders; it is created empty in the
     * constructor and never replaced.
     */
    private List<DrugBean> dataSourse;
    private LayoutInflater layoutInflater;
    private Listener mlistener;
    private Context context;
    /**
     * Fixed at construction; it decides whether rows show a delete icon.
     */
    private boolean isEdit;

    public interface Listener {
        void onItemClick(DrugBean drugBean, int position);

        void onCountChanged(int count);
    }

    public RecipeRpAdapter(Context context, Listener listener, boolean isEdit) {
        dataSourse = new ArrayList<>();
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        mlistener = listener;
        this.isEdit = isEdit;
    }

    /**
     * 替换
     *
     * @param drugBean
     */
    public void updateDrug(DrugBean drugBean) {
        // Example: with list [A,B,C] and a new bean carrying B's drugNo, the match is at i=1, B is
        // swapped for it in place and the loop breaks, so i=1 differs from size 3 and nothing is
        // appended. With no match the loop ends at i==size and the bean is appended.
        int i = 0;
        for (; i < dataSourse.size(); i++) {
            if (dataSourse.get(i).getDrugNo().equals(drugBean.getDrugNo())) {
                dataSourse.remove(i);
                dataSourse.add(i, drugBean);
                break;
            }
        }
        if (i == dataSourse.size())
            dataSourse.add(drugBean);
        notifyDataSetChanged();
        if (mlistener != null) {
            mlistener.onCountChanged(getItemCount());
        }
    }


    public void updateDrug(DrugBean drugBean, int i) {
        // Replaces by index; i must be a valid position, since remove throws
        // IndexOutOfBoundsException otherwise.
        dataSourse.remove(i);
        dataSourse.add(i, drugBean);
        notifyDataSetChanged();
        if (mlistener != null) {
            mlistener.onCountChanged(getItemCount());
        }
    }

    public void addDrug(DrugBean drugBean) {
        dataSourse.add(drugBean);
        notifyDataSetChanged();
        if (mlistener != null) {
            mlistener.onCountChanged(getItemCount());
        }
    }


    public void setDrug(List<DrugBean> drugBean) {
        // Copies the given items into the existing list rather than keeping the caller's list.
        dataSourse.clear();
        dataSourse.addAll(drugBean);
        notifyDataSetChanged();
        if (mlistener != null) {
            mlistener.onCountChanged(getItemCount());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DrugViewHolder(layoutInflater.inflate(R.layout.recipe_rp_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DrugViewHolder viewHolder = (DrugViewHolder) holder;
        DrugBean drugBean = dataSourse.get(position);
        viewHolder.setDrug(drugBean);
        // The click passes the bean and the position captured when this row was bound.
        viewHolder.itemView.setOnClickListener(view -> {
            mlistener.onItemClick(drugBean, position);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @Override
    public int getItemCount() {
        return dataSourse.size();
    }

    public List<DrugBean> getDataSourse() {
        return dataSourse;
    }

    @Override
    public long getItemId(int i) {
        // Ids are simply the row positions.
        return i;
    }

    class DrugViewHolder extends RecyclerView.ViewHolder {

        private DrugBean drug;
        private TextView drugName;
        private TextView drugSubTitle;
        private TextView drugCount;
        private ImageView delete;


        public DrugViewHolder(View itemView) {
            super(itemView);
            delete = itemView.findViewById(io.dcloud.base.R.id.delete);
            drugName = itemView.findViewById(R.id.drug_name);
            drugSubTitle = itemView.findViewById(R.id.drug_sub_title);
            drugCount = itemView.findViewById(R.id.drug_count);
            // Outside edit mode the delete icon is hidden and never gets a listener.
            if (!isEdit) {
                delete.setVisibility(View.GONE);
            } else
                delete.setOnClickListener(view -> {
                    // drug stays null until setDrug binds a bean; List.remove(Object) drops the
                    // first element equal to the bound bean.
                    if (drug != null) {
                        dataSourse.remove(drug);
                        notifyDataSetChanged();
                        if (mlistener != null) {
                            mlistener.onCountChanged(getItemCount());
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                });
        }

        public void setDrug(DrugBean drug) {
            this.drug = drug;
            drugName.setText(drug.getProprietaryName() + "-" + drug.getPopularName());
            // Dosage times have brackets, commas and double quotes stripped, so ["a","b"] shows as
            // ab, followed by the per-dose count and unit and then the usage text.
            drugSubTitle.setText("用法用量：" + drug.getDosageTimes().replace("[", "").replace("]", "").replace(",", "").replace("\"","") + "，每次" + drug.getDosageCount() + drug.getDosageUnit() + "，" + drug.getDrugUsage());
            drugCount.setText("x" + drug.getDrugCount());
        }
    }
}
