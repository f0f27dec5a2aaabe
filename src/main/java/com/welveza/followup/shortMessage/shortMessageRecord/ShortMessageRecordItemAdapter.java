/*
 * Binds short-message records to rows that show the filled-in template text, the send time and any
 * failure reason. It also keeps a selection of record uids that survives row recycling. Selection
 * mode only controls whether checkboxes are shown. The uid list lives here, and the activity reads
 * it through getSelectList. isShowComplete decides whether text is cut to a few lines or shown in
 * full.
 */
package com.welveza.followup.shortMessage.shortMessageRecord;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.followup.ShortMessageBean;
import com.welveza.followup.R;
import com.welveza.followup.shortMessage.model.FillBlankContent;
import com.welveza.followup.utils.TimeUtil;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.views.FillBlankView.FillBlankView;

import java.util.ArrayList;
import java.util.List;

public class ShortMessageRecordItemAdapter extends RecyclerView.Adapter<ShortMessageRecordItemAdapter.ViewHolder>{

    private LayoutInflater layoutInflater;
    private List<ShortMessageBean> datasource = new ArrayList<>();
    private ShortMessageRecordCallBack callBack;
    /**
     * selectAble shows or hides the checkboxes. isShowComplete lifts the line limits on message
     * text and failure reason.
     */
    private boolean selectAble = false, isShowComplete = false;
    /**
     * Holds record uids, not positions, so ticks stay with their records when pages are appended
     * or rows are recycled.
     */
    private List<String> selectList = new ArrayList<>();
    private Context context;
    private int[] themeColor;

    public interface ShortMessageRecordCallBack{
        public void onItemClick(ShortMessageBean bean);
    }

    public ShortMessageRecordItemAdapter(Context context,int[] themeColor) {
        this.context = context;
        this.themeColor = themeColor;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setCallBack(ShortMessageRecordCallBack callBack){
        this.callBack = callBack;
    }

    public void setDatasource(List<ShortMessageBean> dataSource){
        // The old rows are cleared even when the new list is null, which leaves an empty list.
        datasource.clear();
        if(null != dataSource){
            datasource.addAll(dataSource);
        }
        notifyDataSetChanged();
    }

    public void addDatasource(List<ShortMessageBean> dataSource){
        // A null page changes nothing and triggers no redraw.
        if(null != dataSource){
            datasource.addAll(dataSource);
            notifyDataSetChanged();
        }
    }

    public void setSelectAble(boolean selectAble){
        this.selectAble = selectAble;
        // Only visibility changes. Selected uids are kept, so ticks come back when selection is
        // enabled again.
        notifyDataSetChanged();
    }

    public void setSelectFinish(){
        this.selectAble = false;
        // Ends selection mode and forgets every ticked uid, as needed after the records were
        // saved.
        selectList.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectAble() {
        return selectAble;
    }

    public void setShowComplete(boolean showComplete) {
        // No notify here, so this must be set before rows are bound for it to take effect.
        isShowComplete = showComplete;
    }

    public List<String> getSelectList() {
        // Returns the adapter's own list, so the caller sees later tick changes and the clear done
        // by setSelectFinish.
        return selectList;
    }

    public ShortMessageBean getItem(int pos){return datasource.get(pos);}

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.fu_short_message_record_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        initializeViews(getItem(position), holder);
        // The lambda captures the position from bind time and looks the record up again when the
        // row is clicked.
        holder.itemView.setOnClickListener(v -> {
            if(null != callBack){
                callBack.onItemClick(getItem(position));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return datasource.size();
    }

    private void initializeViews(final ShortMessageBean shortMessageBean, ViewHolder holder) {
        // Template and parameters are merged into display text plus answer ranges, which the view
        // highlights as filled blanks.
        FillBlankContent content = FillBlankContent.getFillBlankContent(shortMessageBean.getSmsTemplateContent(), shortMessageBean.getSmsParams());
        holder.contentView.setData(content.getContent(), content.getAnswerRanges());

        // A record with an empty reason hides the error line, so a recycled row does not show
        // another record's failure.
        if(TextUtils.isEmpty(shortMessageBean.getReason())){
            holder.textViewError.setVisibility(View.GONE);
        }else{
            holder.textViewError.setVisibility(View.VISIBLE);
            holder.textViewError.setText("失败原因：" + shortMessageBean.getReason());
        }
        // The listener is replaced before setChecked below. A recycled row's old listener
        // therefore cannot add or remove the previous record's uid when the box is reset.
        holder.iconSelected.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                // The contains check keeps each uid at most once, even though setChecked below can
                // fire this listener for a uid already held.
                if(!selectList.contains(shortMessageBean.getRecordUid())){
                    selectList.add(shortMessageBean.getRecordUid());
                }
            }else{
                selectList.remove(shortMessageBean.getRecordUid());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });

        holder.tvDate.setText(TimeUtil.getTimeYMDHM(shortMessageBean.getCreateTime()));
        if(selectAble){
            holder.iconSelected.setVisibility(View.VISIBLE);
        }else{
            holder.iconSelected.setVisibility(View.GONE);
        }
        // The checked state is restored from selectList on every bind. Firing the listener here
        // just re-adds or re-removes the same uid.
        holder.iconSelected.setChecked(selectList.contains(shortMessageBean.getRecordUid()));
        // Full mode allows unlimited lines. Otherwise content is cut at two lines and the reason
        // at one.
        holder.contentView.setMaxLines(isShowComplete ? Integer.MAX_VALUE : 2);
        holder.textViewError.setMaxLines(isShowComplete ? Integer.MAX_VALUE : 1);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder{
        private FillBlankView contentView;
        private  TextView textViewError;
        private CheckBox iconSelected;
        private TextView tvDate;


        public ViewHolder(View view) {
            super(view);
            contentView = (FillBlankView) view.findViewById(R.id.content_view);
            textViewError = (TextView) view.findViewById(R.id.text_view_error);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            iconSelected = (CheckBox) view.findViewById(R.id.icon_selected);
            // Settings that never change per record are applied once per holder rather than on
            // each bind.
            contentView.setBlankColor(0xff333333);
            iconSelected.setBackground(XSLDrawableUtils.getCheckboxDrawable(context,themeColor));
        }

    }
}
