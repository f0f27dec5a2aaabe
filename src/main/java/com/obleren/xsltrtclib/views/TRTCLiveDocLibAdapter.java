/*
 * Lists document attachments with a thumbnail and a title, and it marks one selected row by giving
 * its title the main colour. `currSelectIndex` holds that row's position, with -1 meaning none. It
 * is set by tapping a row or by `setCurrSelectIndex`, and `deleteItem` adjusts it so the highlight
 * stays on the same item. Tapping a row selects it, redraws the whole list and then passes the
 * bean to the registered callback. `add` appends, while `refersh` and `clean` replace or empty the
 * list and leave the selection index as it was.
 */
package com.obleren.xsltrtclib.views;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.xsltrtclib.R;
import com.welveza.bff.module.live.AppendixBean;

import java.util.ArrayList;
import java.util.List;

public class TRTCLiveDocLibAdapter extends RecyclerView.Adapter<TRTCLiveDocLibAdapter.ItemHolder> {

    private final List<AppendixBean> datasource = new ArrayList<>();

    private ItemClickCallback callback;

    private int  currSelectIndex = -1;

    public void setCallback(ItemClickCallback callback){
        this.callback = callback;
    }

    public void add(List<AppendixBean> datasource) {
        if(datasource == null) {
            return;
        }
        this.datasource.addAll(datasource);
        notifyDataSetChanged();
    }

    /**
     * A null list leaves the current contents unchanged instead of clearing them.
     */
    public void refersh(List<AppendixBean> datasource){
        if(datasource == null) {
            return;
        }
        if (this.datasource.size() > 0) {
            this.datasource.clear();
        }
        this.datasource.addAll(datasource);
        notifyDataSetChanged();
    }

    /**
     * Rows with an empty file id are skipped, and when nothing matches the result is 0, the first
     * row, rather than -1.
     */
    public int getCurrSelectIndex(String fileId ) {
        for (int i = 0; i < datasource.size(); i++) {
            AppendixBean bean = datasource.get(i);
            String fileId1 = bean.getFileId();
            if (TextUtils.isEmpty(fileId1)) {
                continue;
            }
            if (fileId1.equals(fileId)) {
                return i;
            }
        }
        return 0;
    }

    public void setCurrSelectIndex(int currSelectIndex) {
        this.currSelectIndex = currSelectIndex;
        notifyDataSetChanged();
    }

    public void deleteItem(AppendixBean bean){
        if (datasource == null){
            return;
        }
        // Removal relies on AppendixBean equality. The selected index follows the highlighted item,
        // or is cleared when that item is removed.
        int index = datasource.indexOf(bean);
        datasource.remove(bean);
        // For example, with rows A, B and C and C selected at 2, deleting A gives index 0 below 2,
        // so the selection moves to 1 and still points at C.
        if (index == currSelectIndex) {
            currSelectIndex = -1;
        } else if (index >= 0 && index < currSelectIndex) {
            currSelectIndex--;
        }
        notifyDataSetChanged();
    }

    public List<AppendixBean> getDatasource(){
        return datasource;
    }

    public void clean(){
        datasource.clear();
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.live_doc_pop_view_item, null);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ItemHolder holder = new ItemHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindViewHolder(holder,datasource.get(position),position);
    }

    @Override
    public int getItemCount() {
        return datasource == null ? 0 : datasource.size();
    }

    private void bindViewHolder(ItemHolder holder, AppendixBean bean, int position) {
        holder.title.setText(bean.getTitle());
        Glide.with(holder.image.getContext()).load(bean.getThumbnailUrl()).into(holder.image);
        // Only the row whose position equals `currSelectIndex` is drawn in the main colour; every
        // other title uses the 80 percent black colour.
        holder.title.setTextColor(holder.title.getResources().getColor(currSelectIndex == position ? R.color.xsl_main : R.color.xsl_black_alpha_80));
        // The listener captures the bound position, which stays right only because every change to
        // the data calls `notifyDataSetChanged` and rebinds all rows.
        holder.itemView.setOnClickListener(v -> {
            setCurrSelectIndex(position);
            if (callback != null){
                callback.onItemClick(bean);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        public ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.left_img);
            title = itemView.findViewById(R.id.tv_title);
        }
    }

    public interface ItemClickCallback{
        void onItemClick(AppendixBean bean);
    }
}
