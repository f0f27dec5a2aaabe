/*
 * Shows the phases of a service flow, each row a title, an action area chosen by the phase's
 * action class, and a list of shortcut rows built from the phase's shortcuts. A phase that can be
 * opened asks for confirmation, then calls openPhase with the stored project id, flow id and the
 * phase key. On success it shows a toast and asks the listener to reload; the adapter's own list
 * changes only through setDataSource. Phases with any other action class get a fold toggle whose
 * state is kept on the model, so it survives row recycling. Shortcut child views are reused across
 * binds, each carrying its own holder as a tag.
 */
package com.welveza.followup.serverOrder.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.http.HttpClient;
import com.welveza.followup.http.HttpResponseListOperator;
import com.welveza.followup.serverOrder.model.ShortcutsBean;
import com.welveza.followup.serverOrder.model.ViewPhaseModel;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.followup.utils.RxUtils;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;
import java.util.List;

public class OrderPhaseAdapter extends BaseAdapter {

    Context context;
    private List<ViewPhaseModel> dataSource = new ArrayList<>();
    private LayoutInflater layoutInflater;
    /**
     * Sent with every openPhase request made from this adapter.
     */
    String flowId, projectId;
    /**
     * Told to reload after a phase opens; it may be null, in which case only the toast shows.
     */
    Listener mListener;

    public interface Listener {
        void refreshData();
    }

