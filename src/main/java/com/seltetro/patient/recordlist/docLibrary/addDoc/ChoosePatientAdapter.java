/*
 * Backs the patient picker: it holds the loaded patient list and a separate, ordered list of
 * checked patients, and draws each row with its check number. needPatientNum and sign form the
 * selection rule. checkNeedPatientNum compares the checked count with needPatientNum as equal, at
 * least or at most, or for '&' requires every patient to be checked after setLoadCompelet.
 * itemClick toggles a row and adds only while the count is below needPatientNum, unless sign is
 * '>'. The activity appends pages with addPatient and reads getCheckedPatients for the upload.
 */
package com.seltetro.patient.recordlist.docLibrary.addDoc;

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

import java.util.LinkedList;
import java.util.List;

public class ChoosePatientAdapter extends BaseAdapter {
    private Context context;
    /**
     * The adapter appends to the list passed in; it does not make its own copy.
     */
    private List<com.seltetro.patient.search.models.SearchPatientInfo> patientInfos;
    private int needPatientNum;
    private char sign;
    /**
     * Checked patients in the order they were checked; a row's index here plus one is the number
     * drawn in its checkbox. Membership relies on SearchPatientInfo equality through contains,
     * indexOf and remove.
     */
    private List<SearchPatientInfo> checkedPatients = new LinkedList<>();
    /**
     * Read only by the '&' rule.
     */
    private boolean isloadCompelet = false;

    public ChoosePatientAdapter(Context context, List<SearchPatientInfo> patientInfos,int needPatientNum,char sign) { // sign: '=', '>', '<' or '&'
        this.context = context;
        this.patientInfos = patientInfos;
        this.needPatientNum = needPatientNum;
        this.sign = sign;
    }

