package com.welveza.followup.form;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveza.followup.model.FollowupResource;

import java.util.List;

/**
 * Rows of follow-up resources (patient education) by name. From a search, the search text is
 * highlighted in each name; in the doctor's own list a resource in edit mode shows a remove
 * button that reports its position.
 */
public class FollowupResourceListAdapter extends BaseAdapter {
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#3C8CF0");

    private final List<FollowupResource> resources;
    private final String searchText;
    private final OnRemoveClickListener removeListener;
    private final boolean removable;

    public FollowupResourceListAdapter(List<FollowupResource> resources, String searchText) {
        this.resources = resources;
        this.searchText = searchText;
        this.removeListener = null;
        this.removable = false;
    }

    /** removeListener is the activity when it implements OnRemoveClickListener. */
    public FollowupResourceListAdapter(List<FollowupResource> resources, Activity activity, boolean removable) {
        this.resources = resources;
        this.searchText = null;
        this.removeListener = activity instanceof OnRemoveClickListener ? (OnRemoveClickListener) activity : null;
        this.removable = removable;
    }

    @Override
    public int getCount() {
        return resources == null ? 0 : resources.size();
    }

    @Override
    public FollowupResource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            holder = new RowHolder(parent);
            convertView = holder.row;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        FollowupResource resource = getItem(position);
        holder.name.setText(highlight(resource.getResourceName()));
        boolean showRemove = removable && resource.isEditMode() && removeListener != null;
        holder.remove.setVisibility(showRemove ? View.VISIBLE : View.GONE);
        holder.remove.setOnClickListener(v -> removeListener.OnRemove(position));
        return convertView;
    }

    private CharSequence highlight(String name) {
        if (name == null) {
            return "";
        }
        if (TextUtils.isEmpty(searchText)) {
            return name;
        }
        SpannableString text = new SpannableString(name);
        int start = name.indexOf(searchText);
        while (start >= 0) {
            text.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, start + searchText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = name.indexOf(searchText, start + searchText.length());
        }
        return text;
    }

    private static class RowHolder {
        final LinearLayout row;
        final TextView name;
        final ImageView remove;

        RowHolder(ViewGroup parent) {
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                    parent.getResources().getDisplayMetrics());
            row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            name = new TextView(parent.getContext());
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setTextColor(Color.parseColor("#333333"));
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            remove = new ImageView(parent.getContext());
            remove.setImageResource(android.R.drawable.ic_delete);
            row.addView(remove, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public interface OnRemoveClickListener {
        void OnRemove(int position);
    }
}
