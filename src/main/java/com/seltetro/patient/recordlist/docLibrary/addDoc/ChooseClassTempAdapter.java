/*
 * Feeds a list of DocClassTempInfo entries into a RecyclerView, one row per entry with a title and
 * a checkbox. Each row reports its checkbox toggles and row taps through onClickLister with the
 * row position. The caller must update the shared list, because the adapter keeps no selection
 * state of its own.
 */
package com.seltetro.patient.recordlist.docLibrary.addDoc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.seltetro.patient.model.DocClassTempInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

public class ChooseClassTempAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DocClassTempInfo> tempInfos;
    private final String projectId;
    private onClickLister listen;

    public ChooseClassTempAdapter(String projectId, List<DocClassTempInfo> tempInfos, onClickLister listen) {
        this.projectId = projectId;
        this.tempInfos = tempInfos;
        this.listen = listen;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root params from the layout, so full-width,
        // wrap-height params are set here explicitly.
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_choosetemp_list_item, null);
        view.setLayoutParams(layoutParams);
        ChooseClassTempItemViewHolder item = new ChooseClassTempItemViewHolder(view);
        return item;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChooseClassTempItemViewHolder itemViewHolder = (ChooseClassTempItemViewHolder) holder;
        // Positions are stored as tags and read back when an event fires, so a recycled holder
        // reports the position of its latest binding.
        itemViewHolder.check.setTag(position);
        itemViewHolder.itemView.setTag(position);
        DocClassTempInfo classTempInfo = tempInfos.get(position);
        itemViewHolder.check.setOnCheckedChangeListener((buttonView, isChecked) -> {
            int tag = (int) buttonView.getTag();
            listen.checkChange(tag,isChecked);
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);

        });
        itemViewHolder.itemView.setOnClickListener(view -> {
            int tag = (int) view.getTag();
            listen.itemOnClick(tag,classTempInfo);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // The checkbox listener is already attached at this point. If binding changes a recycled
        // checkbox's state, checkChange fires with this position and the item's own stored value.
        itemViewHolder.setClassTemp(classTempInfo);
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return tempInfos==null?0:tempInfos.size();
    }

    public interface onClickLister{
        public void checkChange(int position,boolean isCheck);
        public void itemOnClick(int position,DocClassTempInfo tempInfo);
    }
}
