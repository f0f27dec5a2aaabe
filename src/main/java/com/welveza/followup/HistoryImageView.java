/*
 * Shows one remote image in a zoomable PhotoView, with a placeholder, progress bar and loading
 * text layered over it. setImage loads the redirected URL without memory caching and switches the
 * overlays per loader callback. It keeps each delivered bitmap and posts an EventBus message with
 * code 12 on success or 13 on failure or cancel. When the view leaves the window, each kept bitmap
 * that is not yet recycled is recycled and the list is emptied.
 */
package com.welveza.followup;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welveza.followup.EventBus.EventMessage;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.imageloader.XSLImageLoadingListener;
import com.obleren.base.google.common.collect.Lists;

import de.greenrobot.event.EventBus;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/** 历史-图片 */
public class HistoryImageView extends FrameLayout {

  private PhotoView photo;
  private ImageView placeholder;
  private ProgressBar progressBar;
  private TextView loadingText;


  /**
   * Collects every bitmap delivered to onLoadingComplete so onDetachedFromWindow can recycle them;
   * repeated setImage calls add more entries.
   */
  private List<Bitmap> bitmaps = Lists.newArrayList();

  public HistoryImageView(Context context) {
    super(context);
    iniUi(context);
  }

  public HistoryImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    iniUi(context);
  }

  public HistoryImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    iniUi(context);
  }

  /**
   * All three constructors call this. Inflating with this view as root attaches the layout's
   * children to the frame, so the lookups below find them.
   */
  private void iniUi(Context context) {
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.fu_images_pager_item_view, this);
    placeholder = (ImageView) view.findViewById(R.id.placeholder);
    photo = (PhotoView) view.findViewById(R.id.photo);
    progressBar = (ProgressBar) view.findViewById(R.id.loading_indicator);
    loadingText = (TextView) view.findViewById(R.id.loading_txt);
  }

  /**
   * The tap listener goes to the photo view, and the URL passes through
   * ImageUtil.getImgRedirectUrl before loading.
   */
  public void setImage(String url, PhotoViewAttacher.OnViewTapListener onViewTapListener) {
    photo.setOnViewTapListener(onViewTapListener);
    XSLImageDisplayOptions options =
        new XSLImageDisplayOptions.Builder()
            .cacheInMemory(false)
            .showImageOnFail(R.drawable.add_placeholder)
            .showPlaceHolderImage(R.drawable.add_placeholder)
            .build();

    XSLImageLoader.getInstance()
        .displayImage(
            photo,
            ImageUtil.getImgRedirectUrl(photo.getContext(), url),
            options,
            new XSLImageLoadingListener() {
              @Override
              public void onLoadingStarted(String s, View view) {
                // While loading, all three overlays are visible. On failure or cancel only the
                // placeholder stays, and on success all three are hidden.
                progressBar.setVisibility(VISIBLE);
                loadingText.setVisibility(VISIBLE);
                placeholder.setVisibility(VISIBLE);
              }

              @Override
              public void onLoadingFailed(
                  String s, View view, Throwable throwable) {
                progressBar.setVisibility(GONE);
                loadingText.setVisibility(GONE);
                placeholder.setVisibility(VISIBLE);
                EventBus.getDefault().post(new EventMessage.ViewImageEventMessage(13));
              }

              @Override
              public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                progressBar.setVisibility(GONE);
                loadingText.setVisibility(GONE);
                placeholder.setVisibility(GONE);
                bitmaps.add(bitmap);
                EventBus.getDefault().post(new EventMessage.ViewImageEventMessage(12));
              }

              @Override
              public void onLoadingCancelled(String s, View view) {
                progressBar.setVisibility(GONE);
                loadingText.setVisibility(GONE);
                placeholder.setVisibility(VISIBLE);
                EventBus.getDefault().post(new EventMessage.ViewImageEventMessage(13));
              }
            });
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Null and already recycled bitmaps are skipped, and the list is cleared so a later detach
    // does not visit them again.
    for (Bitmap bitmap : bitmaps) {
      if (bitmap != null && !bitmap.isRecycled()) {
        bitmap.recycle();
      }
    }
    bitmaps.clear();
  }
}
