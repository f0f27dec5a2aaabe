package com.welveza.patient.templateDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welveza.baseService.model.patient.Template;

import java.util.List;

/**
 * The templates of TemplateDialog's list, one name per row.
 */
public class TemplateAdapter extends BaseAdapter {
    private final Context context;
    private final List<Template> templates;

    public TemplateAdapter(Context context, List<Template> templates) {
        this.context = context;
        this.templates = templates;
    }

    @Override
    public int getCount() {
        return templates == null ? 0 : templates.size();
    }

    @Override
    public Template getItem(int position) {
        return templates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return convertView;
    }
}
