/*
 * Shows one image full-screen in a zoomable PhotoView, loaded from a path passed in the starting
 * intent. onCreate builds the display options, finds the views, starts the load and wires the
 * close button, in that order, because the load needs both the options and the views. The load
 * listener switches the progress bar, loading text and placeholder on or off for each load state.
 * Each bitmap that finishes loading is kept in a list, and onDestroy recycles them.
 */
package com.welveza.followup;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.imageloader.XSLImageLoadingListener;
import com.obleren.base.google.common.collect.Lists;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class FollowupImageFullViewActivity extends BaseActivity {
    /**
     * Intent extra key. Callers put the image path or URL under it, and initData reads it back.
     */
    public static final String IMAGE_PATH = "IMAGE_PATH";
    private ImageView close = null;
    private PhotoView image = null;
    private ImageView placeholder;
    private ProgressBar progressBar = null;
    private TextView loadingText = null;
    private XSLImageDisplayOptions imageOptions;
    /**
     * Holds the bitmaps delivered by onLoadingComplete, one entry per completed load, so onDestroy
     * can recycle them.
     */
    private List<Bitmap> bitmaps = Lists.newArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_followup_image_full_view);
        // The options must exist before initData passes them to the loader, and initView must run
        // before any load callback touches the views.
        initImageLoadOption();
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        close.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initData() {
        String imagePath = getIntent().getStringExtra(IMAGE_PATH);
        // The path is rewritten by ImageUtil.getImgRedirectUrl before loading, so the loader only
        // ever sees the rewritten value.
        imagePath = ImageUtil.getImgRedirectUrl(FollowupImageFullViewActivity.this, imagePath);
        XSLImageLoader.getInstance().displayImage(image, imagePath, imageOptions,
                new XSLImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadingText.setVisibility(View.VISIBLE);
                        placeholder.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, Throwable failReason) {
                        // On failure the spinner and text are hidden but the placeholder stays
                        // visible, so the screen is not left blank.
                        progressBar.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        placeholder.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        placeholder.setVisibility(View.GONE);
                        // The bitmap is kept only so it can be recycled when the activity is
                        // destroyed.
                        bitmaps.add(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // Cancellation is handled the same way as failure: the placeholder stays
                        // visible.
                        progressBar.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        placeholder.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void initView() {
        close = (ImageView) findViewById(R.id.image_full_view_close);
        image = (PhotoView) findViewById(R.id.image_full_view);
        placeholder = (ImageView) findViewById(R.id.image_full_view_placeholder);
        progressBar = (ProgressBar) findViewById(R.id.image_full_view_loading_indicator);
        loadingText = (TextView) findViewById(R.id.image_full_view_loading_txt);
    }

    private void initImageLoadOption() {
        // The loading, placeholder and failure states all use the same drawable, and loaded images
        // are cached in memory.
        imageOptions = new XSLImageDisplayOptions.Builder()
                .showImageOnLoading(R.drawable.add_placeholder)
                .showPlaceHolderImage(R.drawable.add_placeholder)
                .showImageOnFail(R.drawable.add_placeholder)
                .cacheInMemory(true)
                .build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips null entries and bitmaps that are already recycled. Recycling an already recycled
        // bitmap is never attempted.
        for (Bitmap b : bitmaps) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
        // Clears the list so it holds no references to the recycled bitmaps.
        bitmaps.clear();
    }

}
