/*
 * Shows one media item as a center-cropped picture with a full-size play icon stacked on top. Each
 * public setter picks a mode: nothing, a remote image, a local resource, a video frame or an audio
 * placeholder. Every setter except setNull makes the picture visible, and only setVideo shows the
 * icon. The resource and audio modes clear any Glide load on the picture first, so an earlier
 * remote load cannot replace the resource when it finishes.
 */
package com.welveza.patient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welveza.patient.R;
import com.welveza.patient.base.GlideUrls;

public class MediaThumbnailView extends FrameLayout {
    private ImageView imageView;
    private ImageView videoPlay;

    /**
     * Glide's frame option takes microseconds, so 1000 * 1000 asks for the frame one second into
     * the video.
     */
    private RequestOptions videoRequestOptions = new RequestOptions().frame(1000 * 1000);
    private RequestOptions requestOptions= new RequestOptions().error(R.drawable.p_load_pic_hold).placeholder(R.drawable.p_load_pic_hold);

    public MediaThumbnailView(Context context) {
        this(context, null);
    }

    public MediaThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One params instance is shared by both children, so both fill the whole frame.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView = new ImageView(getContext());
        videoPlay = new ImageView(getContext());
        addView(imageView);
        // Added second, so the play icon is drawn above the picture.
        addView(videoPlay);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoPlay.setLayoutParams(layoutParams);
        videoPlay.setScaleType(ImageView.ScaleType.FIT_XY);
        videoPlay.setImageResource(R.drawable.p_icon_play_video);
    }

    public void setNull() {
        // INVISIBLE keeps the picture's layout space, while the icon is removed from layout with
        // GONE.
        imageView.setVisibility(View.INVISIBLE);
        videoPlay.setVisibility(View.GONE);
    };

    public void setImage(String url) {
        imageView.setVisibility(View.VISIBLE);
        // Only image URLs go through this redirect step. setVideo passes its URL to Glide as
        // given.
        url = GlideUrls.getImgRedirectUrl(getContext(), url);
        GlideUrls.loadImage(getContext(), url, requestOptions)
                .thumbnail(0.2f)
                .into(imageView);

        videoPlay.setVisibility(View.GONE);
    }

    public void setImage(int resId) {
        imageView.setVisibility(View.VISIBLE);
        // Without this clear, a pending remote load could finish later and overwrite the resource
        // set below.
        Glide.with(imageView).clear(imageView);
        imageView.setImageResource(resId);
        videoPlay.setVisibility(View.GONE);
    }

    public void setVideo(String url) {
        imageView.setVisibility(View.VISIBLE);
        GlideUrls.loadImage(getContext(), url, videoRequestOptions)
                .thumbnail(0.2f)
                .into(imageView);
        videoPlay.setVisibility(View.VISIBLE);
    }


    public void setAudio() {
        imageView.setVisibility(View.VISIBLE);
        Glide.with(imageView).clear(imageView);
        imageView.setImageResource(R.drawable.p_pic_record_audio);
        videoPlay.setVisibility(View.GONE);
    }

}
