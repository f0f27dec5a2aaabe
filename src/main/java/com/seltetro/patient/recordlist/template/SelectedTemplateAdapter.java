/*
 * Shows the user's chosen templates in a RecyclerView backed by a caller-supplied list that the
 * adapter changes in place. Each row loads its template icon through the image loader and shows
 * the name. A tap on the row or on its remove view goes to the listener from
 * setOnItemClickListener, which must be set before any row is clicked. addTemplates appends pages,
 * removeItem drops a row and posts it on RecordEventBus, and getTemplateId reads ids by position.
 */
package com.seltetro.patient.recordlist.template;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.AppUrls;
import com.seltetro.patient.model.template.Template;
import com.seltetro.patient.recordlist.RecordEventBus;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;

import java.util.List;

public class SelectedTemplateAdapter extends RecyclerView.Adapter{

    List<Template> templateList;
    private OnItemClickListener onItemClickListener;

    public SelectedTemplateAdapter(List<Template> templateList){
        this.templateList = templateList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_selected_item,parent,false);
        return new TemplateHold(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        TemplateHold templateHold = (TemplateHold) holder;
        templateHold.setTemplate(templateList.get(position));

        // The lambda keeps the position from bind time. The listener gets both the template and
        // that position so it can later pass it back to removeItem.
        templateHold.remove.setOnClickListener(v -> {
            onItemClickListener.onRemove(templateList.get(position),position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        holder.itemView.setOnClickListener(v -> {
            onItemClickListener.onItemClick(templateList.get(position));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    @Override
    public int getItemCount() {
        return templateList.size();
    }

    class TemplateHold extends RecyclerView.ViewHolder{

        @BindView(R.id.tp_ic)
        ImageView icon;
        @BindView(R.id.tp_name)
        TextView  name;
        @BindView(R.id.remove_template)
        TextView remove;

        public TemplateHold(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        /**
         * The image is cached in memory and on disk, and the same placeholder drawable is shown
         * while loading and on failure. The icon value is passed through AppUrls.getRedirectUrl
         * before loading.
         */
        void setTemplate(Template template){

            XSLImageDisplayOptions option=new XSLImageDisplayOptions.Builder()
                    .cacheInMemory(true)
                    .cacheInDisk(true)
                    .showImageOnLoading(R.drawable.load_pic_hold)
                    .showImageOnFail(R.drawable.load_pic_hold)
                    .build();
            XSLImageLoader.getInstance().displayImage(icon, AppUrls.getRedirectUrl(icon.getContext(),template.getIcon()),option,null);

            name.setText(template.getName());

        }
    }

    public void addTemplates(List<Template> templates) {
        // An empty page returns early, so no zero-length insert is announced.
        if (templates.isEmpty()) {
            return;
        }
        // Appending starts at the old size: with 3 rows and 2 new templates, rows 3 and 4 are
        // announced as inserted.
        int startedPosition = templateList.size();
        templateList.addAll(templates);
        notifyItemRangeInserted(startedPosition, templates.size());

    }

    public void removeItem(int position) {
        // The event is posted before removal because it reads the element while it is still in the
        // list.
        RecordEventBus.notifyTemplateRemove(templateList.get(position));
        templateList.remove(position);
        // A full refresh rebinds every row, so the positions kept by the click lambdas match the
        // shortened list again.
        notifyDataSetChanged();

    }

    public String getTemplateId(int position) {
        // Only the upper bound is checked: a position at or past the end gives null instead of
        // throwing.
        if (position >= templateList.size()){
            return null;
        }
        return templateList.get(position).getTemplateId();
    }

    interface OnItemClickListener{
        void onItemClick(Template template);
        void onRemove(Template template,int position);
    }

    void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }

}
