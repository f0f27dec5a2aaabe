/*
 * Backs a list of course templates whose check boxes act as a single choice. getView inflates or
 * recycles a row, tags its check box with the row's CourseTemplateBean and sets the box's state
 * from checkedBean. One shared listener then updates checkedBean and unchecks every other box it
 * has collected. The host reads the choice through getCheckedBean and can set a Callback that runs
 * when the first template is checked.
 */
package com.seltetro.patient.courseLibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.business.module.CourseTemplateBean;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.obleren.base.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseTempleAdapter extends BaseAdapter {

    private Context              context;
    private List<CourseTemplateBean> datasource;
    /**
     * Holds every check box inflated by getView, so the listener can uncheck all but the chosen
     * one. Recycled rows reuse their box, so the list grows only when a new row is inflated.
     */
    private List<CheckBox>         checkBoxes = new ArrayList<>();
    /**
     * The chosen template, compared by reference against each box's tag. It stays null until the
     * first check.
     */
    private CourseTemplateBean checkedBean;
    // Keeps a single checked template; the currently checked box cannot be unchecked directly
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton view, boolean isChecked) {
            if (!isChecked) {
                if (checkedBean == view.getTag()) {
                    view.setChecked(true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            } else {
                // itemChecked fires only on the first check, while checkedBean is still null.
                // Later moves from one template to another do not call it.
                if (checkedBean == null && callback != null) {
                    callback.itemChecked();
                }
                // The choice is recorded before the other boxes are unchecked. Their own listener
                // calls then see a tag that differs from checkedBean, so they stay unchecked and
                // are not forced back on.
                checkedBean = (CourseTemplateBean) view.getTag();
                for (CheckBox box : checkBoxes) {
                    if (box != view) {
                        box.setChecked(false);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }
    };
    private Callback             callback;

    public CourseTempleAdapter(Context context, List<CourseTemplateBean> lists) {
        this.context = context;
        this.datasource = lists;
    }

    @Override
    public int getCount() {
        return datasource.size();
    }

    @Override
    public Object getItem(int position) {
        return datasource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .course_template_item_layout, null);
            holder = new ItemHolder();
            holder.divide = convertView.findViewById(R.id.divide);
            holder.image = (ImageView) convertView.findViewById(com.obleren.R.id.image);
            holder.title = (TextView) convertView.findViewById(com.obleren.R.id.title);
            holder.desc = (TextView) convertView.findViewById(com.obleren.R.id.content);
            holder.checkBox = (CheckBox) convertView.findViewById(com.obleren.R.id.check);
            // Each inflated row registers its box and the shared listener once; recycled rows keep
            // both.
            checkBoxes.add(holder.checkBox);
            holder.checkBox.setOnCheckedChangeListener(checkedChangeListener);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Row 0 hides its divider and every other row shows it. Both branches are needed because a
        // recycled view keeps whatever visibility it had last.
        if (position == 0){
            holder.divide.setVisibility(View.GONE);
        } else {
            holder.divide.setVisibility(View.VISIBLE);
        }
        final CourseTemplateBean templateBean = (CourseTemplateBean) getItem(position);
        // The tag must be set before the checked state. The listener reads the tag, so a recycled
        // box still tagged with the chosen template would be re-checked by setChecked(false).
        holder.checkBox.setTag(templateBean);
        if (checkedBean == templateBean) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        if(StringUtil.isNotBlank(templateBean.getCourseDescription())){
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(templateBean.getCourseDescription());
        } else{
            holder.desc.setVisibility(View.GONE);
        }
        holder.title.setText(templateBean.getPptName());
        // Only the first entry of the template's image list is loaded into the row.
        XSLGlideUrls.loadImage(context,templateBean.getPptImages().get(0)).into(holder.image);
        return convertView;
    }

    class ItemHolder {
        View divide;
        TextView title;
        TextView desc;
        CheckBox checkBox;
        ImageView image;
    }

    /**
     * Implemented by the host to learn when a template is first checked.
     */
    interface Callback {
        void itemChecked();
    }

    public CourseTemplateBean getCheckedBean() {
        return checkedBean;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
