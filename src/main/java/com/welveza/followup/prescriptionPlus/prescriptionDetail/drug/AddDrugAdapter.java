/*
 * Binds a list of drugs to rows that show a highlighted name and an add button, and passes row
 * taps and button taps to an onClickLister. The screen replaces or extends the rows through
 * setDrugs and addDrugs and sets the search term used for highlighting. On each bind, the row's
 * drug number is compared with addedList to show the button either as already added and disabled,
 * or as enabled.
 */
package com.welveza.followup.prescriptionPlus.prescriptionDetail.drug;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.prescriptionPlus.module.Drug;
import com.welveza.followup.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AddDrugAdapter extends RecyclerView.Adapter<AddDrugViewHolder> {

    private String searchName;
    private List<Drug> dataSource = new ArrayList<>();
    private onClickLister listen;
    private List<Drug> addedList;

    /**
     * Keeps the passed list itself, so setDrugs and addDrugs also change the caller's list.
     */
    public AddDrugAdapter(List<Drug> data, onClickLister onClickLister, List<Drug> addList) {
        dataSource = data;
        listen = onClickLister;
        addedList = addList;
    }

    private int count;

    public void setCount(int count) {
        this.count = count;
        notifyItemChanged(1);
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    /**
     * A null list just empties the rows.
     */
    public void setDrugs(List<Drug> drugs) {
        dataSource.clear();
        if (drugs != null) {
            dataSource.addAll(drugs);
        }
        notifyDataSetChanged();
    }

    public void addDrugs(List<Drug> drugs) {
        dataSource.addAll(drugs);
        notifyDataSetChanged();
    }

    @Override
    public AddDrugViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_drug_list_item_layout, parent, false);
        return new AddDrugViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AddDrugViewHolder viewHolder, int itemType) {
        // The second argument is the row position, used as an index into dataSource.
        onPatientBindViewHolder(viewHolder, dataSource.get(itemType));
    }

    public void onPatientBindViewHolder(final AddDrugViewHolder holder, Drug drug) {
        holder.setDrug(drug);
        // Highlights the current search term within the name, in the main colour.
        holder.getTitle().setText(StringUtils.highlight(drug.getProprietaryName() + "-" + drug.getPopularName(),
                searchName, holder.getTitle().getResources().getColor(R.color.xsl_main)));

        // Taps go through the repeat-click guard, reach the listener with this row's drug, and are
        // then reported to the tracking helper.
        BaseActivity.preventRepeatedClick(holder.itemView,
                v -> {
                    listen.itemOnClick(drug);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
        BaseActivity.preventRepeatedClick(holder.getBtnAdd(),
                v -> {
                    listen.addItemOnClick(drug);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
        // Matches by drug number, and a drug already in addedList returns early with a disabled
        // button. Otherwise the button is reset below, because rows are recycled and may still
        // carry another drug's disabled state.
        if (addedList != null && addedList.size() > 0) {
            boolean isAdded = false;
            for (Drug m : addedList) {
                if (m.getDrugNo().equals(drug.getDrugNo())) {
                    isAdded = true;
                    break;
                }
            }

            if(isAdded){
                holder.getBtnAdd().setEnabled(false);
                holder.getBtnAdd().setText("已添加");
                return;
            }
        }

        holder.getBtnAdd().setEnabled(true);
        holder.getBtnAdd().setText("加入处方");


    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    public interface onClickLister {
        void itemOnClick(Drug drug);

        void addItemOnClick(Drug drug);
    }
}
