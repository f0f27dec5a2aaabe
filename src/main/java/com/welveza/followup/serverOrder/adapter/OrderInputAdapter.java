/*
 * Shows a list of single-choice questions and collects the answers into one JSON object keyed by
 * each question's field name. Each row is a label over a radio group whose buttons are added or
 * removed to match the question's options. Binding clears the group, tags it with its question,
 * then checks the stored answer or the preselected option. That check fires onCheckedChanged,
 * which writes the option's value into the JSON object. Callers fill the list with setDataSource
 * and read the answers with getResult.
 */
package com.welveza.followup.serverOrder.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.serverOrder.model.OrderInput;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderInputAdapter extends BaseAdapter implements RadioGroup.OnCheckedChangeListener {

    private Context context;
    private List<OrderInput> dataSource = new ArrayList<>();
    private LayoutInflater layoutInflater;

    /**
     * Answers so far, field name to option value string; it outlives row recycling, so it decides
     * which button is checked when a row is rebound.
     */
    private JsonObject jsonObject = new JsonObject();

    public OrderInputAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public OrderInput getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setDataSource(List<OrderInput> list) {
        this.dataSource.clear();
        if (list != null && list.size() > 0) {
            this.dataSource.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.order_input_layout, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(OrderInput orderInput, ViewHolder holder) {
        holder.detail.setText(orderInput.getLabel());
        int selectorCount = orderInput.getSelectValues() == null ? 0 : orderInput.getSelectValues().size();
        initRadioGroup(holder.radioGroup, selectorCount);
        // The tag must be set after initRadioGroup and before any setChecked call. The clearCheck
        // there reports checkedId -1, which stores nothing, while the checks below must be written
        // under this question's field name.
        holder.radioGroup.setTag(orderInput);
        for (int i = 0; i < selectorCount; i++) {
            RadioButton radioButton = (RadioButton) holder.radioGroup.getChildAt(i);
            OrderInput.SelectValuesBean valuesBean = orderInput.getSelectValue(i);
            radioButton.setText(valuesBean.getLabel());
            radioButton.setTag(valuesBean.getValue());
            // checked if it matches the stored answer, or if nothing is stored yet and it is preselected
            boolean isSetValue = (valuesBean.getValue() != null && jsonObject.get(orderInput.getFieldName()) != null && valuesBean.getValue().equals(jsonObject.get(orderInput.getFieldName()).getAsString())) ||
                    ((jsonObject.get(orderInput.getFieldName()) == null) && valuesBean.isSelected());
            // For example, with "b" stored for this field and options "a" and "b", only "b" is
            // checked. With nothing stored, an option flagged as selected is checked, and that
            // check stores its value through onCheckedChanged, so a default counts as answered
            // once its row has been shown.
            if (isSetValue) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
        }
    }

    protected class ViewHolder {
        private TextView detail;
        private RadioGroup radioGroup;

        public ViewHolder(View convertView) {
            detail = convertView.findViewById(R.id.detail);
            radioGroup = convertView.findViewById(R.id.radio_group);
            // One listener, the adapter itself, serves every row's group and tells the questions
            // apart by the group's tag.
            radioGroup.setOnCheckedChangeListener(OrderInputAdapter.this);
        }
    }

    /**
     * Returns the live object, so later selections keep changing what the caller holds.
     */
    public JsonObject getResult() {
        return jsonObject;
    }

    /**
     * Grows by appending styled buttons or shrinks by removing from the end, then clears the
     * check. For example, 4 existing buttons and 2 options remove the buttons at index 2 and 3.
     * The buttons are added without ids, and RadioGroup assigns ids as they are added, which its
     * check tracking needs.
     */
    private void initRadioGroup(RadioGroup radioGroup, int count) {
        int oldCount = radioGroup.getChildCount();
        if (oldCount < count) {
            int addCount = count - oldCount;
            int padding = ScreenUtil.dip2px(context, 10);
            for (int i = 0; i < addCount; i++) {
                RadioButton radioButton = new RadioButton(context);
                radioButton.setBackground(null);
                radioButton.setButtonDrawable(null);
                radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.xsl_list_selector, 0, 0, 0);
                radioButton.setTextColor(context.getResources().getColor(R.color.xsl_text_t1));
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                radioButton.setPadding(padding, padding, padding, padding);
                radioButton.setCompoundDrawablePadding(padding / 2);
                radioGroup.addView(radioButton);
            }
        } else if (count < oldCount) {
            int removeCount = oldCount - count;
            radioGroup.removeViews(count, removeCount);
        }
        radioGroup.clearCheck();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A null button means nothing is checked, as after clearCheck reports -1. Nothing is
        // stored then, and only the tracking call runs.
        RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
        if (radioButton == null) {
            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            return;
        }
        if (radioButton.isChecked()) {
            OrderInput orderInput = (OrderInput) group.getTag();
            if (orderInput == null) {
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                return;
            }
            jsonObject.addProperty(orderInput.getFieldName(), (String) radioButton.getTag());
        }
        SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
    }

}
