/*
 * Backs a photo grid where the user picks up to max images, each numbered in the order it was
 * picked. The click listener, set on the list view by the constructor, adds or removes the clicked
 * image in mImgList, keeps every picked image's index in step and reports the whole selection to
 * the listener. getView redraws each badge from that index and applies the height given through
 * setItemHeight. Thumbnails are loaded from the image's file path through XSLImageLoader.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.listener.ViewChangeValueListener;
import com.drarorel.dossier.util.DialogUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.discussioncircle.photo.domain.ImageObjectVO;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridViewAdapter extends SyncPhotoBaseAdapter<Object>
{

  /**
   * Picked images in pick order. The listener and getmImgList receive this same list object, so
   * callers share it with the adapter.
   */
  private ArrayList<ImageObjectVO> mImgList = new ArrayList<ImageObjectVO>();
  private int mItemHeight;
  private ViewChangeValueListener mother;
  /**
   * This default of 1 is always replaced by the constructor argument.
   */
  private int max = 1;
  public PhotoGridViewAdapter(ViewChangeValueListener viewChangeValueListener, final Context context,
                              AbsListView view, List<ImageObjectVO> list,int max)
  {
    super(context, view, list);
    mother = viewChangeValueListener;
    this.max = max;
    view.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
                              long id)
      {
        ImageObjectVO image = (ImageObjectVO) parent.getItemAtPosition(position);

        // A click on an image that is already picked always removes it. A new pick is refused only
        // when the selection is full: with max 9 and 9 picked, a tenth click shows the limit
        // dialog, but clicking a picked image still removes it.
        boolean isAdd = !mImgList.contains(image);
        if(!isAdd||mImgList.size()!= PhotoGridViewAdapter.this.max){
          Holder holder=(Holder)view.getTag();
          if (isAdd)
          {
            // Picks are numbered from 1: with two images picked, the new one gets index 3 and its
            // badge shows 3.
            int index=mImgList.size()+1;
            image.index=index;
            mImgList.add(image);
            holder.imgSelect.setVisibility(View.VISIBLE);
            holder.img.setVisibility(View.VISIBLE);
            holder.imgSelect.setText("" + mImgList.size());
          }
          else{
            // Lowers by one the index of every image after the removed one. With picks A=1, B=2,
            // C=3 and B removed, C becomes 2 and A stays 1. The match here compares references.
            boolean isFind=false;
            int findIndex=0;
            for(int i=0;i<mImgList.size();i++){
              if(mImgList.get(i)==image){
                isFind=true;
                findIndex=i;
              }
              if(isFind&&i>findIndex){
                mImgList.get(i).index=mImgList.get(i).index-1;
              }
            }
            mImgList.remove(image);
            holder.imgSelect.setVisibility(View.GONE);
            holder.img.setVisibility(View.GONE);
            // The whole grid is refreshed so that the other visible badges show their shifted
            // numbers. A new pick only updates the clicked cell.
            notifyDataSetChanged();
          }
          // The listener gets the selection after both additions and removals, but not after a
          // refused pick.
          mother.viewChanged(mImgList);
        }
        else {
          DialogUtil.showCommonDialog(context,String.format("单次最多%d张",PhotoGridViewAdapter.this.max), "可多次导入更多照片。", "", "知道了", null);
        }


        // Analytics tracking runs for every click, including refused picks.
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
      }
    });
  }

  /**
   * Returns the live selection list, not a copy.
   */
  public ArrayList<ImageObjectVO> getmImgList()
  {
    return mImgList;
  }

  @Override
  public View getView(int position, View convertView,
                      ViewGroup parent)
  {
    Holder holder = null;
    if (convertView == null)
    {
      holder = new Holder();
      convertView = LayoutInflater.from(context).inflate(
          R.layout.medchart_image_grid_item, null);
      holder.imgThumbnail = (ImageView) convertView
          .findViewById(R.id.imgThun);
      holder.imgSelect = (TextView) convertView.findViewById(R.id.imgSelect);
      holder.img = (ImageView) convertView.findViewById(R.id.img);
      convertView.setTag(holder);
    }
    else
    {
      holder = (Holder) convertView.getTag();
    }
    // The height from setItemHeight goes into the cell's own layout params, whatever its parent
    // layout is. A height of 0 or less, as before any is given, is not applied.
    ViewGroup.LayoutParams thumbnailParams = holder.imgThumbnail.getLayoutParams();
    if (mItemHeight > 0 && thumbnailParams.height != mItemHeight)
    {
      thumbnailParams.height = mItemHeight;
      holder.imgThumbnail.setLayoutParams(thumbnailParams);
    }
    // Items come from the list held by SyncPhotoBaseAdapter.
    ImageObjectVO image = (ImageObjectVO) getItem(position);
    if (mImgList.contains(image))
    {
      holder.imgSelect.setVisibility(View.VISIBLE);
      holder.img.setVisibility(View.VISIBLE);
      // The badge uses the stored pick index, so it matches the numbering kept by the click
      // handler.
      holder.imgSelect.setText("" + image.index);
    }
    else
    {
      holder.imgSelect.setVisibility(View.GONE);
      holder.img.setVisibility(View.GONE);
    }
    // The image records the grid position it was last bound to.
    image.position = position;

    // A placeholder is shown while loading, and the bitmap is cached in memory.
    XSLImageDisplayOptions options = new XSLImageDisplayOptions.Builder()
        .showImageOnLoading(R.drawable.placeholder_pic).cacheInMemory(true)
        .build();
    // The file scheme is prefixed, so image.data is expected to hold a local file path.
    XSLImageLoader.getInstance().displayImage(holder.imgThumbnail, "file://" + image.data, options, null);
    return convertView;
  }

  public void setItemHeight(int height)
  {
    // The same height does nothing. Cells take a new height when they are bound again.
    if (mItemHeight == height)
    {
      return;
    }
    mItemHeight = height;

    notifyDataSetChanged();
  }

  public class Holder
  {
    public ImageView imgThumbnail;
    public TextView imgSelect;
    public ImageView img;
  }
}
