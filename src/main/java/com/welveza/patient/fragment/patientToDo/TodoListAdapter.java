/*
 * Fills rows of a timeline-style to-do list from ShortcutsBean items. The fragment calls setData
 * with new items and two list-wide flags: whether the status is enabled and whether the phase is
 * complete. Each bind combines those flags with the item's own enable state to pick the lock icon,
 * title colour and status badge. A tap on an enabled row opens the item's action URI through
 * XSLScheme.
 */
package com.welveza.patient.fragment.patientToDo;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.config.ShortcutsBean;
import com.welveza.baseService.model.config.StatusBean;
import com.welveza.patient.R;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.base.utils.StringUtil;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.scheme.XSLScheme;

import java.util.List;

public class TodoListAdapter extends RecyclerView.Adapter<TodoListAdapter.ViewHolder> {

    /**
     * The same list object the caller passed to the constructor; setData changes it in place.
     */
    private final List<ShortcutsBean> mValues;
    private LayoutInflater layoutInflater;
    private Context context;
    private int[] themeColor;
    /**
     * Both flags are set only in setData and affect every row.
     */
    private boolean isEnable = true;
    private boolean isPhaseComplete = false;

    public TodoListAdapter(Context context, List<ShortcutsBean> data, int[] themeColor) {
        mValues = data;
        this.context = context;
        this.themeColor = themeColor;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.p_to_do_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShortcutsBean item = getItem(position);
        // The first row hides its upper connector line so the timeline starts at the first dot.
        holder.lineTop.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.lock.setVisibility(item.isEnable() ? View.GONE : View.VISIBLE);
        holder.tvTitle.setText(item.getTitle());
        if (StringUtil.isBlank(item.getSn())){
            // INVISIBLE rather than GONE keeps the number's space, so titles stay aligned across
            // rows.
            holder.tvNum.setVisibility(View.INVISIBLE);
        }else {
            holder.tvNum.setVisibility(View.VISIBLE);
            holder.tvNum.setText(item.getSn());
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.dotView.getLayoutParams();
        // Levels 0 and 1 get an 8 dp dot drawn with the main circle drawable. Any other level, for
        // example 2, gets a 4 dp red dot.
        layoutParams.width = ScreenUtil.dip2px(context, isNodeFirst(item.getNodeLevel())?8:4);
        layoutParams.height = ScreenUtil.dip2px(context, isNodeFirst(item.getNodeLevel())?8:4);
        holder.dotView.setBackgroundResource(isNodeFirst(item.getNodeLevel())? R.drawable.p_circle_main_8: R.drawable.p_red_dot);
        holder.dotView.setLayoutParams(layoutParams);
        holder.tvNum.setTextColor(getThemeColor());
        // When the list is enabled and the phase is not complete, enabled items use alpha 80 and
        // locked items alpha 10. Otherwise every row uses alpha 55.
        if (isEnable && !isPhaseComplete) {
            if (item.isEnable()) {
                holder.tvTitle.setTextColor(context.getResources().getColor(R.color.xsl_black_alpha_80));
            } else {
                holder.tvTitle.setTextColor(context.getResources().getColor(R.color.xsl_black_alpha_10));
            }
        } else {
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.xsl_black_alpha_55));
        }
        if (TextUtils.isEmpty(item.getEnableComment())) {
            holder.tvTips.setVisibility(View.GONE);
        } else {
            holder.tvTips.setVisibility(View.VISIBLE);
            holder.tvTips.setText(item.getEnableComment());
        }
        StatusBean statusBean = item.getStatus();
        if (statusBean != null) {
            // A malformed colour throws before the badge is made visible; the exception is
            // logged and the badge is hidden.
            try {
                holder.tvStatus.setText(statusBean.getText());

                int color = Color.parseColor(statusBean.getColor());
                holder.tvStatus.setTextColor(color);

                holder.tvStatus.setBackground(XSLDrawableUtils.getDrawable(ColorUtils.getAlphaColor(color, 15), 100));
                holder.tvStatus.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                holder.tvStatus.setVisibility(View.GONE);
            }
        } else {
            holder.tvStatus.setVisibility(View.GONE);
        }
        // The listener is attached again on every bind and captures this row's item. Disabled
        // items record only the click, and errors from the action are printed.
        holder.itemView.setOnClickListener(v -> {
            if (item.isEnable()) {
                try {
                    XSLScheme.go(v.getContext(), item.getAction().getUri());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public ShortcutsBean getItem(int position) {
        return mValues == null? null: mValues.get(position);
    }

    public void setData(List<ShortcutsBean> data, boolean isEnable, boolean isPhaseComplete) {
        // Replaces the contents and redraws every row. A null list leaves the adapter empty.
        mValues.clear();
        if (data != null) {
            mValues.addAll(data);
        }
        this.isPhaseComplete = isPhaseComplete;
        this.isEnable  = isEnable;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View lineTop;
        private ImageView lock;
        private View lockLayout;
        private TextView tvTitle;
        private TextView tvTips;
        private TextView tvStatus;
        private TextView tvNum;
        private View dotView;

        public ViewHolder(View itemView) {
            super(itemView);
            lineTop = itemView.findViewById(R.id.line1);
            lock = itemView.findViewById(R.id.lock);
            tvNum = itemView.findViewById(R.id.tv_num);
            lockLayout = itemView.findViewById(R.id.lock_layout);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTips = itemView.findViewById(R.id.tv_tips);
            tvStatus = itemView.findViewById(R.id.tv_status);
            dotView = itemView.findViewById(R.id.dot_view);
        }
    }
    /**
     * Returns the xsl_main colour resource, used for the row number text.
     */
    public int getThemeColor(){
        return context.getResources().getColor(com.obleren.xDesign.R.color.xsl_main);
    }

//    节点层级为0或1时视为一级节点
    private boolean isNodeFirst(int nodeLevel){
        return nodeLevel==1||nodeLevel==0;
    }
}
