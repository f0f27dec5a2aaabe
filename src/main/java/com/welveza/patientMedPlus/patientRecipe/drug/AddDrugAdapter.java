/*
 * Binds a list of DrugBean search results into RecyclerView rows, one per element of dataSource.
 * Rows are inflated from one layout into AddDrugViewHolder. At bind time the holder fills the row,
 * the title is replaced with a version highlighting searchName, and the row and its add button
 * report the bound bean to the onClickLister.
 */
package com.welveza.patientMedPlus.patientRecipe.drug;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.util.StringUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.patientMedPlus.patientRecipe.model.DrugBean;

import java.util.ArrayList;
import java.util.List;

public class AddDrugAdapter extends RecyclerView.Adapter<AddDrugViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list object, and setDrugs and
     * addDrugs then change that same list in place.
     */
    private List<DrugBean> dataSource = new ArrayList<>();
    private onClickLister listen;
    private String searchName ;
    private String status;
    private int count;

    public AddDrugAdapter(List<DrugBean> dataSource, onClickLister listen) {
        this.dataSource = dataSource;
        this.listen = listen;
    }

    /**
     * Only the row at position 1 is rebound.
     */
    public void setCount(int count) {
        this.count = count;
        notifyItemChanged(1);
    }

    /**
     * No refresh is requested, so the new highlight appears only when rows are next bound.
     */
    public void setSearchName(String searchName){
        this.searchName = searchName;
    }

    public void setDrugs (List<DrugBean> data) {
        this.dataSource.clear();
        if (data != null) {
            this.dataSource.addAll(data);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Unlike setDrugs, this requires non-null data, since addAll is called on it directly.
     */
    public void addDrugs (List<DrugBean> data) {
        this.dataSource.addAll(data);
        this.notifyDataSetChanged();
    }

    @Override
    public AddDrugViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drug_list_item_layout, parent, false);
        return new AddDrugViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddDrugViewHolder holder, int position) {
        onPatientBindViewHolder(holder, dataSource.get(position));
    }

    public void onPatientBindViewHolder(AddDrugViewHolder holder, DrugBean drugBean) {
        holder.setDrug(drugBean);
        // This overwrites the plain title that setDrug just set, highlighting the search term in
        // the main color.
        holder.getTitle().setText(StringUtils.highlight(drugBean.getProprietaryName() + "-" + drugBean.getPopularName(),searchName,holder.getTitle().getResources().getColor(com.obleren.R.color.xsl_main)));
        // Listeners are reattached on each bind, so a recycled row reports the bean it currently
        // shows.
        BaseActivity.preventRepeatedClick(holder.itemView,view -> {
            listen.itemOnClick(drugBean);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        BaseActivity.preventRepeatedClick(holder.getBtnAdd(),view -> {
            listen.addItemOnClick(drugBean);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    public interface onClickLister {

        void itemOnClick(DrugBean drugBean);

        void addItemOnClick(DrugBean drugBean);
    }
}
