/*
 * Thumbnail frame that shows a picture, a video frame with a play overlay, a fixed audio picture,
 * or nothing. It stacks two full-size ImageViews: the lower one holds the picture, from
 * XSLGlideUrls for paths or a resource otherwise, and the upper one holds the play icon. Each
 * setter sets both views' visibility, so a reused view never keeps the previous item's overlay.
 */
package com.welveza.patientMedPlus.recordList;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drarorel.dossier.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welveza.utils.glideUtil.XSLGlideUrls;

public class MediaThumbnailView extends FrameLayout {

    private ImageView imageView;
    private ImageView videoPlay;
    /**
     * Glide reads frame times in microseconds, so 1000000L takes the frame one second into the
     * video. No placeholder or error image is set for videos.
     */
    private RequestOptions videoRequestOptions = new RequestOptions().frame(1000000L);

    /**
     * The same drawable is shown while loading and on failure, but only for path-based images.
     */
    private RequestOptions requestOptions = new RequestOptions().error(R.drawable.load_pic_hold).
            placeholder(R.drawable.load_pic_hold);

    public MediaThumbnailView(Context context) {
        this(context, null);
    }

    public MediaThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(getContext());
        videoPlay = new ImageView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(imageView);
        // videoPlay is added second, so it draws on top of imageView.
        addView(videoPlay);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoPlay.setLayoutParams(lp);
        videoPlay.setScaleType(ImageView.ScaleType.FIT_XY);
        videoPlay.setImageResource(R.drawable.icon_play_video);
    }

    public void setNull() {
        // INVISIBLE rather than GONE keeps the image view in layout while showing nothing.
        imageView.setVisibility(INVISIBLE);
        videoPlay.setVisibility(GONE);
    }

    public void setImage(String path) {
        imageView.setVisibility(VISIBLE);
        XSLGlideUrls.loadImage(getContext(), path, requestOptions)
                .thumbnail(.2f)
                .into(imageView);
        videoPlay.setVisibility(GONE);
    }

    public void setImage(int id) {
        imageView.setVisibility(VISIBLE);
        // Clearing cancels any pending Glide load into imageView, so a late result cannot
        // overwrite the resource set next.
        Glide.with(getContext()).clear(imageView);
        imageView.setImageResource(id);
        videoPlay.setVisibility(GONE);
    }

    public void setVideo(String path) {
        imageView.setVisibility(VISIBLE);
        XSLGlideUrls.loadImage(getContext(), path, videoRequestOptions)
                .thumbnail(.2f)
                .into(imageView);
        videoPlay.setVisibility(VISIBLE);
    }

    public void setAudio() {
        imageView.setVisibility(VISIBLE);
        Glide.with(getContext()).clear(imageView);
        imageView.setImageResource(R.drawable.pic_record_audio);
        videoPlay.setVisibility(GONE);
    }

}
