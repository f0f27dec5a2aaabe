/*
 * Shows a list of ImageObjectVO records as rows, each with the bucket display name and the count.
 * A row layout is inflated only for views that have no holder yet, and its two text views are
 * cached in a holder kept as the view's tag. A null list shows as an empty list.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.welveza.discussioncircle.photo.domain.ImageObjectVO;

import java.util.List;

public class ImageCatelogAdapter extends BaseAdapter
{
  private List<ImageObjectVO> imglistname;
  private Context context;

  public ImageCatelogAdapter(Context context, List<ImageObjectVO> imglistname)
  {
    super();
    this.imglistname = imglistname;
    this.context = context;
  }

  @Override
  public int getCount()
  {
    return imglistname != null ? imglistname.size() : 0;
  }

  @Override
  public Object getItem(int position)
  {
    return imglistname.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder = null;
    // A recycled view without a tag is treated like a fresh one, so the holder cast in the else
    // branch only runs on views this adapter has tagged.
    if (convertView == null || convertView.getTag() == null)
    {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(context).inflate(
          R.layout.img_category_list_item, null);
      holder.groupname = (TextView) convertView.findViewById(R.id.groupname);
      holder.groupsize = (TextView) convertView.findViewById(R.id.groupsize);
      // Background clearing and visibility are set once, at inflation, and recycled rows keep
      // them.
      holder.groupsize.setBackgroundResource(0);
      holder.groupsize.setVisibility(View.VISIBLE);

      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }
    ImageObjectVO img = imglistname.get(position);
    holder.groupname.setText(img.bucket_display_name);
    holder.groupsize.setText(img.count);

    return convertView;
  }

  /**
   * Holds the two text views of one row so that rebinding skips findViewById.
   */
  private class ViewHolder
  {
    public TextView groupname;
    public TextView groupsize;
  }
}
