/*
 * A RelativeLayout that inflates a fixed layout into itself and exposes three child views: a guide
 * image, a close icon and a check box. All three constructors funnel into the same
 * inflate-and-bind step, so the views exist before any setter runs. Callers then attach click
 * listeners, load the guide image from a URL, reveal the check box and read its state.
 */
package com.seltetro.patient.patientlist.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.util.AppUrls;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welveza.followup.R;

public class FloatingWindow extends RelativeLayout {
    @BindView(R.id.guide_img)
    ImageView guideImg;
    @BindView(R.id.close_view)
    ImageView closeView;
    /**
     * The check box id comes from a different resource class than the other two views. All three
     * must still exist in the inflated layout, or binding throws.
     */
    @BindView(io.pelvano.gopro.R.id.next)
    CheckBox next;

    public FloatingWindow(final Context context) {
        super(context);
        init(context);
    }

    public FloatingWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatingWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        initView(context);

    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated layout as children of this view. The returned
        // parent is therefore this same view, and the bind step searches its subtree.
        final View parent = inflater.inflate(com.drarorel.dossier.R.layout.san_home_layout, this);
        ButterKnife.bind(this, parent);
    }

    public void setBtnListener(OnClickListener listener) {
        guideImg.setOnClickListener(listener);
    }

    public void setDismissListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    public void setGuideImage(String url) {
        // Images are cached on disk only, not in memory, and the placeholder shows while loading,
        // for an empty URI and on failure. EXACTLY_STRETCHED with RGB_565 and a rounded displayer
        // of radius 15 fills the view with a round-cornered bitmap.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder_pic)
                .showImageForEmptyUri(R.drawable.placeholder_pic)
                .showImageOnFail(R.drawable.placeholder_pic)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(15))
                .build();
        // The URL first goes through AppUrls.getRedirectUrl with the view's context. The loader
        // then fills guideImg in the background.
        ImageLoader.getInstance().displayImage(AppUrls.getRedirectUrl(guideImg.getContext(), url), guideImg, options);
    }

    /**
     * The check box only becomes visible here; nothing in this class hides it again.
     */
    public void setNextVisibility() {
        next.setVisibility(View.VISIBLE);
    }

    /**
     * Reports the checked state whether or not the box is visible.
     */
    public boolean getNext() {
        return next.isChecked();
    }

}
