/*
 * Feeds a list view with search results: refresh stores a copy of the result items and the search
 * text, and getView turns each item into one of six row kinds chosen by its numeric type. Each row
 * kind has a builder that inflates a layout, caches its child views in a holder set as the view's
 * tag, and calls the matching bind method. A recycled view is rebound only when its tag's holder
 * class matches the item's kind; otherwise a fresh row is built. Record rows read the adapter-wide
 * search text and display mode, while group rows take their search text from the item itself.
 */
package com.welveza.followup;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveza.followup.model.MedicalRecord;
import com.welveza.followup.model.SearchItem;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.UserSystemUtil;
import com.welveza.followup.utils.ViewUtil;
import com.obleren.base.google.common.collect.Lists;

import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;

public class SearchListAdapter extends BaseAdapter {

    /**
     * Row data owned by the adapter; refresh refills it in place, so getCount and getItem read
     * whatever the latest refresh copied in.
     */
    private ArrayList<SearchItem> mListData = Lists.newArrayList();
    private LayoutInflater mInflater;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * Display mode set by setListViewItemType, 0 until set; when it equals
     * LIST_ITEM_TYPE_PATIENT_LINK_RECORD, record rows show the link icon.
     */
    private int itemType;
    private Context context;
    /**
     * Search text of the latest refresh, used to highlight patient names and to pick the diagnosis
     * entry in record rows; group rows use the item's own search text instead.
     */
    private String searchText;

