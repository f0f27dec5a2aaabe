/*
 * Fills one project or folder entry of the patient list: the circle-cropped logo, the title, an
 * unread badge, an optional description line, and a click action. The constructor binds views and
 * builds image options for the Universal Image Loader path. setProject does all per-item work, and
 * its click handler either opens the folder's patient list inside the app or opens the folder's
 * web URL. showLogo loads the logo from the loader's memory cache, then its disk cache, and only
 * then from the network.
 */
package com.seltetro.patient.patientlist.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.util.AppUrls;
import com.bumptech.glide.request.RequestOptions;
import com.seltetro.patient.recordlist.folderPatient.FolderPatientActivity;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.business.module.ProjectInfo;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.base.utils.ScreenUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class ProjectItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.business_entrance)
    RelativeLayout container;
    @BindView(R.id.logo)
    ImageView logo;
    @BindView(R.id.unread)
    TextView unread;
    @BindView(com.obleren.R.id.title)
    TextView title;
    @BindView(com.obleren.R.id.content)
    TextView content;

    /**
     * Used only by showLogo; setProject loads the logo through Glide instead.
     */
    private DisplayImageOptions options;
    private Context context;

    public ProjectItemViewHolder(@NonNull final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        context = itemView.getContext();
        // Options cache images on disk and in memory, respect EXIF rotation, decode as RGB_565 (2
        // bytes per pixel instead of 4 for ARGB_8888), and round corners with a 3dp radius
        // converted to pixels.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(ScreenUtil.dip2px(itemView.getContext(), 3)))
                .build();

    }

    public void showFolderEntrance(List<ProjectInfo> folders) {

    }

    public void setProject(ProjectInfo mFolder) {
        // The logo goes through the Glide helper with a circle crop, so the row's logo is round.
        XSLGlideUrls.loadImage(context, mFolder.getFolderLogo(), RequestOptions.circleCropTransform())
                .into(logo);
        title.setText(mFolder.getFolderName());
        // The badge caps its text at "99+": a count of 7 shows "7" and 150 shows "99+".
        // setTextSize(11) uses sp units, and the minimum size keeps the badge at least 16dp
        // square.
        if (mFolder.getUnReadCount() > 0) {
            unread.setTextSize(11);
            unread.setText(mFolder.getUnReadCount() > 99 ? "99+" : "" + mFolder.getUnReadCount());
            unread.setMinHeight(ScreenUtil.dip2px(context, 16));
            unread.setMinWidth(ScreenUtil.dip2px(context, 16));
        }
        // Visibility is set outside the if, so a zero count hides a badge that a recycled row
        // showed before.
        unread.setVisibility(mFolder.getUnReadCount() > 0 ? View.VISIBLE : View.GONE);
        // The content line is hidden only when both process and description are empty; otherwise
        // the process text wins over the description.
        if (TextUtils.isEmpty(mFolder.getProcess()) && TextUtils.isEmpty(mFolder.getFolderDesc())) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(TextUtils.isEmpty(mFolder.getProcess()) ? mFolder.getFolderDesc() : mFolder.getProcess());
        }
        // A null or empty folder URL opens the native folder patient list, which casts the context
        // to BaseActivity, so this path requires the item view to sit in a BaseActivity.
        if (mFolder.getFolderUrl() == null || "".equals(mFolder.getFolderUrl())) {
            BaseActivity.preventRepeatedClick(container, view -> {
                FolderPatientActivity.start((BaseActivity) context, mFolder, "project");
                // Records the click under the label "患者列表页" (patient list page) together with the
                // project name.
                MedChartDataAnalyzer.trackClick("患者列表页", mFolder.getProjectName());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
        } else {
            // A non-empty URL opens the in-app web view instead and records only the view click.
            BaseActivity.preventRepeatedClick(container, view -> {
                MedclipsWebViewActivity.start(context, mFolder.getFolderUrl());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
        }
    }


    /**
     * Memory and disk cache lookups use the raw logo URL as the key, while a network load goes
     * through AppUrls.getRedirectUrl; a cached bitmap returns early.
     */
    private void showLogo(final ProjectInfo mFolder, final ImageView logo) {
        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(mFolder.getFolderLogo());
        if (bitmap != null) {
            logo.setImageBitmap(bitmap);
            return;
        }
        File file = ImageLoader.getInstance().getDiskCache().get(mFolder.getFolderLogo());
        if (file == null) {
            ImageLoader.getInstance().displayImage(AppUrls.getRedirectUrl(logo.getContext(), mFolder.getFolderLogo()), logo, options);
        } else {
            try {
                FileInputStream in = new FileInputStream(file.getAbsoluteFile());
                logo.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (Throwable e) {
                e.printStackTrace();
                ImageLoader.getInstance().displayImage(AppUrls.getRedirectUrl(logo.getContext(), mFolder.getFolderLogo()), logo, options);
            }
        }
    }

}
