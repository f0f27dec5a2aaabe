/*
 * Feeds a RecyclerView with a list of patient records, inserting a synthetic YEAR entry wherever
 * the year changes between consecutive records. Each row's view type comes from the record's item
 * type and selects a holder. Rows of type -1 are built as RecordYearViewHolder and serve as pinned
 * positions through the PinnedHeaderAdapter hooks, receiving the sort string when bound. Rows are
 * only ever appended, by setData after a clear or by addFormerData, which reports the inserted
 * range instead of reloading.
 */
package com.welveza.patient.record;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.record.BasicRecord;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.patient.R;
import com.welveza.patient.base.BaseActivity;
import com.welveza.views.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends PinnedHeaderAdapter<RecyclerView.ViewHolder> {

    private List<BasicRecord> recordInfoList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private String patientName;
    /**
     * Passed to year holders when they are bound.
     */
    private String sort="desc";

    public RecordAdapter(List<BasicRecord> lists) {
        addRecordList(lists);
    }

    public void setSort(String sort){
        this.sort = sort;
    }
    public void setPatientName(String patientName){
        this.patientName = patientName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case 0:
                return new RecordDefaultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_record_item_case, parent, false));
            case -1:
                return new RecordYearViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_record_item_year, parent, false));
            case 3://病历
                return new RecordMedicalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_record_item_case, parent, false));
            case 7://门诊模板笔记
                return new RecordTemplateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_record_item_case, parent, false));
            case 9://住院病程
                return new RecordCaseHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_record_item_course, parent, false));
            case 10://医嘱
                return new RecordOrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_record_item_order, parent, false));
            case 11://新版笔记
                return new RecordContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_record_item_course, parent, false));
            case 12://短信
                return new RecordSmsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_record_item_ssm, parent, false));
            case 13://拨打记录
                return new RecordCallViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_record_item_ssm, parent, false));
            default:
                return new RecordDefaultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_record_item_case, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end fall back to type 0, the default holder.
        if (recordInfoList != null && position < recordInfoList.size() && recordInfoList != null) {
            return recordInfoList.get(position).getItemType();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only a year holder at position 0 shows its pinned appearance; those further down are
        // bound with it hidden.
        if (position == 0) {
            if (holder instanceof RecordYearViewHolder) {
                ((RecordYearViewHolder)holder).setPinnedView(sort);
            }
        } else {
            if (holder instanceof RecordYearViewHolder) {
                ((RecordYearViewHolder) holder).setPinnedViewGone(sort);
            }
        }
        //新版笔记有名字显示
        if(holder instanceof  RecordContentViewHolder){
            ((RecordContentViewHolder) holder).setPatientName(patientName);
        }
        ((RecordViewHolder) holder).setRecord(recordInfoList.get(position));
        // The listener captures the bind-time position and must be set through
        // setOnItemClickListener before any row is clicked.
        BaseActivity.preventRepeatedClick(holder.itemView, view -> {
            onItemClickListener.onItemClick(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

    }

    @Override
    public int getItemCount() {
        return recordInfoList.size();
    }


    public void setData(List<BasicRecord> data) {
        recordInfoList.clear();
        addRecordList(data);
        notifyDataSetChanged();
    }

    public void addFormerData(List<BasicRecord> data) {
        if (data != null && !data.isEmpty()) {
            // Java evaluates arguments left to right, so the start index is the size before
            // addRecordList appends, and the count includes any YEAR entries it adds.
            notifyItemRangeInserted(recordInfoList.size(), addRecordList(data));
        }
    }

    public void addFormerData(BasicRecord basicRecord) {
        notifyItemRangeInserted(recordInfoList.size(), addRecord(basicRecord, 0));
    }



    public BasicRecord getItem(int pos) {
        return recordInfoList.get(pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public void onBindPinnedViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Pinned positions are only those of view type -1, which onCreateViewHolder builds as
        // RecordYearViewHolder, so the cast below holds.
        super.onBindPinnedViewHolder(viewHolder, position);
        ((RecordYearViewHolder)viewHolder).setPinnedView(sort);
    }
    @Override
    public boolean isPinnedPosition(int position) {

        if ( position >=0 && position < recordInfoList.size() && -1 == getItemViewType(position)) {
            return true;
        } else {
            return false;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    /**
     * Appends records, inserting a YEAR entry before each record whose year differs from the
     * previous one, and returns how many rows were added. The comparison starts from the year of
     * the current last entry, always a real record because each YEAR entry is followed by one; on
     * an empty list it starts at 0, so the first YEAR entry gets container id 1. Example: a list
     * ending in a 2023 record plus [2023 A, 2022 B, 2022 C] adds A, YEAR 2022, B, C and returns 4.
     */
    private int addRecordList(List<BasicRecord> list) {
        int count = 0;
        if (list != null && list.size() > 0) {
            int currentYear = 0;
            if (recordInfoList != null && recordInfoList.size() > 0) {
                currentYear = TimeUtil.getYear(recordInfoList.get(recordInfoList.size() - 1).getUpdatedTimestamp());
            }
            for (BasicRecord basicRecord : list) {
                int year = TimeUtil.getYear(basicRecord.getUpdatedTimestamp());
                if (currentYear != TimeUtil.getYear(basicRecord.getUpdatedTimestamp())) {
                    BasicRecord yearRecord = new BasicRecord();
                    yearRecord.setTemplateType("YEAR");
                    yearRecord.setRecordUid(String.valueOf(year));
                    if (currentYear == 0) {
                        yearRecord.setContainerId(1);
                    }
                    recordInfoList.add(yearRecord);
                    count++;
                }
                currentYear =  year;
                recordInfoList.add(basicRecord);
                count++;

            }
        }

        return count;
    }

    /**
     * Single-record form of addRecordList: the currentYear argument only matters when the list is
     * empty, and the result is 2 when a YEAR entry was needed and 1 otherwise.
     */
    private int addRecord(BasicRecord basicRecord, int currentYear){
        if (basicRecord == null) {
            return 0;
        }
        if (recordInfoList != null && recordInfoList.size() > 0) {
            currentYear = TimeUtil.getYear(recordInfoList.get(recordInfoList.size() - 1).getUpdatedTimestamp());
        }
        int year = TimeUtil.getYear(basicRecord.getUpdatedTimestamp());
        if (currentYear != year) {
            BasicRecord yearRecord = new BasicRecord();
            yearRecord.setTemplateType("YEAR");
            yearRecord.setRecordUid(String.valueOf(year));
            if (currentYear == 0) {
                yearRecord.setContainerId(1);
            }
            recordInfoList.add(yearRecord);
            recordInfoList.add(basicRecord);
            return 2;
        } else {
            recordInfoList.add(basicRecord);
            return 1;
        }
    }
}