    /**
     * Mode value for setListViewItemType that makes record rows show the link-record icon.
     */
    public static final int LIST_ITEM_TYPE_PATIENT_LINK_RECORD = 1;
    public SearchListAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole row set: the items are copied into mListData rather than the given list
     * being kept, and a null or empty list leaves the adapter empty. The search text is set first
     * because record rows read it while binding after notifyDataSetChanged makes the list view
     * request rows again.
     */
    public void refresh(ArrayList<SearchItem> list, String searchText) {
        this.searchText = searchText;
        mListData.clear();
        if (null != list && !list.isEmpty()) {
            mListData.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Takes effect only for rows bound after the call, since the mode is read during binding; rows
     * already on screen keep their icon until they are rebound.
     */
    public void setListViewItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public SearchItem getItem(int position) {
        // Positions past the end yield null instead of throwing, and getView checks for that; a
        // negative position still reaches ArrayList.get and throws.
        if (position >= mListData.size()) {
            return null;
        } else {
            return mListData.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot rather than a particular item
        // across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A null item means the position lies past the current data; the adapter re-notifies the
        // list and returns no view.
        SearchItem item = getItem(position);
        if (null == item) {
            notifyDataSetChanged();
            return null;
        }
        int type = item.getType();
        // No view to recycle: each builder inflates its layout, binds the item and tags the view
        // with its holder. An unknown type reaches default and leaves the view null.
        if (view == null) {
            switch (type) {
                case 1000: // patient name group
                    view = getGroupPatientNameView(position);
                    break;
                case 6000: // diagnosis group
                    view = getGroupDiagnosisView(position);
                    break;
                case 2000: // other group
                    view = getGroupOtherView(position);
                    break;
                case 4000: // medical record
                    view = getMedicalRecordView(position);
                    break;
                case 3000: // no records
                    view = getNoRecordsView();
                    break;
                case 5000: // create record
                    view = getCreateRecordsView();
                    break;
                default:
                    break;
            }
        } else {
            //used to reduce the layout inflater operator
            switch (type) {
                case 1000:
                    // Patient-name, diagnosis and other group rows share one layout but use
                    // different holder classes, so a recycled group view of another kind fails
                    // this check and is rebuilt rather than bound with the wrong texts.
                    if (view.getTag() instanceof ViewHolderPatientNameGroup) {
                        setViewHolderPatientNameGroup(item,
                                (ViewHolderPatientNameGroup) view.getTag());
                    } else {
                        view = getGroupPatientNameView(position);
                    }
                    break;
                case 6000:
                    if (view.getTag() instanceof ViewHolderDiagnosisGroup) {
                        setViewHolderDiagnosisGroup(item, (ViewHolderDiagnosisGroup) view.getTag());
                    } else {
                        view = getGroupDiagnosisView(position);
                    }
                    break;
                case 2000:
                    if (view.getTag() instanceof ViewHolderOtherGroup) {
                        setViewHolderOtherGroup(item, (ViewHolderOtherGroup) view.getTag());
                    } else {
                        view = getGroupOtherView(position);
                    }
                    break;
                case 4000:
                    if (view.getTag() instanceof ViewHolderRecords) {
                        setViewHolderRecords(position, (ViewHolderRecords) view.getTag());
                    } else {
                        view = getMedicalRecordView(position);
                    }
                    break;
                case 3000:
                    if (view.getTag() instanceof ViewHolderNoRecords) {
                        setViewHolderNoRecords((ViewHolderNoRecords) view.getTag());
                    } else {
                        view = getNoRecordsView();
                    }
                    break;
                case 5000:
                    // The create-record row shows no item data, so a recycled one is returned as
                    // it is.
                    if (view.getTag() instanceof ViewHolderCreateRecords) {
                        break;
                    } else {
                        view = getCreateRecordsView();
                        break;
                    }

            }
        }

        return view;
    }

    /**
     * Formats the record count into the unit string and colours characters from index 1 up to 1
     * plus the number of digits, so the span covers the number only when the format puts it right
     * after one leading character; for a count of 12 the span is [1, 3).
     */
    private void setViewHolderOtherGroup(SearchItem item, ViewHolderOtherGroup holder) {
        StringBuilder sbGroupName = new StringBuilder();
        sbGroupName.append(context.getString(R.string.search_contain_other_record));
        String groupSize = context.getString(R.string.search_unit_record);
        int size = item.getCount();
        SpannableString sbGroupSize = new SpannableString(String.format(groupSize, size));
        sbGroupSize.setSpan(new ForegroundColorSpan(Color.parseColor("#1b7ed9")), 1,
                String.valueOf(size).length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.groupName.setText(sbGroupName.toString());
        holder.groupSize.setText(sbGroupSize);
    }

    /**
     * Unlike the other two group binders, this one finds what to highlight by matching text
     * through StringUtils.highlight, once for the search text in the title and once for the
     * count's digits in the unit string, instead of using fixed offsets.
     */
    private void setViewHolderPatientNameGroup(SearchItem item, ViewHolderPatientNameGroup holder) {
        String searchText = item.getSearchText();
        String groupName = context.getString(R.string.search_contain_patient_name_record);
        groupName = String.format(groupName, searchText);
        String unit = context.getString(R.string.search_unit_record);
        int count = item.getCount();
        unit = String.format(unit, count);
        holder.groupName.setText(StringUtils.highlight(groupName, searchText));
        holder.groupSize.setText(StringUtils.highlight(unit, String.valueOf(count)));
    }

    private void setViewHolderNoRecords(ViewHolderNoRecords holder) {
        holder.noRecord.setText(context.getString(R.string.search_no_record));
    }

    /**
     * Colours fixed offsets: the title from index 5 for the length of the search text, and the
     * unit from index 1 for the count's digits. Both assume where the formats place those values;
     * with search text abc the title span is [5, 8), and setSpan throws if an end passes the
     * formatted text's length.
     */
    private void setViewHolderDiagnosisGroup(SearchItem item, ViewHolderDiagnosisGroup holder) {
        String searchText = item.getSearchText();
        String gn = context.getString(R.string.search_contain_diagnosis_record);
        gn = String.format(gn, searchText);
        String unit = context.getString(R.string.search_unit_record);
        int count = item.getCount();
        unit = String.format(unit, count);

        SpannableString sbGroupName = new SpannableString(gn);
        sbGroupName.setSpan(new ForegroundColorSpan(Color.parseColor("#1b7ed9")), 5,
                item.getSearchText().length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString sbGroupSize = new SpannableString(unit);
        sbGroupSize.setSpan(new ForegroundColorSpan(Color.parseColor("#1b7ed9")), 1,
                String.valueOf(count).length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.groupName.setText(sbGroupName);
        holder.groupSize.setText(sbGroupSize);
    }

    /**
     * Builds a record row: looks up its ten child views once into a holder, binds the row, then
     * tags the view so getView can rebind it later without further lookups.
     */
    private View getMedicalRecordView(int position) {
        ViewHolderRecords holder = new ViewHolderRecords();
        View mView = LayoutInflater.from(context).inflate(R.layout.fu_indexlistelement, null);
        holder.diagnoses = (TextView) mView.findViewById(R.id.diagnoses);
        holder.patientNam = (TextView) mView.findViewById(R.id.patientNam);
        holder.gender = (TextView) mView.findViewById(R.id.gender);
        holder.age = (TextView) mView.findViewById(R.id.age);
        holder.caseCode = (TextView) mView.findViewById(R.id.caseCode);
        holder.encounterTime = (TextView) mView.findViewById(R.id.encounterTime);
        holder.upload = (TextView) mView.findViewById(R.id.upload);
        holder.cooperating = (ImageView) mView.findViewById(R.id.cooperating);
        holder.save_from_share_icon = (ImageView) mView.findViewById(R.id.save_from_share_icon);
        holder.linkRecordIcon = (ImageView) mView.findViewById(R.id.link_record_icon);
        setViewHolderRecords(position, holder);
        mView.setTag(holder);
        return mView;
    }

    /**
     * Group row for type 6000 items; it uses the same group layout as the other two group builders
     * and differs only in holder class and binder.
     */
    private View getGroupDiagnosisView(int position) {
        View mView = mInflater.inflate(R.layout.fu_search_group_list_item, null);
        ViewHolderDiagnosisGroup diagnosisGroup = new ViewHolderDiagnosisGroup();
        diagnosisGroup.groupName = (TextView) mView.findViewById(R.id.groupname);
        diagnosisGroup.groupSize = (TextView) mView.findViewById(R.id.groupsize);
        SearchItem item = getItem(position);
        setViewHolderDiagnosisGroup(item, diagnosisGroup);
        mView.setTag(diagnosisGroup);
        return mView;
    }

    /**
     * Same group layout, bound by setViewHolderOtherGroup with the item's count.
     */
    private View getGroupOtherView(int position) {
        View mView = mInflater.inflate(R.layout.fu_search_group_list_item, null);
        ViewHolderOtherGroup otherGroup = new ViewHolderOtherGroup();
        otherGroup.groupName = (TextView) mView.findViewById(R.id.groupname);
        otherGroup.groupSize = (TextView) mView.findViewById(R.id.groupsize);
        SearchItem item = getItem(position);
        setViewHolderOtherGroup(item, otherGroup);
        mView.setTag(otherGroup);
        return mView;
    }

    /**
     * Same group layout again, bound by setViewHolderPatientNameGroup.
     */
    private View getGroupPatientNameView(int position) {
        View mView = mInflater.inflate(R.layout.fu_search_group_list_item, null);
        ViewHolderPatientNameGroup patientNameGroup = new ViewHolderPatientNameGroup();
        patientNameGroup.groupName = (TextView) mView.findViewById(R.id.groupname);
        patientNameGroup.groupSize = (TextView) mView.findViewById(R.id.groupsize);
        SearchItem item = getItem(position);
        setViewHolderPatientNameGroup(item, patientNameGroup);
        mView.setTag(patientNameGroup);
        return mView;
    }

    /**
     * The create-record layout needs no binding; its empty holder only marks the view's kind for
     * recycling.
     */
    private View getCreateRecordsView() {
        View mView = mInflater.inflate(R.layout.fu_search_item_create_record, null);
        ViewHolderCreateRecords createRecordsGroup = new ViewHolderCreateRecords();
        mView.setTag(createRecordsGroup);
        return mView;
    }

    /**
     * The no-record text is set when the row is built and set again on reuse through
     * setViewHolderNoRecords.
     */
    private View getNoRecordsView() {
        ViewHolderNoRecords noRecordsHolder = new ViewHolderNoRecords();
        View view = mInflater.inflate(R.layout.fu_search_item_no_record, null);
        noRecordsHolder.noRecord = (TextView) view.findViewById(R.id.tv_no_record);
        setViewHolderNoRecords(noRecordsHolder);
        view.setTag(noRecordsHolder);
        return view;
    }

    /**
     * Binds a record row for both fresh and recycled views, setting each field from the item's
     * MedicalRecord. Call it only for positions whose item is of type 4000, since it reads
     * getMedicalRecord from getItem(position) without a null check.
     */
    private void setViewHolderRecords(int position, ViewHolderRecords holder) {
        holder.caseCode.setVisibility(View.INVISIBLE);
        holder.save_from_share_icon.setVisibility(View.GONE);

        MedicalRecord record = getItem(position).getMedicalRecord();
        // The share icon was hidden just above, so a recycled row shows it only when this record
        // has non-blank transfer info.
        if (StringUtils.isNotBlank(record.getTransferInfo())) {
            holder.save_from_share_icon.setVisibility(View.VISIBLE);
        }
        // A non-blank diagnosis message is reduced and highlighted by setDiagnoseHighLight;
        // otherwise the no-diagnosis placeholder is shown.
        if (record.getDiagnoseMsg() != null && record.getDiagnoseMsg().trim().length() != 0) {
            setDiagnoseHighLight(holder.diagnoses, record.getDiagnoseMsg());
        } else {
            holder.diagnoses.setText(R.string.no_diagnosis);
        }
        // The upload label appears only when a user is logged in and the upload status is exactly
        // the string 0; any other status, a null status or no login hides it.
        if (record.getUploadStatus() != null && UserSystemUtil.hasUserLogin()) {
            if (record.getUploadStatus().equals("0")) {
                holder.upload.setVisibility(View.VISIBLE);
            } else {
                holder.upload.setVisibility(View.GONE);
            }
        } else {
            holder.upload.setVisibility(View.GONE);
        }

        if (record.getPatientName().trim().length() > 0) {
            // The name is highlighted against the adapter's search text, not the item's.
            holder.patientNam.setText(StringUtils.highlight(record.getPatientName(), searchText));
        } else {
            holder.patientNam.setText(R.string.no_name);
        }

        if (StringUtils.isNotBlank(record.getGender())) {
            if (record.getGender().trim().length() > 0) {
                holder.gender.setText(record.getGender());
            } else {
                holder.gender.setText("");
            }
        } else {
            holder.gender.setText("");
        }
        updateAge(holder, record);
        // The five labels that the record's patientnametag is checked against; when the tag is one
        // of them, only the code of that type is shown.
        String[] caseCodeTypes = {"门诊号", "住院号", "床位号", "病案号", "其他编号"};
        holder.caseCode.setVisibility(View.VISIBLE);
        if (ViewUtil.Contains(caseCodeTypes, record.getPatientnametag())) {
            // Uses caseCode when its type equals the tag, else otherCaseCode when its trimmed type
            // does, else an empty text.
            if (record.getCaseCode() != null && record.getCaseCodeType().equals(record.getPatientnametag())) {
                holder.caseCode.setText(record.getCaseCode());
            } else if (record.getOtherCaseCodeType() != null
                    && record.getOtherCaseCodeType().trim().equals(record.getPatientnametag())) {
                holder.caseCode.setText(record.getOtherCaseCode());
            } else {
                holder.caseCode.setText("");
            }
        } else if (record.getCaseCode() != null && !record.getCaseCode().trim().equals("")) {
            if (record.getOtherCaseCode() != null && !record.getOtherCaseCode().trim().equals("")) {
                holder.caseCode.setText(record.getCaseCode() + "  " + record.getOtherCaseCode());
            } else {
                holder.caseCode.setText(record.getCaseCode());
            }
        } else {
            holder.caseCode.setText(record.getOtherCaseCode());
        }
        // The record type picks which time to show: the first ten characters of that time, a
        // space, and the type itself. Only the encounter branch checks for a null or short time,
        // and then leaves the text empty; a type matching none of the three sets no text here.
        if (record.getType().equals("更新")) {
            holder.encounterTime
                    .setText(record.getUpdateTime().substring(0, 10) + " " + record.getType());
        } else if (record.getType().equals("就诊")) {
            if (record.getEncounterTime() != null && record.getEncounterTime().length() > 9) {
                holder.encounterTime
                        .setText(record.getEncounterTime().substring(0, 10) + " "
                                + record.getType());
            } else {
                holder.encounterTime.setText("");
            }

        } else if (record.getType().equals("创建")) {
            holder.encounterTime
                    .setText(record.getCreateTime().substring(0, 10) + " " + record.getType());
        }
        // The collaboration icon is shown or hidden on each bind, so recycled rows never carry it
        // over.
        if (record.isFromCollaboration()) {
            holder.cooperating.setVisibility(View.VISIBLE);
        } else {
            holder.cooperating.setVisibility(View.GONE);
        }

        // Only this mode turns the link icon on; nothing else in this method changes its
        // visibility.
        if (LIST_ITEM_TYPE_PATIENT_LINK_RECORD == itemType) {
            holder.linkRecordIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Caches a record row's child views; getMedicalRecordView fills it once and
     * setViewHolderRecords reads it on each bind.
     */
    private class ViewHolderRecords {

        private TextView encounterTime, patientNam, age, gender, diagnoses, upload, caseCode;
        private ImageView cooperating, save_from_share_icon, linkRecordIcon;

    }

    /**
     * Kept separate from the other two group holders, which have the same fields, so getView's tag
     * check can tell the group kinds apart.
     */
    private class ViewHolderOtherGroup {

        private TextView groupName, groupSize;

    }

    /**
     * Has no fields; it exists so getView can recognise a recycled create-record row by its tag
     * class.
     */
    private class ViewHolderCreateRecords {

    }

    private class ViewHolderNoRecords {

        private TextView noRecord;

    }

    private class ViewHolderDiagnosisGroup {

        private TextView groupName, groupSize;

    }

    private class ViewHolderPatientNameGroup {

        private TextView groupName, groupSize;

    }

    /**
     * Drops the first character of the message, then, if the rest contains the search text, keeps
     * only the first comma-separated entry that contains it, and highlights the result. For xab,cd
     * and search c, the rest is ab,cd and the row shows cd; when nothing matches, the whole
     * remainder is shown.
     */
    private void setDiagnoseHighLight(TextView msg, String dia) {
        String mDiagnoses = dia.substring(1, dia.length());
        if (mDiagnoses.contains(this.searchText)) {
            for (String diaList : mDiagnoses.split(",")) {
                if (diaList.contains(this.searchText)) {
                    mDiagnoses = diaList;
                    break;
                }
            }
        }
        msg.setText(StringUtils.highlight(mDiagnoses, this.searchText));
    }

    /**
     * Blank ages and ages whose number from ViewUtil.getAgeInt is 0 show nothing. Otherwise that
     * number is joined with the record's trimmed age unit, or, when that unit is blank, with the
     * unit ViewUtil.getAgeunit reads from the age string itself.
     */
    private void updateAge(ViewHolderRecords holder, MedicalRecord record) {
        if (StringUtils.isBlank(record.getAge())) {
            holder.age.setText("");
        } else {
            String viewAge = record.getAge();
            if (ViewUtil.getAgeInt(viewAge).equals("0")) {
                holder.age.setText("");
            } else {
                if (record.getAgeunit().trim().equals("")) {
                    viewAge = ViewUtil.getAgeInt(viewAge) + ViewUtil.getAgeunit(viewAge);
                } else {
                    viewAge = ViewUtil.getAgeInt(viewAge) + record.getAgeunit().trim();
                }
                holder.age.setText(viewAge);
            }

        }

    }

}
