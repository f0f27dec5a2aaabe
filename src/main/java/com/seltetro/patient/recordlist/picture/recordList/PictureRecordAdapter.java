/*
 * Binds PictureRecord entries to RecyclerView rows, creating a holder only for item type 2 and
 * handing each record to its holder through RecordViewHold.setRecord. getItemCount counts only
 * type-2 records, since the list may also hold entries of other types. setData replaces the list,
 * addFormerData prepends older records at index 0, and row taps are reported by position to a
 * single OnItemClickListener.
 */
package com.seltetro.patient.recordlist.picture.recordList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.seltetro.patient.model.record.PictureRecord;
import com.seltetro.patient.recordlist.components.RecordViewHold;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

public class PictureRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * The list passed in is kept and not copied; addFormerData changes it in place, so it must allow
   * insertion.
   */
  private List<PictureRecord> recordInfoList;

  private OnItemClickListener onItemClickListener;


  public PictureRecordAdapter(List<PictureRecord> recordInfoList) {
    this.recordInfoList = recordInfoList;
  }


  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if(viewType == 2) {
      return new RecordPictureViewHold(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.picture_record_item, parent, false));
    }
    return null;
  }


  @Override
  public int getItemViewType(int position) {
    // The view type comes from each record; only type 2 gets a holder here.
    return recordInfoList.get(position).getItemType();
  }


  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position) {
    ((RecordViewHold) holder).setRecord(recordInfoList.get(position));
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // setOnItemClickListener must have been called before any tap; the position reported is
        // the one captured when the row was bound.
        PictureRecordAdapter.this.onItemClickListener.onItemClick(position);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });
  }

  /**
   *
   * @return 返回图片的个数，因为档案按年份分组把年份算为一条档案数据
     */
  @Override
  public int getItemCount() {
    int count = 0;
    for(PictureRecord record:recordInfoList){
      if(record.getItemType() == 2){
        ++count;
      }
    }
    return count;
  }


  public void setData(List<PictureRecord> recordInfoList) {
    this.recordInfoList = recordInfoList;
    notifyDataSetChanged();
  }


  public void addFormerData(List<PictureRecord> formerData) {
    // An empty batch returns early, so no full refresh is triggered.
    if (formerData.isEmpty()) {
      return;
    }
    // Prepending shifts every existing index by the batch size, which is why a full data-set
    // refresh is notified.
    recordInfoList.addAll(0, formerData);
    notifyDataSetChanged();
  }



  /**
   * Indexes the full list, entries of every item type included.
   */
  public PictureRecord getItem(int position){
    return recordInfoList.get(position);
  }


  /**
   * The interface On item click listener for recycler view span
   */
  interface OnItemClickListener {

    /**
     * On item click.
     *
     * @param position the position
     */
    void onItemClick(int position);

  }


  public void setOnItemClickListener(OnItemClickListener listener) {
    this.onItemClickListener = listener;
  }
}
