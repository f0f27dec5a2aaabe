/*
 * A list adapter that shows patient search results as rows and lets the user pick patients in
 * order, up to needPatientNum, with each picked row showing its 1-based pick position. itemClick
 * toggles a pick and refreshes, and getView reads checkedPatients to draw the marks.
 * checkNeedPatientNum compares the number of picks with the limit, using the operator held in
 * sign. The list passed to the constructor is kept by reference, so addPatient and setPatientUsed
 * change the caller's list too.
 */
package com.seltetro.patient.courseLibrary;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.StringUtils;
import com.seltetro.patient.search.models.SearchPatientInfo;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SelectPatientAdapter extends BaseAdapter {

	private Context context;
	private List<SearchPatientInfo> patientInfos;
	/**
	 * Upper bound on picks enforced by itemClick, and the target count for the '=', '>' and '<'
	 * checks.
	 */
	private int needPatientNum;
	/**
	 * Comparison used by checkNeedPatientNum: '=' exact, '>' at least, '<' at most, '&' every
	 * loaded row; any other char makes the check fail.
	 */
	private char sign;

	public SelectPatientAdapter(Context context, List<SearchPatientInfo> patients, int needPatientNum,char sign) {
		this.context = context;
		this.patientInfos = patients;
		this.needPatientNum = needPatientNum;
		this.sign = sign;
	}

	/**
	 * Picks in the order they were made; a row's number is its index here plus one, and matching
	 * uses the patients' equals.
	 */
	private List<SearchPatientInfo> checkedPatients = new LinkedList<SearchPatientInfo>();
	/**
	 * 所有联网数据加载完成
	 */
	private boolean isloadCompelet = false;

	@Override
	public int getCount() {
		return patientInfos.size();
	}

	@Override
	public Object getItem(int i) {
		return patientInfos.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ItemHolder holder = new ItemHolder();
		// Only a fresh row inflates and looks up its views; a recycled row reuses the holder
		// stored in its tag.
		if (view == null) {
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_patient_item_layout, null);
			holder = new ItemHolder();
			holder.patientNumber = (TextView) view.findViewById(R.id.patient_number);
			holder.patientName = (TextView) view.findViewById(R.id.patient_name);
			holder.patientUserStatus = (TextView) view.findViewById(R.id.patient_use_status);
			holder.patientOtherInfo = (TextView) view.findViewById(R.id.patient_other_info);
			holder.followUpMsg = (ImageView) view.findViewById(com.welveza.followup.R.id.follow_up_msg);
			holder.patientSex = (TextView) view.findViewById(R.id.patient_sex);
			holder.patientAge = (TextView) view.findViewById(R.id.patient_age);
			holder.patientUpdateTime = (TextView) view.findViewById(R.id.patient_update_time);
			holder.peddingTotalView = (TextView) view.findViewById(com.welveza.followup.R.id.patient_pedding_total);
			holder.status = (TextView) view.findViewById(R.id.patient_status);
			holder.tagsContainer = (LinearLayout)view.findViewById(com.welveza.followup.R.id.tags_container);
			holder.splitLine = view.findViewById(com.welveza.followup.R.id.split_line);
			holder.checkbox = (TextView) view.findViewById(com.obleren.R.id.checkbox);
			view.setTag(holder);
		} else {
			holder = (ItemHolder) view.getTag();
		}

		SearchPatientInfo patientInfo = (SearchPatientInfo) getItem(i);
		setPatient(patientInfo, holder);

		holder.checkbox.setTag(patientInfo);
		// Example: after picking A and then C, C's row shows "2"; unpicked rows must be cleared
		// because a recycled row may still carry an old number.
		if (checkedPatients.contains(patientInfo)) {
			holder.checkbox.setText(""+(checkedPatients.indexOf(patientInfo)+1));
			holder.checkbox.setBackground(context.getResources().getDrawable(R.drawable.patient_select_bac));
		} else {
			holder.checkbox.setText("");
			holder.checkbox.setBackground(context.getResources().getDrawable(R.drawable.patient_unselect_bac));
		}
		return view;
	}

	public int getNeedPatientNum() {
		return needPatientNum;
	}

	public void setLoadCompelet() {
		isloadCompelet = true;
	}

	/**
	 * Example: sign '>' with needPatientNum 3 and 4 picks gives true; sign '<' with 0 picks gives
	 * true; sign '&' gives false until setLoadCompelet has been called.
	 */
	public boolean checkNeedPatientNum() {
		if ('=' == sign) {
			if (checkedPatients.size() == needPatientNum) {
				return true;
			}
		} else if ('>' == sign) {
			if (checkedPatients.size() >= needPatientNum) {
				return true;
			}
		}else if ('<' == sign){
			if (checkedPatients.size() <= needPatientNum) {
				return true;
			}
		}else if ('&' == sign&&isloadCompelet) {
			if (checkedPatients.size() == patientInfos.size()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the live list, so changes made by a caller also change the marks drawn on the next
	 * refresh.
	 */
	public List<SearchPatientInfo> getCheckedPatients() {
		return checkedPatients;
	}

	/**
	 * Tapping a picked row removes it, which renumbers later picks: picks A, B, C, then unpick A,
	 * leaves B as 1 and C as 2.
	 */
	public void itemClick(int position) {
		SearchPatientInfo info = (SearchPatientInfo) getItem(position);
		if(info == null) {return;}
		if (checkedPatients.contains(info)) {
			checkedPatients.remove(info);
			notifyDataSetChanged();
		} else {
			//判断长度
			if (checkedPatients.size() < needPatientNum) {
				checkedPatients.add(info);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Caches a row's child views so that rebinding a recycled row skips the view lookups.
	 */
	class ItemHolder {
		TextView patientNumber;
		TextView patientName;
		TextView patientSex;
		TextView patientAge;
		TextView status;
		TextView patientUpdateTime;
		TextView peddingTotalView;
		TextView patientUserStatus;
		TextView patientOtherInfo;
		ImageView followUpMsg;
		TextView checkbox;
		LinearLayout tagsContainer;
		View splitLine;
	}

	/**
	 * Every field is written on each bind, both when it is shown and when it is hidden, so that no
	 * value from a recycled row leaks through.
	 */
	public void setPatient(SearchPatientInfo patientInfo, ItemHolder  holder) {
		String number = patientInfo.getSerialNumber();
		setText(holder.patientNumber, number, context.getString(R.string.patient_info_num));
		setText(holder.patientName, patientInfo.getName(), context.getString(R.string.patient_name));
		setText(holder.patientSex, getGender(patientInfo), context.getString(R.string.patient_info_gender));
		setText(holder.patientAge, getAge(patientInfo), context.getString(R.string.patient_info_age));
		setText(holder.status, patientInfo.getPatientStatusName(), context.getString(R.string.patient_info_status));
		holder.patientUpdateTime.setText(TimeUtil.getFormatUpdateTime(patientInfo.getUpdateTime()));
		// A non-zero to-do count replaces the last-content line and the message icon with the
		// pending label; otherwise the icon is shown only when messageCount is above zero.
		if(patientInfo.getTodoTotal()!=0) {
			holder.peddingTotalView.setVisibility(View.VISIBLE);
			holder.patientOtherInfo.setVisibility(View.GONE);
			holder.followUpMsg.setVisibility(View.GONE);
			holder.peddingTotalView.setText(context.getString(com.welveza.followup.R.string.wait_to_resolve_with_num, patientInfo.getTodoTotal()));
		}else{
			holder.peddingTotalView.setVisibility(View.GONE);
			holder.patientOtherInfo.setVisibility(View.VISIBLE);
			holder.patientOtherInfo.setText(patientInfo.getLastContent());
			holder.followUpMsg.setVisibility(patientInfo.getMessageCount() > 0 ?View.VISIBLE : View.GONE);
		}

		// Tags and the split line are always hidden here, and the name's top margin is reset to
		// 20dp on each bind.
		ConstraintLayout.LayoutParams nameLp = (ConstraintLayout.LayoutParams) holder.patientName.getLayoutParams();
		holder.patientUserStatus.setVisibility(patientInfo.isUsed() ? View.VISIBLE : View.GONE);
		holder.tagsContainer.setVisibility(View.GONE);
		holder.splitLine.setVisibility(View.GONE);
		nameLp.setMargins(nameLp.leftMargin, ScreenUtil.dip2px(context, 20), nameLp.rightMargin, nameLp.bottomMargin);
		holder.patientName.setLayoutParams(nameLp);

	}
	/**
	 * A blank value shows the default label in the hint colour; both branches set the colour
	 * because rows are recycled.
	 */
	private void setText(TextView textView, String text , String defaultStr) {
		if (StringUtils.isBlank(text)) {
			textView.setTextColor(context.getResources().getColor(R.color.hint_color));
			textView.setText(defaultStr);
		} else {
			textView.setTextColor(context.getResources().getColor(R.color.subsidiary_color));
			textView.setText(text);
		}
	}

	/**
	 * Returns "" when the unit is empty or the age is 0, so setText falls back to the age label;
	 * for example, age 12 with unit "Y" gives "12Y".
	 */
	private String getAge(SearchPatientInfo patientInfo) {
		String result = "";
		if (TextUtils.isEmpty(patientInfo.getAgeUnit()) || patientInfo.getAge() == 0) {
			result = "";
		}else {
			result = patientInfo.getAge() + patientInfo.getAgeUnit();
		}
		return result;
	}

	/**
	 * An empty gender and the literal compared here both give "", which makes setText show the
	 * gender label instead.
	 */
	private String getGender(SearchPatientInfo patientInfo) {
		String result = "";
		if (TextUtils.isEmpty(patientInfo.getGender()) || "未知".equals(patientInfo.getGender())) {
			result = "";
		}else {
			result = patientInfo.getGender();
		}
		return result;
	}

	/**
	 * Appends a page of results; existing picks are kept.
	 */
	public void addPatient(List<SearchPatientInfo> datas) {
		patientInfos.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * Only ever sets used to true, and it matches each patient's ID against the given list with
	 * contains.
	 */
	public void setPatientUsed(List<Integer> userPatient) {
		for (SearchPatientInfo patient : patientInfos) {
			if (userPatient.contains(patient.getPatientId())) {
				patient.setUsed(true);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * IDs are turned into strings by concatenation, in row order.
	 */
	public List<String> getPatientIds() {
		List<String > ids = new ArrayList<>();
		for (SearchPatientInfo info : patientInfos) {
			ids.add(info.getPatientId()+"");
		}
		return ids;
	}

}