    public OrderPhaseAdapter(Context context, String flowId, String projectId, Listener listener) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.flowId = flowId;
        this.projectId = projectId;
        this.mListener = listener;
    }

    /**
     * A null or empty list empties the adapter; either way the list view is told to rebind.
     */
    public void setDataSource(List<ViewPhaseModel> list) {
        this.dataSource.clear();
        if (list != null && list.size() > 0) {
            this.dataSource.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public ViewPhaseModel getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.order_phase_layout, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(final ViewPhaseModel orderPhase, ViewHolder holder) {
        holder.title.setText(orderPhase.getTitle());
        // Reset because a recycled row may have been folded; only the last branch below can hide
        // it again.
        holder.shortcutLayout.setVisibility(View.VISIBLE);
        // There are four cases by action class. "none" hides both the toggle and the action text,
        // "not_to_open" shows greyed text, and "to_open" shows text that opens a phase. Any other
        // value, null included, shows the fold toggle.
        if ("none".equals(orderPhase.getActionClass())) {
            holder.fold.setVisibility(View.GONE);
            holder.action.setVisibility(View.GONE);
        } else if ("not_to_open".equals(orderPhase.getActionClass())) {
            holder.fold.setVisibility(View.GONE);
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setText("未到开启阶段");
            holder.action.setTextColor(context.getResources().getColor(R.color.xsl_black_alpha_30));
            // The listener is replaced because a recycled row may still hold the open-phase
            // listener of another phase.
            holder.action.setOnClickListener(v -> SensorsDataAutoTrackHelper.trackViewOnClick(v));
        } else if ("to_open".equals(orderPhase.getActionClass())) {
            holder.fold.setVisibility(View.GONE);
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setText("开启服务");
            holder.action.setTextColor(context.getResources().getColor(R.color.xsl_main));
            holder.action.setOnClickListener(v -> {
                // The prompt embeds the phase's getLastTimeStr value; the cancel button does
                // nothing.
                XAlert xAlert = new XAlert(context)
                        .setPositiveStyle("开启服务确认",
                                "距离上一次服务流程结束过去了" + orderPhase.getLastTimeStr() + "，您确定开启新的服务流程？",
                                "取消", "确定",
                                new XAlertCallback() {
                                    @Override
                                    public void onLeftButtonClick() {
                                    }

                                    @Override
                                    public void onRightButtonClick(String... arg0) {
                                        // The request fires only from the confirm button. The
                                        // error toast falls back to a fixed text when no error
                                        // object is given.
                                        HttpClient.getUFlowService().openPhase(projectId, flowId, orderPhase.getPhaseKey())
                                                .compose(RxUtils.applySchedulers())
                                                .lift(new HttpResponseListOperator<>())
                                                .subscribe(s -> {
                                                    XToast.makeText(context, "开启成功").show();
                                                    if (mListener != null) {
                                                        mListener.refreshData();
                                                    }
                                                }, e -> XToast.makeText(context, e == null ? "失败" : e.getMessage()).show());
                                    }
                                }
                        );
                xAlert.setTouchOutside(true);
                xAlert.setCancellable(true);
                xAlert.show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else {
            holder.fold.setVisibility(View.VISIBLE);
            holder.action.setVisibility(View.GONE);
            // The icon and visibility come from the model on each bind, so a folded phase stays
            // folded when its data lands in another recycled view.
            if (orderPhase.isFold()) {
                holder.fold.setImageResource(R.drawable.xsl_icon_unfold);
                holder.shortcutLayout.setVisibility(View.GONE);
            } else {
                holder.fold.setImageResource(R.drawable.xsl_icon_fold);
                holder.shortcutLayout.setVisibility(View.VISIBLE);
            }
            holder.fold.setOnClickListener(v -> {
                // The toggle reads the view's visibility rather than the model and updates both,
                // so the two stay in step, and the model keeps the state for later binds.
                if (View.GONE == holder.shortcutLayout.getVisibility()) {
                    holder.shortcutLayout.setVisibility(View.VISIBLE);
                    holder.fold.setImageResource(R.drawable.xsl_icon_fold);
                    orderPhase.setFold(false);
                } else {
                    holder.shortcutLayout.setVisibility(View.GONE);
                    holder.fold.setImageResource(R.drawable.xsl_icon_unfold);
                    orderPhase.setFold(true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
        // A phase with no shortcuts removes every child. Otherwise the children are matched to the
        // count and each is rebound through the holder in its tag, which initShortcutCount sets on
        // every child it adds.
        int shortcutCount = orderPhase.getShortcuts() == null ? 0 : orderPhase.getShortcuts().size();
        initShortcutCount(holder.shortcutLayout, shortcutCount);
        for (int i = 0; i < shortcutCount; i++) {
            ShortCutViewHolder viewHolder = (ShortCutViewHolder) holder.shortcutLayout.getChildAt(i).getTag();
            initializeViews(orderPhase.getShortcut(i), viewHolder);
        }
    }

    /**
     * A disabled shortcut only gets a greyed title; its action link, if any, still opens.
     */
    private void initializeViews(ShortcutsBean shortcut, ShortCutViewHolder holder) {
        holder.title.setText(shortcut.getTitle());
        if (shortcut.isEnable()) {
            holder.title.setTextColor(context.getResources().getColor(R.color.xsl_black_alpha_80));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.xsl_black_alpha_30));
        }
        ImageUtil.loadImage(context, shortcut.getIcon()).into(holder.icon);
        // The status badge shows only when there is non-empty text. Its text color is the given
        // color, and its background is built from that color passed through getAlphaColor with 15.
        // If the color does not parse, the badge keeps the new text but its color and background
        // are left as they were.
        if (shortcut.getStatus() != null && !TextUtils.isEmpty(shortcut.getStatus().getText())) {
            try {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(shortcut.getStatus().getText());
                int color = Color.parseColor(shortcut.getStatus().getColor());
                holder.status.setTextColor(color);
                holder.status.setBackground(XSLDrawableUtils.getDrawable(ColorUtils.getAlphaColor(color, 15), 100));
            } catch (Exception e) {
            }
        } else {
            holder.status.setVisibility(View.GONE);
        }
        if (shortcut.getAction() == null) {
            holder.shortcut.setVisibility(View.GONE);
        } else {
            holder.shortcut.setVisibility(View.VISIBLE);
            holder.shortcut.setText(shortcut.getAction().getText());
            // An unparseable color falls back to grey text and the plain arrow icon. A valid color
            // tints both the text and the arrow, being passed twice as the color pair.
            try {
                int color = Color.parseColor(shortcut.getAction().getColor());
                holder.shortcut.setTextColor(color);
                holder.shortcut.setCompoundDrawablesWithIntrinsicBounds(null, null, XSLDrawableUtils.getBitmapDrawable(holder.shortcut.getContext(), R.drawable.xsl_icon_direction_right_main, new int[]{color, color}), null);
            } catch (Exception e) {
                holder.shortcut.setTextColor(context.getResources().getColor(R.color.xsl_black_alpha_30));
                holder.shortcut.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xsl_icon_direction_right, 0);
            }
            holder.shortcut.setOnClickListener(v -> {
                try {
                    // The action's URI is opened with ACTION_VIEW from the view's own context. Any
                    // exception, such as when no app can handle it, is caught so the tap is still
                    // tracked.
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shortcut.getAction().getUri())));
                } catch (Exception e) {
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

    /**
     * Grows by inflating and tagging new children, or shrinks by removing from the end. For
     * example, 5 children and a count of 3 remove the children at index 3 and 4. Nothing is reset
     * here because the caller rebinds every kept child right after.
     */
    private void initShortcutCount(ViewGroup viewGroup, int count) {
        int oldCount = viewGroup.getChildCount();
        if (oldCount < count) {
            int addCount = count - oldCount;
            for (int i = 0; i < addCount; i++) {
                View childView = layoutInflater.inflate(R.layout.order_shotcut_layout, null);
                childView.setTag(new ShortCutViewHolder(childView));
                viewGroup.addView(childView);
            }
        } else if (count < oldCount) {
            int removeCount = oldCount - count;
            viewGroup.removeViews(count, removeCount);
        }
    }

    /**
     * Looked up once per inflated row, so rebinding does not search the view tree again.
     */
    protected class ViewHolder {
        private TextView title;
        private TextView action;
        private ImageView fold;
        private LinearLayout shortcutLayout;

        public ViewHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.title);
            action = (TextView) convertView.findViewById(R.id.action);
            fold = (ImageView) convertView.findViewById(R.id.fold);
            shortcutLayout = (LinearLayout) convertView.findViewById(R.id.shortcut_layout);
        }
    }

    /**
     * Held in each shortcut child's tag, which lets the phase row rebind reused children directly.
     */
    protected class ShortCutViewHolder {
        private ImageView icon;
        private TextView title, status, shortcut;

        public ShortCutViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.icon);
            title = (TextView) convertView.findViewById(R.id.title);
            status = (TextView) convertView.findViewById(R.id.status);
            shortcut = (TextView) convertView.findViewById(R.id.shortcut);
        }
    }
}
