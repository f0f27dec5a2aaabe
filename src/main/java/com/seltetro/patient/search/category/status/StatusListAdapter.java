package com.seltetro.patient.search.category.status;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.seltetro.patient.search.models.SearchGetStatusList;

import java.util.List;
import java.util.Locale;

/**
 * Feeds the status dropdown ListView from a list it keeps by reference. Each row shows a status's
 * name and patient count; the selected row uses the main color and the others the subsidiary font
 * color. Rows are recycled through a ViewHolder stored as the view's tag.
 */
public class StatusListAdapter extends BaseAdapter {

    private List<SearchGetStatusList> mStatusLists;

    private Context mContext;
    /**
     * -1 matches no row, so nothing is highlighted until a status is picked.
     */
    private int mPatientStatusPosition = -1;

    public StatusListAdapter(Context context, List<SearchGetStatusList> statusLists) {
        this.mStatusLists = statusLists;
        this.mContext = context;
    }

    /**
     * Takes a row position, not a status code; the adapter must be notified afterwards for the
     * color to change.
     */
    public StatusListAdapter setPatientStatusPosition(int patientStatus) {
        this.mPatientStatusPosition = patientStatus;
        return this;
    }

    @Override
    public int getCount() {
        return mStatusLists == null ? 0 : mStatusLists.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Only a new row inflates and creates its holder; a recycled row reuses the holder from
        // its tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.search_by_status_statuslist_item, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(mStatusLists.get(i), (ViewHolder) convertView.getTag(), i);
        return convertView;
    }

    private void initializeViews(SearchGetStatusList statusList, ViewHolder holder, int position) {
        holder.name.setText(statusList.getName());
        // Both branches set a color because recycled rows keep the color from their previous
        // position.
        if (mPatientStatusPosition == position) {
            holder.name.setTextColor(mContext.getResources().getColor(com.obleren.userinfoconfig.R.color.main_color));
        } else {
            holder.name.setTextColor(mContext.getResources().getColor(R.color.subsidiary_font));
        }
        holder.num.setText(String.format(Locale.getDefault(), holder.num.getResources().getString(R.string.patient_num), statusList.getCount()));
    }

    protected class ViewHolder {
        private TextView name;
        private TextView num;

        public ViewHolder(View view) {
            this.name = (TextView) view.findViewById(com.obleren.R.id.name);
            this.num = (TextView) view.findViewById(R.id.num);
        }
    }
}
