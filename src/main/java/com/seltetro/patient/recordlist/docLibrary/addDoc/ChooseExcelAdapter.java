/*
 * Backs a ListView of ExcelTemplate rows in which at most one template is checked; that template
 * is held in checkedExcelTemplate and compared by reference. getView detaches the shared listener
 * while restoring each row's checkbox, so binding never runs the selection logic. When a template
 * is picked, the listener calls the callback and unchecks every other known checkbox.
 */
package com.seltetro.patient.recordlist.docLibrary.addDoc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.seltetro.patient.recordlist.docLibrary.model.ExcelTemplate;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class ChooseExcelAdapter extends BaseAdapter {
    private List<ExcelTemplate> datasource;

    interface Callback {
        void itemChecked();
    }
    private Callback callback;

    /**
     * Grows by one for each newly inflated row, while recycled rows reuse their checkbox, so it
     * holds each checkbox this adapter has created.
     */
    private List<CheckBox> checkBoxList = new ArrayList<>();
    private ExcelTemplate checkedExcelTemplate;

    public ChooseExcelAdapter(List<ExcelTemplate> datasource, Callback callback) {
        this.datasource = datasource;
        this.callback = callback;
    }

    public void updateDatasource(List<ExcelTemplate> datasource) {
        // Replaces the contents of the list given to the constructor in place, instead of swapping
        // the reference.
        this.datasource.clear();
        this.datasource.addAll(datasource);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datasource == null ? 0 : datasource.size();
    }

    @Override
    public Object getItem(int position) {
        return datasource == null ? null : datasource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExcelViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.excel_item, parent, false);
            holder = new ExcelViewHolder();
            holder.title = convertView.findViewById(com.obleren.R.id.title);
            holder.checkBox = convertView.findViewById(com.obleren.R.id.check);
            checkBoxList.add(holder.checkBox);
            convertView.setTag(holder);
        } else {
            holder = (ExcelViewHolder) convertView.getTag();
        }

        ExcelTemplate excelTemplate = (ExcelTemplate) getItem(position);
        holder.title.setText(excelTemplate.getName());
        holder.checkBox.setOnCheckedChangeListener(null);
        // Matching is by reference, so an equal but separate object after a reload shows as
        // unchecked.
        holder.checkBox.setChecked(checkedExcelTemplate == excelTemplate);
        holder.checkBox.setTag(excelTemplate);
        holder.checkBox.setOnCheckedChangeListener(checkedChangeListener);

        return convertView;
    }

    private CheckBox.OnCheckedChangeListener checkedChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Example: rows A, B and C with A selected. Checking B sets checkedExcelTemplate to B
            // and calls the callback, then unchecks A, whose listener sees a tag other than B and
            // does nothing. C is already unchecked and fires nothing.
            if (!isChecked) {
                //点击取消
                if (checkedExcelTemplate == buttonView.getTag()) {
                    //再次设置选中，取消不掉
                    buttonView.setChecked(true);
                }
            } else {
                //点击选中
                checkedExcelTemplate = (ExcelTemplate) buttonView.getTag();
                if (null != callback) {
                    callback.itemChecked();
                }
                for (CheckBox checkBox : checkBoxList) {
                    if (checkBox != buttonView) {
                        checkBox.setChecked(false);
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    /**
     * Null until the user checks a row.
     */
    public ExcelTemplate getCheckedExcelTemplate() {
        return checkedExcelTemplate;
    }

    class ExcelViewHolder {
        TextView title;
        CheckBox checkBox;
    }
}