    @Override
    public int getCount() {
        return patientInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return patientInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemHolder holder = new ItemHolder();
        // Rows are recycled: a view is inflated and its children cached in an ItemHolder tag only
        // when no view is given.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_patient_item_layout, null);
            holder = new ItemHolder();
            holder.patientNumber = (TextView) view.findViewById(R.id.patient_number);
            holder.patientName = (TextView) view.findViewById(R.id.patient_name);
            holder.patientOtherInfo = (TextView) view.findViewById(R.id.patient_other_info);
            holder.followUpMsg = (ImageView) view.findViewById(com.welveza.followup.R.id.follow_up_msg);
            holder.patientSex = (TextView) view.findViewById(R.id.patient_sex);
            holder.patientAge = (TextView) view.findViewById(R.id.patient_age);
            holder.patientUpdateTime = (TextView) view.findViewById(R.id.patient_update_time);
            holder.peddingTotalView = (TextView) view.findViewById(com.welveza.followup.R.id.patient_pedding_total);
            holder.status = (TextView) view.findViewById(R.id.patient_status);
            holder.tagsContainer = (LinearLayout) view.findViewById(com.welveza.followup.R.id.tags_container);
            holder.splitLine = view.findViewById(com.welveza.followup.R.id.split_line);
            holder.checkbox = view.findViewById(com.obleren.R.id.checkbox);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }
        SearchPatientInfo info = (SearchPatientInfo) getItem(position);
        setPatient(info,holder);
        holder.checkbox.setTag(info);
        // Example: with checked list [B, A], row A shows 2 and row B shows 1; unchecked rows get
        // empty text on the unselected background.
        if (checkedPatients.contains(info)) {
            holder.checkbox.setText(""+(checkedPatients.indexOf(info)+1));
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


    /**
     * Checks every loaded patient in list order, so the drawn numbers follow row order; patients
     * appended later start unchecked.
     */
    public void selectAll() {
        checkedPatients.clear();
        checkedPatients.addAll(patientInfos);
        notifyDataSetChanged();
    }

    public void selectNone() {
        checkedPatients.clear();
        notifyDataSetChanged();
    }

    /**
     * Compares sizes only, so it is also true when the list is empty and nothing is checked.
     */
    public boolean isSelectAll() {
        return checkedPatients.size() == patientInfos.size();
    }

    public void setLoadCompelet() {
        isloadCompelet = true;
    }

    /**
     * Example with needPatientNum 1: '=' passes with exactly one checked, '>' with one or more,
     * '<' with zero or one, and '&' only after setLoadCompelet with every loaded patient checked.
     * Any other sign fails.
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
        } else if ('<' == sign) {
            if (checkedPatients.size() <= needPatientNum) {
                return true;
            }
        } else if ('&' == sign) {
            if (isloadCompelet) {
                if (checkedPatients.size() == patientInfos.size()) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<SearchPatientInfo> getCheckedPatients() {
        return checkedPatients;
    }

    /**
     * Unchecking always works; a new check is refused once needPatientNum is reached, unless sign
     * is '>'. Example: sign '=' with need 2 and two checked ignores a third tap, while '>' adds
     * it.
     */
    public void itemClick(int postion) {
        SearchPatientInfo info = (SearchPatientInfo) getItem(postion);
        if (info == null) {
            return;
        }
        if (checkedPatients.contains(info)) {
            checkedPatients.remove(info);
            notifyDataSetChanged();
            return;
        }
        if ('>' == sign || checkedPatients.size() < needPatientNum) {
            checkedPatients.add(info);
            notifyDataSetChanged();
        }
    }

    /**
     * Blank text fields show their placeholder string in the hint colour through setText.
     */
    public void setPatient(SearchPatientInfo item, ItemHolder holder) {
        String patientNumber = item.getSerialNumber();
        setText(holder.patientNumber,patientNumber,context.getString(R.string.patient_info_num));

        String patientName = item.getName();
        setText(holder.patientName,patientName,context.getString(R.string.patient_name));

        String patientSex = getGender(item);
        setText(holder.patientSex,patientSex,context.getString(R.string.patient_info_gender));

        setText(holder.patientAge,getAge(item),context.getString(R.string.patient_info_age));
        setText(holder.status,item.getPatientStatusName(),context.getString(R.string.patient_info_status));

        holder.patientUpdateTime.setText(TimeUtil.getFormatUpdateTime(item.getUpdateTime()));

        // A nonzero to-do count replaces the last-content line and hides the message icon.
        if (item.getTodoTotal() != 0) {
            holder.followUpMsg.setVisibility(View.GONE);
            holder.peddingTotalView.setVisibility(View.VISIBLE);
            holder.patientOtherInfo.setVisibility(View.GONE);
            holder.peddingTotalView.setText(context.getString(com.welveza.followup.R.string.wait_to_resolve_with_num, item.getTodoTotal()));
        } else {
            holder.peddingTotalView.setVisibility(View.GONE);
            holder.patientOtherInfo.setVisibility(View.VISIBLE);
            holder.patientOtherInfo.setText(item.getLastContent());
            holder.followUpMsg.setVisibility(item.getMessageCount() > 0 ? View.VISIBLE : View.GONE);
        }

        // Tags and split line are hidden, and the name gets a 20dp top margin converted to pixels
        // while its other margins are kept.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.patientName.getLayoutParams();
        holder.tagsContainer.setVisibility(View.GONE);
        holder.splitLine.setVisibility(View.GONE);
        params.setMargins(params.leftMargin, ScreenUtil.dip2px(context, 20),
                params.rightMargin, params.bottomMargin);
        holder.patientName.setLayoutParams(params);
    }

    /**
     * A value that StringUtils.isBlank reports as blank gets defaultValue in the hint colour; any
     * other value gets the subsidiary colour.
     */
    private void setText(TextView textView, String value, String defaultValue) {
        if (StringUtils.isBlank(value)) {
            textView.setTextColor(context.getResources().getColor(R.color.hint_color));
            textView.setText(defaultValue);
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.subsidiary_color));
            textView.setText(value);
        }
    }

    /**
     * Age 0 or a missing unit yields an empty string, which setText then replaces with the
     * placeholder. Example: age 35 with unit "y" gives "35y".
     */
    private String getAge(SearchPatientInfo item) {
        if (TextUtils.isEmpty(item.getAgeUnit()) || item.getAge() == 0) {
            return "";
        } else {
            return item.getAge() + item.getAgeUnit();
        }
    }

    /**
     * The gender 未知 is treated like a missing value, so the placeholder is shown.
     */
    private String getGender(SearchPatientInfo item) {
        if (TextUtils.isEmpty(item.getGender()) || "未知".equals(item.getGender())) {
            return "";
        } else {
            return item.getGender();
        }
    }

    /**
     * Appends to the backing list and leaves the checked list alone, so after a non-empty page is
     * added to a fully checked list isSelectAll becomes false.
     */
    public void addPatient(List<SearchPatientInfo> patientInfos) {
        this.patientInfos.addAll(patientInfos);
        notifyDataSetChanged();
    }

    /**
     * View cache stored as each row's tag.
     */
    class ItemHolder {
        TextView patientNumber;
        TextView patientName;
        TextView patientOtherInfo;
        ImageView followUpMsg;
        TextView patientSex;
        TextView patientAge;
        TextView patientUpdateTime;
        TextView peddingTotalView;
        TextView status;
        LinearLayout tagsContainer;
        View splitLine;
        TextView checkbox;
    }
}
