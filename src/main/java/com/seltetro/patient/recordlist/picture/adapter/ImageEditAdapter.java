/*
 * Feeds a RecyclerView grid of picture tiles, followed by one add tile while fewer than selectMax
 * pictures are held. The host supplies the list of path or id strings through setList. It receives
 * add, browse and delete taps through onPicClickListener, with positions read at tap time. Each
 * string becomes a local file URI when the file exists, either directly or through
 * IOUtils.getLocalFilePath, and otherwise a redirect URL. The image loader then shows it with
 * shared caching options, and a failed load gets one more attempt through the redirect URL of the
 * failed URI.
 */
package com.seltetro.patient.recordlist.picture.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.UriScheme;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.imageloader.XSLImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片适配器
 *
 */
public class ImageEditAdapter extends RecyclerView.Adapter<ImageEditAdapter.ViewHolder> {

  /**
   * Memory and disk caching with the same placeholder for loading and failure, built once in the
   * constructor and reused for every tile and retry.
   */
  XSLImageDisplayOptions options;
  /**
   * Passed with each picture load; only its failure callback does anything.
   */
  XSLImageLoadingListener listener;
  /**
   * Host callbacks; browse and delete receive getAdapterPosition values, which index straight into
   * the picture list.
   */
  public static interface onPicClickListener {

    void onPicAdd();

    void onPicBrowse(int position);

    void onPicDelete(int position);
  }

  public final int TYPE_ADD_ICON = 1;
  public final int TYPE_PICTURE = 2;


  private LayoutInflater mInflater;
  private List<String> list = new ArrayList<String>();
  /**
   * Effectively unlimited until setSelectMax lowers it; once the picture count reaches it, the add
   * tile is dropped.
   */
  private int selectMax = 100000;
  private onPicClickListener mOnPicClickListener;

  /**
   * Side length in pixels of each square tile; always replaced by the constructor argument.
   */
  private int itemSize = 150;

  public ImageEditAdapter(Context context, onPicClickListener mOnPicClickListener,
      int itemSize) {
    mInflater = LayoutInflater.from(context);
    this.mOnPicClickListener = mOnPicClickListener;
    this.itemSize = itemSize;
    options =
        new XSLImageDisplayOptions.Builder().cacheInMemory(true).cacheInDisk(true)
            .showImageOnLoading(R.drawable.load_pic_hold).showImageOnFail(R.drawable.load_pic_hold)
            .build();

    listener = new XSLImageLoadingListener() {

      @Override
      public void onLoadingStarted(String imageUri, View view) {

      }

      @Override
      public void onLoadingFailed(String imageUri, View view, Throwable failReason) {
        // The retry passes a null listener, so a second failure does not lead to yet another
        // attempt.
        if(view instanceof ImageView){
          ImageView iv = (ImageView)view;
          XSLImageLoader.getInstance().displayImage(iv,
              AppUrls.getRedirectUrl(iv.getContext(), imageUri), options, null);
        }
      }

      @Override
      public void onLoadingCancelled(String imageUri, View view) {

      }

      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

      }
    };
  }


  public void setSelectMax(int selectMax) {
    this.selectMax = selectMax;
  }


  /**
   * Stores the caller's list reference itself, so later edits to that list appear only after
   * another notify call.
   */
  public void setList(List<String> list) {
    this.list = list;
    notifyDataSetChanged();
  }


  @Override
  public int getItemCount() {
    // Example: with 3 pictures and selectMax 9 there are 4 items, the last being the add tile;
    // with 9 pictures and selectMax 9 there are exactly 9 items and no add tile.
    if (list.size() < selectMax) {
      return list.size() + 1;
    } else {
      return list.size();
    }
  }


  @Override
  public int getItemViewType(int position) {
    // The add tile always sits right after the last picture, so positions 0 to size-1 map directly
    // to list indices.
    if (isShowAddItem(position)) {
      return TYPE_ADD_ICON;
    } else {
      return TYPE_PICTURE;
    }
  }


  @Override
  public ImageEditAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Both view types share one layout; binding decides whether a tile shows a picture with a
    // delete badge or the add icon.
    View view = mInflater.inflate(R.layout.gv_filter_image, parent, false);
    final ImageEditAdapter.ViewHolder viewHolder = new ViewHolder(view);

    // Replacing the inflated layout params makes every tile a fixed itemSize by itemSize square.
    view.setLayoutParams(
        new ViewGroup.LayoutParams(itemSize, itemSize));
    return viewHolder;
  }


  public class ViewHolder extends RecyclerView.ViewHolder {

    ImageView mImg;
    ImageView imgDel;

    public ViewHolder(View view) {
      super(view);
      mImg = (ImageView) view.findViewById(R.id.fiv);
      imgDel = (ImageView) view.findViewById(R.id.iv_del);
    }
  }


  /**
   * 判断最后一项是否显示加号图片
   */
  private boolean isShowAddItem(int position) {
    // Both branches yield list.size(); the position equal to the picture count is the add tile,
    // e.g. position 0 when the list is empty.
    int size = list.size() == 0 ? 0 : list.size();
    return position == size;
  }


  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    if (getItemViewType(position) == TYPE_ADD_ICON) {
      holder.mImg.setImageResource(R.drawable.addimg_1x);
      holder.mImg.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          mOnPicClickListener.onPicAdd();
          SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
      });
      // The add tile sets no delete listener; INVISIBLE hides the badge while keeping its layout
      // space.
      holder.imgDel.setVisibility(View.INVISIBLE);
    } else {
      holder.mImg.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Reading getAdapterPosition at tap time keeps the index right after insertions or
          // removals that did not rebind this holder.
          mOnPicClickListener.onPicBrowse(holder.getAdapterPosition());
          SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
      });

      holder.imgDel.setVisibility(View.VISIBLE);
      holder.imgDel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mOnPicClickListener.onPicDelete(holder.getAdapterPosition());
          SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
      });
      // Resolution order: the string as a local file path, then the local file that
      // IOUtils.getLocalFilePath maps it to, then a redirect URL built with the content key below.
      String imagePath = list.get(position);
      String url;
      if(FileUtils.fileExists(imagePath)){//排除本地已经删掉的图片
        url = UriScheme.Scheme.FILE.wrap(imagePath);
      }else if(FileUtils.fileExists(IOUtils.getLocalFilePath(imagePath))){//本地删掉了，但是这个字段里有本地的id
        url = UriScheme.Scheme.FILE.wrap(IOUtils.getLocalFilePath(imagePath));
      }else{
        url = AppUrls
            .getRedirectUrl(holder.imgDel.getContext(), imagePath,
                "content.casehistory.file");
      }
      // The resolved URL, file URIs included, passes through getRedirectUrl once more before
      // loading.
      XSLImageLoader.getInstance().displayImage(holder.mImg,
          AppUrls.getRedirectUrl(holder.mImg.getContext(), url), options, listener);
    }

  }

}
