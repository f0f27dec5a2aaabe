/*
 * Shows document tags as rounded, coloured chips in a horizontal list, each with a name and a
 * count, and reports taps to a listener. Colours come as strings from each DocTagInfo and are
 * parsed at bind time. Tags marked unclickable are drawn faded and their chip is disabled. The
 * list is held by reference, so the owner changes it in place and then calls notifyDataSetChanged.
 */
package com.seltetro.patient.recordlist.docLibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.seltetro.patient.model.DocTagInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.ScreenUtil;

import java.util.List;

public class DocHeadTagAdapter extends RecyclerView.Adapter<DocHeadTagAdapter.TagViewHolder> {
    private Context context;
    private List<DocTagInfo> tagInfos;
    private onTagClickLister lister;

    public DocHeadTagAdapter(Context context, List<DocTagInfo> tagInfos, onTagClickLister lister) {
        this.context = context;
        this.tagInfos = tagInfos;
        this.lister = lister;
    }

    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LinearLayoutCompat.LayoutParams tagarams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Inflating against the parent without attaching gives the item RecyclerView.LayoutParams,
        // which onBindViewHolder relies on when it casts them to set the right margin.
        View headTagview = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.doc_library_head_item, viewGroup, false);
        return new TagViewHolder(headTagview);
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder tagViewHolder, final int i) {
        setTagView(tagViewHolder, i);
        tagViewHolder.typeName.setText(tagInfos.get(i).getClassName());
        tagViewHolder.typeCount.setText(String.valueOf(tagInfos.get(i).getCount()));
        RecyclerView.LayoutParams tagarams = (RecyclerView.LayoutParams) tagViewHolder.tagView.getLayoutParams();
        // Only the last chip gets an 8dp right margin. Other rows restore the layout's margin,
        // because a recycled holder may still carry the last chip's value.
        if (i == tagInfos.size() - 1) {
            tagarams.rightMargin = ScreenUtil.dip2px(tagViewHolder.tagView.getContext(), 8f);
        } else {
            tagarams.rightMargin = tagViewHolder.defaultRightMargin;
        }
        tagViewHolder.itemView.setOnClickListener(v -> {
            lister.itemOnClick(tagInfos.get(i));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    /**
     * Builds a new pill background on every bind; Color.parseColor throws IllegalArgumentException
     * if a tag's colour string is not a valid colour.
     */
    private void setTagView(TagViewHolder tagView, int position) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(60f);
        gradientDrawable.setColor(Color.parseColor(tagInfos.get(position).getBackgroundColor()));
        String fontColor = tagInfos.get(position).getFontColor();
        if (tagInfos.get(position).isUnClick()) {
            // Drawable alpha runs from 0 to 255, so 50 leaves the chip mostly transparent. The
            // text gets a matching alpha byte, so "#336699" becomes "#50336699".
            gradientDrawable.setAlpha(50);
            fontColor = fontColor.replace("#", "#50");
            tagView.tagView.setEnabled(false);
        } else {
            tagView.tagView.setEnabled(true);
        }
        tagView.tagView.setBackground(gradientDrawable);
        tagView.typeName.setTextColor(Color.parseColor(fontColor));
        tagView.typeCount.setTextColor(Color.parseColor(fontColor));
    }

    @Override
    public int getItemCount() {
        return tagInfos == null ? 0 : tagInfos.size();
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout tagView;
        private TextView typeName, typeCount;
        /**
         * The right margin from the inflated layout, captured once so that binding can put it
         * back.
         */
        private int defaultRightMargin;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.doc_tag_bg);
            typeName = itemView.findViewById(R.id.tv_doc_typeName);
            typeCount = itemView.findViewById(R.id.tv_doc_typeCount);
            defaultRightMargin = ((ViewGroup.MarginLayoutParams) tagView.getLayoutParams()).rightMargin;

        }
    }

    /**
     * Receives the tapped tag's DocTagInfo.
     */
    public interface onTagClickLister {
        void itemOnClick(DocTagInfo docTagInfo);
    }
}
