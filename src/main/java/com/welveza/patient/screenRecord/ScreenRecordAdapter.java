/*
 * RecyclerView adapter for the filtered record list. Each record's item type picks a holder class
 * and layout, and unknown types fall back to the default holder. Every holder is switched to
 * screen mode before it binds its record. Rows can be removed by position or by uid. More records
 * can be appended in bulk, or one at a time with a year divider row added when the year changes.
 */
package com.welveza.patient.screenRecord;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.record.BasicRecord;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.patient.R;
import com.welveza.patient.base.BaseActivity;
import com.welveza.patient.record.RecordCallViewHolder;
import com.welveza.patient.record.RecordCaseHistoryViewHolder;
import com.welveza.patient.record.RecordContentViewHolder;
import com.welveza.patient.record.RecordDefaultViewHolder;
import com.welveza.patient.record.RecordMedicalViewHolder;
import com.welveza.patient.record.RecordOrderViewHolder;
import com.welveza.patient.record.RecordSmsViewHolder;
import com.welveza.patient.record.RecordTemplateViewHolder;
import com.welveza.patient.record.RecordViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ScreenRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * The constructor replaces this list with the caller's list, so the adapter works on that
	 * shared list. `setData` then clears and refills it in place.
	 */
	private List<BasicRecord> recordInfoList = new ArrayList<>();
	private OnItemClickListener onItemClickListener;
	private String patientName;
	private String sort = "desc";

	public ScreenRecordAdapter(List<BasicRecord> recordInfoList) {
		this.recordInfoList = recordInfoList;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The view type comes from the record's `getItemType`. Several types share one layout but
		// get different holders, and any type not listed, including 0, gets the default holder.
		switch (viewType) {
			case 3:
				return new RecordMedicalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_record_item_case, parent, false));
			case 7:
				return new RecordTemplateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_record_item_case, parent, false));
			case 9:
				return new RecordCaseHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_record_item_course, parent, false));
			case 10:
				return new RecordOrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_record_item_order, parent, false));
			case 11:
				return new RecordContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_record_item_course, parent, false));
			case 12:
				return new RecordSmsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_record_item_ssm, parent, false));
			case 13:
				return new RecordCallViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_record_item_ssm, parent, false));
			default:
				return new RecordDefaultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_record_item_case, parent, false));
		}
	}

	@Override
	public int getItemViewType(int position) {
		// A null list or an out-of-range position yields 0, which `onCreateViewHolder` maps to the
		// default holder.
		return recordInfoList != null && position < recordInfoList.size() ? recordInfoList.get(position).getItemType() : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		((RecordViewHolder) holder).setScreen(true);
		if (holder instanceof RecordContentViewHolder) {
			((RecordContentViewHolder) holder).setPatientName(patientName);
		}
		((RecordViewHolder) holder).setRecord(recordInfoList.get(position));
		// The listener captures the position at bind time, and `onItemClickListener` must be set
		// before any row is clicked.
		BaseActivity.preventRepeatedClick(holder.itemView, view -> {
			onItemClickListener.onItemClick(position);
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
		});
	}

	public void removeItemView(int position) {
		// Positions at or beyond the list size are ignored.
		if (recordInfoList.size() > 0 && recordInfoList.size() > position) {
			recordInfoList.remove(position);
			notifyItemRemoved(position);
			// Rebinding every row after the removed one refreshes the positions their click
			// listeners captured. For example, removing index 2 of 5 rebinds the range starting at
			// 2 with 2 rows.
			notifyItemRangeChanged(position, recordInfoList.size() - position);
		}
	}

	/**
	 * Only the first row whose uid matches is removed. `recordId` must not be null.
	 */
	public void removeItemView(String recordId) {
		if (recordInfoList.size() > 0) {
			for (int i = 0; i < recordInfoList.size(); i++) {
				if (recordId.equals(recordInfoList.get(i).getRecordUid())) {
					recordInfoList.remove(i);
					notifyItemRemoved(i);
					notifyItemRangeChanged(i, recordInfoList.size() - i);
					return;
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		return recordInfoList.size();
	}

	/**
	 * 设置数据
	 */
	public void setData(List<BasicRecord> basicRecordList) {
		// `basicRecordList` must not be null, because `addAll` reads it.
		recordInfoList.clear();
		recordInfoList.addAll(basicRecordList);
		notifyDataSetChanged();
	}

	/**
	 * 加载更多
	 */
	public void addFormerData(List<BasicRecord> basicRecords) {
		if (basicRecords == null || basicRecords.isEmpty()) {
			return;
		}
		// The old size is where the new rows begin. For example, 10 rows plus 5 more inserts the
		// range starting at 10 with 5 rows.
		int start = recordInfoList.size();
		recordInfoList.addAll(basicRecords);
		notifyItemRangeInserted(start, basicRecords.size());
	}

	public void addFormerData(BasicRecord basicRecord) {
		// Arguments are evaluated left to right, so the start index is taken before `addRecord`
		// appends its 1 or 2 rows.
		notifyItemRangeInserted(recordInfoList.size(), addRecord(basicRecord, 0));
	}

	public BasicRecord getItem(int position) {
		return recordInfoList.get(position);
	}

	public interface OnItemClickListener{
		void onItemClick(int position);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Appends records and inserts a year divider before each record whose year differs from the
	 * row before it. It returns the number of rows added, dividers included.
	 */
	private int addRecordList(List<BasicRecord> record_infos) {
		int count = 0;
		if (record_infos != null && record_infos.size() > 0) {
			// When the list is empty, `preYear` stays 0, so the first record always gets a
			// divider, and that divider is marked with container id 1.
			int preYear = 0;
			if (recordInfoList != null && recordInfoList.size() > 0) {
				preYear = TimeUtil.getYear(recordInfoList.get(recordInfoList.size() - 1).getUpdatedTimestamp());
			}
			for (BasicRecord recordInfo : record_infos) {
				int currentYear = TimeUtil.getYear(recordInfo.getUpdatedTimestamp());
				if (preYear != TimeUtil.getYear(recordInfo.getUpdatedTimestamp())) {
					BasicRecord yearRecord = new BasicRecord();
					yearRecord.setTemplateType("YEAR");
					yearRecord.setRecordUid(String.valueOf(currentYear));
					if (preYear == 0) {
						yearRecord.setContainerId(1);
					}
					recordInfoList.add(yearRecord);
					count++;
					preYear = currentYear;
				}
				recordInfoList.add(recordInfo);
				count++;
			}
		}
		return count;
	}

	/**
	 * The passed `preYear` is only used when the list is empty. Otherwise the last row's year
	 * replaces it.
	 */
	private int addRecord(BasicRecord recordInfo, int preYear) {
		if (recordInfo == null)
			return 0;
		if (recordInfoList != null && recordInfoList.size() > 0) {
			preYear = TimeUtil.getYear(recordInfoList.get(recordInfoList.size() - 1).getUpdatedTimestamp());
		}
		int currentYear = TimeUtil.getYear(recordInfo.getUpdatedTimestamp());
		// If the new record's year differs from the last row's year, a divider for the new year is
		// added before the record and 2 is returned. If the years match, only the record is added
		// and 1 is returned.
		if (preYear != currentYear) {
			BasicRecord yearRecord = new BasicRecord();
			yearRecord.setTemplateType("YEAR");
			yearRecord.setRecordUid(String.valueOf(currentYear));
			if (preYear == 0) {
				yearRecord.setContainerId(1);
			}
			recordInfoList.add(yearRecord);
			recordInfoList.add(recordInfo);
			return 2;
		}
		recordInfoList.add(recordInfo);
		return 1;
	}

}
