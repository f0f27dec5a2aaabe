/*
 * Uses the same row scheme as the catalog adapter but shows text only: each ImageObjectVO becomes
 * a newpp_list_item row with its bucket_display_name and count, and a static ViewHolder is cached
 * in the view's tag.
 */
package com.welveza.discussioncircle.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.haozhixin.discussioncircle.R;
import com.welveza.discussioncircle.photo.domain.ImageObjectVO;

import java.util.List;

public class ImageGridPpListAdapter extends BaseAdapter {

    private List<ImageObjectVO> imglistname;

    private Context context;

    public ImageGridPpListAdapter(Context context, List<ImageObjectVO> imglistname) {
        this.imglistname = imglistname;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list means zero rows, which keeps getItem and getView from ever being called on
        // it.
        return imglistname != null ? imglistname.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return imglistname.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views that lack a tag are inflated again rather than cast, so only rows built here are
        // reused.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.newpp_list_item, null);
            holder.groupname = (TextView) convertView.findViewById(R.id.groupname);
            holder.groupsize = (TextView) convertView.findViewById(R.id.groupsize);
            holder.groupsize.setBackgroundResource(0);
            holder.groupsize.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the two texts are set on each bind; the size label's cleared background and
        // visibility persist from inflation.
        ImageObjectVO imgobj = imglistname.get(position);
        holder.groupname.setText(imgobj.bucket_display_name);
        holder.groupsize.setText(imgobj.count);
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    private static class ViewHolder {
        public TextView groupname;
        public TextView groupsize;
    }
}
