/*
 * Feeds a list of image buckets to an AdapterView, one row per ImageObjectVO, showing its
 * bucket_display_name and count. Rows are inflated from img_catelog_list_item once and then reused
 * through a ViewHolder stored as the view's tag.
 */
package com.welveza.discussioncircle.photo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.haozhixin.discussioncircle.R;
import com.welveza.discussioncircle.photo.domain.ImageObjectVO;

import java.util.List;

public class ImageCatelogAdapter extends BaseAdapter {

    private String TAG = "ImageCatelogAdapter";

    private List<ImageObjectVO> imglistname;

    private Context context;

    private Bitmap icon;

    public ImageCatelogAdapter(Context context, List<ImageObjectVO> imglistname) {
        this.imglistname = imglistname;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view never asks getItem or getView for a position
        // and they need no null check of their own.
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
        // A recycled view without a tag is treated like no view at all and inflated anew, so the
        // cast in the else branch only sees views this method tagged.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.img_catelog_list_item, null);
            holder.groupimg = (ImageView) convertView.findViewById(R.id.groupimg);
            holder.groupname = (TextView) convertView.findViewById(R.id.groupname);
            holder.groupsize = (TextView) convertView.findViewById(R.id.groupsize);
            // Clearing the background and forcing visibility happen once per inflated row, not on
            // each bind, since no bind changes them.
            holder.groupsize.setBackgroundResource(0);
            holder.groupsize.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageObjectVO imgobj = imglistname.get(position);
        String path = imgobj.data;
        holder.groupname.setText(imgobj.bucket_display_name);
        holder.groupsize.setText(imgobj.count);
        return convertView;
    }

    private class ViewHolder {
        public ImageView groupimg;
        public TextView groupname;
        public TextView groupsize;
    }
}
