/*
 * Shows each slide image of a shared ImageBean list in a 16:9 card and passes taps on a card's
 * delete icon to the listener along with the card's current position. The list object is the
 * caller's own, so the caller edits it and then notifies this adapter.
 */
package com.seltetro.patient.courseLibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.welveza.bff.module.xDoc.ImageBean;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseEditAdapter extends RecyclerView.Adapter<CourseEditAdapter.ViewHolder> {

    /**
     * Holds the caller's list reference; the constructor and setData replace the initial empty
     * list.
     */
    private List<ImageBean> data = new ArrayList<>();
    private OnItemClickListener listener;

    public CourseEditAdapter(List<ImageBean>data, OnItemClickListener listener) {
        this.data = data;
        this.listener = listener;
    }

    @Override
    public CourseEditAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.course_edit_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CourseEditAdapter.ViewHolder holder, int position) {
        // The image is loaded again from the slide URL on every bind.
        XSLGlideUrls.loadImage(holder.itemView.getContext(), data.get(position).getUrl()).into(holder.courseImage);

        FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Leaves a 20 dp gap below each card.
        viewParams.bottomMargin = ScreenUtil.dip2px(holder.itemView.getContext(), 20);

        // Example: a screen 1080 px wide at density 3 gives 74 dp = 222 px, so the width is 858 px
        // and the height 858 * 9 / 16 = 482 px after integer division.
        int imageWidth = ScreenUtil.getScreenWidth(holder.itemView.getContext()) - ScreenUtil.dip2px(holder.itemView.getContext(), 74);
        int imageHeight = imageWidth * 9 / 16;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        holder.courseImage.setLayoutParams(params);

        holder.itemView.setLayoutParams(viewParams);
        holder.courseDelete.setOnClickListener(v->{
            // getAdapterPosition is read at tap time, so it stays correct after drags or deletes
            // that moved this card since it was bound.
            listener.onItemDelete(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, so a removal by the caller shows once it calls a notify
        // method.
        return data.size();
    }

    public void setData(List<ImageBean> data) {
        // Replaces the reference and redraws every item.
        this.data = data;
        notifyDataSetChanged();
    }

    public void setData() {
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
        void onItemDelete(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rl_course_img)
        RelativeLayout courseView;
        @BindView(R.id.img_course_image)
        ImageView courseImage;
        @BindView(R.id.img_course_delete)
        ImageView courseDelete;

        Context context;

        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind finds CourseEditAdapter$ViewHolder_ViewBinding, which fills the
            // three view fields.
            ButterKnife.bind(this, itemView);
            context = itemView.getContext();
        }
    }
}
