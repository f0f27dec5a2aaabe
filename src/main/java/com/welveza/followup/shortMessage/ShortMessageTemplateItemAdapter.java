/*
 * Backs the template list with ShortMessageBean rows, each showing the template name and its body
 * rendered as fill-in text. The whole adapter shares one enable flag set by the owning screen;
 * when it is false every row shows its disabled overlay. Rows reuse views through a ViewHolder
 * stored as the view tag.
 */
package com.welveza.followup.shortMessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welveza.baseService.model.followup.ShortMessageBean;
import com.welveza.followup.R;
import com.welveza.followup.shortMessage.model.FillBlankContent;
import com.obleren.xDesign.views.FillBlankView.FillBlankView;

import java.util.ArrayList;
import java.util.List;

public class ShortMessageTemplateItemAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Never null: the constructor substitutes an empty list, and setData refills this same list
     * instance rather than replacing it.
     */
    private List<ShortMessageBean> datasource;
    private boolean enable;

    public ShortMessageTemplateItemAdapter(Context context,  List<ShortMessageBean> datasource) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.datasource = datasource == null ? new ArrayList<>() : datasource;
    }

    public void setData(List<ShortMessageBean> datasource){
        this.datasource.clear();
        // A null list simply empties the adapter.
        this.datasource.addAll(datasource == null ? new ArrayList<>() : datasource);
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag; rows pick it up on the next redraw, such as the notifyDataSetChanged
     * in setData.
     */
    public void setEnable(boolean enable){
        this.enable = enable;
    }

    public boolean isEnable(){
        return  enable;
    }

    @Override
    public int getCount() {
        return datasource.size();
    }

    @Override
    public ShortMessageBean getItem(int position) {
        return datasource.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled convertView already carries its ViewHolder as tag, so view lookups happen
        // only on first inflation.
        if(convertView == null){
            convertView = layoutInflater.inflate(R.layout.fu_short_message_template_item,null,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        initializeViews(getItem(position), holder);
        // FOCUS_BEFORE_DESCENDANTS offers focus to the list itself before any child view inside
        // the rows.
        parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        return convertView;
    }

    private void initializeViews(final ShortMessageBean result, ViewHolder holder) {
        holder.tvTitle.setText(result.getSmsTemplateName());

        // The template body is parsed into display text plus ranges, using each placeholder's
        // default text because nothing is filled in here.
        FillBlankContent smsTemplateContent = FillBlankContent.getFillBlankContent(result.getSmsTemplateContent());
        holder.fillBlankView.setData(smsTemplateContent.getContent(),smsTemplateContent.getAnswerRanges() );
        //短信不可用
        holder.enableView.setVisibility( enable ? View.GONE : View.VISIBLE);

    }

    protected class ViewHolder
    {
        public ViewHolder(View view) {
            tvTitle = (TextView)view.findViewById(R.id.tv_title);
            fillBlankView = (FillBlankView)view.findViewById(R.id.fill_blank_view);
            enableView = view.findViewById(R.id.enable_view);
        }

        private TextView tvTitle;
        private FillBlankView fillBlankView;
        private View enableView;
    }
}
