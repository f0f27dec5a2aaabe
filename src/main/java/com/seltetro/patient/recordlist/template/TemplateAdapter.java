/*
 * Lists library templates in a RecyclerView over a caller-supplied list that addTemplates extends
 * in place. Each row shows the template icon, loaded through the image loader, and its name. A row
 * tap sends that row's template to the listener from setOnItemClickListener, which has to be set
 * before rows are clicked.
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
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter {

    List<Template> templateList;
    private OnItemClickListener onItemClickListener;

    public TemplateAdapter(List<Template> templateList){
        this.templateList = templateList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_list_item,parent,false);
        return new TemplateHold(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ((TemplateHold) holder).setTemplate(templateList.get(position));

        // The position is kept from bind time. The list only grows at its end through
        // addTemplates, so earlier positions still point at the same template.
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
        ImageView tpIc;
        @BindView(R.id.tp_name)
        TextView  tpName;

        public TemplateHold(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        void setTemplate(Template template){
            XSLImageDisplayOptions option=new XSLImageDisplayOptions.Builder()
                    .cacheInMemory(true)
                    .cacheInDisk(true)
                    .showImageOnLoading(R.drawable.load_pic_hold)
                    .showImageOnFail(R.drawable.load_pic_hold)
                    .build();
            // The icon value is resolved with AppUrls.getRedirectUrl before loading. The same
            // placeholder drawable covers both the loading and the failed state, and caching is on
            // in memory and on disk.
            XSLImageLoader.getInstance().displayImage(tpIc, AppUrls.getRedirectUrl(tpIc.getContext(),template.getIcon()),option,null);

            tpName.setText(template.getName());

        }
    }

    public void addTemplates(List<Template> templates) {
        // Skipping an empty page avoids announcing a zero-length insert.
        if (templates.isEmpty()) {
            return;
        }
        // New rows start at the old size: 50 existing rows plus a page of 20 announces rows 50 to
        // 69.
        int startedPosition = templateList.size();
        templateList.addAll(templates);
        notifyItemRangeInserted(startedPosition, templates.size());
    }

    interface OnItemClickListener{
        void onItemClick(Template template);
    }

    void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }
}
