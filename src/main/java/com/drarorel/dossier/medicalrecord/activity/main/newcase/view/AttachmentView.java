/*
 * Shows one attachment of a medical record as a thumbnail tile, with an overlay for its type and
 * state. initData stores the attachment and styles the overlay for video, record or image
 * attachments. It then starts an asynchronous lookup that prefers a local thumbnail file and
 * otherwise builds a remote thumbnail URL, memoised per attachment uid. The image loader then
 * displays the result on the main thread. Each new lookup cancels the one before it, and clearing
 * with null cancels it too. Tapping the image asks for storage permission and then opens
 * SlidingViewPagerActivity with the attachment's path and identifiers.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.main.SlidingViewPagerActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.welveza.imageloader.UriScheme;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.io.File;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Displays the thumbnail of an attachment (image, video or record)
 */
public class AttachmentView extends RelativeLayout
{
    /**
     * Static, so all instances share one pool and at most five thumbnail lookups run at the same
     * time.
     */
    private static final Scheduler scheduler = Schedulers.from(Executors.newFixedThreadPool(5));

    @BindView(R.id.main_image)
    ImageView mainImage;
    @BindView(R.id.cover_image)
    ImageView coverImage;
    @BindView(R.id.cover_text)
    TextView coverText;
    @BindView(R.id.cover)
    RelativeLayout coverContainer;

    /**
     * isOcrRecognizing compares getOcrstatus() with this value.
     */
    private static final String OCR_IN_RECOGNITION_STATUS = "1";

    /**
     * These values are compared verbatim with getFiletype(), so they must match what the record
     * stores. Any other type gets the image overlay in initView.
     */
    public static final String IMAGE = "image";
    public static final String VIDEO = "vedio";
    public static final String RECORD = "record";

    private MedicalRecord_Affix data;
    /**
     * Maps an attachment uid to its remote thumbnail URL so getQiNiuUrl runs once per uid for this
     * view. It is filled inside the flatMap in initImage, which runs on the pool thread.
     */
    private ArrayMap<String,String> urlMap = new ArrayMap<>();
    /**
     * Passed to the viewer as the "showsource" extra; null when the view is bound through
     * initData(MedicalRecord_Affix).
     */
    private String source;

    /**
     * showImage uses this set for URLs starting with "http", and disableDiskCacheOptions for
     * everything else, such as file and drawable URIs.
     */
    private XSLImageDisplayOptions enableDiskCacheOptions =
            new XSLImageDisplayOptions.Builder().cacheInMemory(true)
                    .showImageOnFail(R.drawable.attchment_image_place_holder)
                    .showImageOnLoading(R.drawable.attchment_image_place_holder)
                    .build();

    private XSLImageDisplayOptions disableDiskCacheOptions =
            new XSLImageDisplayOptions.Builder().cacheInMemory(true)
                    .showImageOnFail(R.drawable.attchment_image_place_holder)
                    .showImageOnLoading(R.drawable.attchment_image_place_holder)
                    .build();

    /**
     * The thumbnail lookup in flight. stopRequest cancels it before a new one starts or when the
     * view is cleared.
     */
    private Subscription subscription;
    private Context context;
    /**
     * Saved at init because showAsRecordType replaces the background with transparent; the video
     * and image styles put this one back.
     */
    private Drawable coverBackground;

    public AttachmentView(Context context)
    {
        this(context,null);
    }

    public AttachmentView(Context context, AttributeSet attrs)
    {
        this(context, attrs,0);
    }

    public AttachmentView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Kept for onClick, which casts it to Activity, so the view must be created with an
        // Activity context.
        this.context = context;
        init(context);
    }

    private void stopRequest(){
        if(subscription!=null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
    }

    protected void initImage(){
        // Cancels any earlier lookup so a late result cannot overwrite the thumbnail of newly
        // bound data.
        stopRequest();

        // The local lookup runs on the shared pool. A blank or null result falls back to the
        // remote thumbnail URL. On error the placeholder image is shown.
        subscription = tryLoadLocalImage(data).subscribeOn(scheduler).flatMap(s -> {
            if(StringUtils.isNotBlank(s)){
                return Observable.just(s);
            }

            // The remote URL is built once per uid and reused from urlMap on later binds of the
            // same attachment.
            if(!urlMap.containsKey(data.getUid())) {
                String url = getQiNiuUrl(data);
                urlMap.put(data.getUid(), url);
                return Observable.just(url);
            }

            return Observable.just(urlMap.get(data.getUid()));
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showImage, e -> {
            mainImage.setImageResource(R.drawable.attchment_image_place_holder);
        });
    }

    private String getQiNiuUrl(MedicalRecord_Affix affix) {
        String filepath = affix.getFilepath();
        // A filepath inside the local record directory keeps only its file name, and a path with
        // no "/" is itself the file name. Otherwise filename stays empty and the whole filepath is
        // used as the remote path.
        String filename = filepath.contains(IOUtils.getExternalDirForRecord().toString()) ? FileUtils.getFileName(
                affix.getFilepath()) : "";

        filename = !filepath.contains("/") ? filepath :  filename;
        // With a file name, the remote path becomes "userid/medicalrecorduid/". For example,
        // "c_abc.jpg" becomes an image thumbnail for "userid/medicalrecorduid/abc.jpg" at 200 by
        // 150.
        String path = TextUtils.isEmpty(filename) ? filepath : affix.getUserid() + "/" + affix.getMedicalrecorduid() + "/";
        String url = "";
        String filetype = affix.getFiletype();
        if(IMAGE.equals(filetype)){
            url = StringUtils.convertToQiNiuThumbnailUrl(TextUtils.isEmpty(filename) ? path : (path + filename.replaceFirst("^c_", "")), 200, 150);
        } else if (VIDEO.equals(filetype)) {
            // Video thumbnails swap a leading "c_" for "b_" rather than dropping it.
            url = StringUtils.convertToQiNiuThumbnailUrl(TextUtils.isEmpty(filename) ? path : (path + filename.replaceFirst("^c_", "b_")), 200, 150);
        }

        // Types other than image and video get no thumbnail URL and fall back to the plain path
        // plus file name.
        if(StringUtils.isBlank(url)){
            url = path + filename;
        }

        return AppUrls.getRedirectUrl(context , url, "medchart.casefolder.file");
    }

    /**
     * 首先判断本地文件是否存在，不存在采用默认显示
     * 在显示之前处理好需要替换的图片
     * @return 图片的uri，如果为null，表示没有本地文件。
     */
    private Observable<String> tryLoadLocalImage(final MedicalRecord_Affix data) {
        // Emits a file or drawable URI, or null for an image with no local copy, which initImage
        // then replaces with a remote URL.
        return Observable.create(subscriber -> {
            String filetype = data.getFiletype();
            String filepath = data.getFilepath();

            String imageUri = "";
            // 对于图片和视频文件，采用默认的文件地址
            if (IMAGE.equals(filetype))
            {
                String fileName = FileUtils.getFileName(filepath);
                // Local image thumbnails are named "c_" plus the attachment's file name. Three
                // locations are tried in turn: the record directory, the old record directory, and
                // then the name from ImageUtil.serverToLocalRename.
                String recFolderThumb = IOUtils.getExternalDirForRecord().toString() + "/c_" + fileName;
                if(FileUtils.fileExists(recFolderThumb)){
                    imageUri = UriScheme.Scheme.FILE.wrap(recFolderThumb);
                    subscriber.onNext(imageUri);
                }else if (FileUtils.fileExists(IOUtils.getOldExternalDirForRecord() + File.separator + FileUtils.getFileName(recFolderThumb))) {
                    imageUri = UriScheme.Scheme.FILE.wrap(IOUtils.getOldExternalDirForRecord() + File.separator + FileUtils.getFileName(recFolderThumb));
                    subscriber.onNext(imageUri);
                }else {
                    imageUri = ImageUtil.serverToLocalRename(recFolderThumb);
                    if(FileUtils.fileExists(imageUri)){
                        imageUri = UriScheme.Scheme.FILE.wrap(imageUri);
                        subscriber.onNext(imageUri);
                    }else{
                        subscriber.onNext(null);
                    }
                }
            }else if(VIDEO.equals(filetype))
            {
                String fileName = FileUtils.getFileName(filepath);
                // The video thumbnail is "c_" plus the name up to ".mp4", with a ".jpeg"
                // extension. When that file is missing, a bundled drawable is shown instead.
                String recfolderThumb = IOUtils.getExternalDirForRecord().toString() + "/c_" + fileName.substring(0, fileName.indexOf(".mp4")) + ".jpeg";
                if (!FileUtils.fileExists(recfolderThumb))
                {
                    subscriber.onNext(UriScheme.Scheme.DRAWABLE.wrap("2131231741"));
                }else{
                    subscriber.onNext(UriScheme.Scheme.FILE.wrap(recfolderThumb));
                }
            }else{
                //none attachment return defult image
                subscriber.onNext(UriScheme.Scheme.DRAWABLE.wrap("2131231599"));
            }
        });
    }

    private void init(Context context)
    {
        // Inflates the row layout with this view as its parent, then binds the fields, which must
        // happen before coverContainer is read.
        LayoutInflater.from(context).inflate(R.layout.edit_course_attachment_list_item, this);
        ButterKnife.bind(this);
        coverBackground = coverContainer.getBackground();
    }

    private void showAsVideoType(String timeLength)
    {
        coverContainer.setVisibility(View.VISIBLE);
        coverContainer.setBackground(coverBackground);
        coverImage.setVisibility(View.VISIBLE);
        // Integer.valueOf throws NumberFormatException for a null or non-numeric length. For
        // example, "75" shows "01:15".
        coverText.setText(TimeUtil.sec2Time(Integer.valueOf(timeLength)));
    }

    private void showAsRecordType(String timeLength)
    {
        coverContainer.setVisibility(View.VISIBLE);
        coverContainer.setBackgroundColor(Color.TRANSPARENT);
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        coverImage.setVisibility(INVISIBLE);
        coverText.setTextColor(Color.parseColor("#999999"));
        coverText.setText(TimeUtil.sec2Time(Integer.valueOf(timeLength)));
    }

    private void showAsImageType(final MedicalRecord_Affix data)
    {
        coverContainer.setVisibility(View.VISIBLE);
        coverContainer.setBackground(coverBackground);
        coverImage.setVisibility(View.VISIBLE);
        coverText.setTextColor(Color.WHITE);
        // A pending upload or local edits take precedence over the OCR state; with neither, the
        // overlay is hidden.
        if (data.isAttachmentUnUploaded() || data.isEdited())
        {
            coverText.setText(R.string.ocr_waiting_to_upload);
            coverImage.setImageResource(R.drawable.info_icon_refush);
        }
        else if (isOcrRecognizing(data))
        {
            coverText.setText(R.string.ocr_in_recognition);
            coverImage.setImageResource(R.drawable.info_icon_hourglass);
        }
        else
        {
            coverContainer.setVisibility(View.GONE);
        }
    }

    private boolean isOcrRecognizing(MedicalRecord_Affix data){
        // All three conditions must hold: the status equals OCR_IN_RECOGNITION_STATUS, isocr is
        // "1" and the OCR type is 1.
        return OCR_IN_RECOGNITION_STATUS.equals(data.getOcrstatus()) && "1".equals(data.getIsocr()) && data.getOcrType() == 1;
    }

    public void initData(MedicalRecord_Affix imageData)
    {
        // null resets the view. It cancels the lookup, forgets data so taps do nothing, and hides
        // the image and overlay.
        if (imageData == null)
        {
            stopRequest();
            data = null;
            mainImage.setImageDrawable(null);
            coverContainer.setVisibility(View.GONE);
            return;
        }
        initData(imageData, null);
    }
    public void initData(MedicalRecord_Affix imageData, String source)
    {
        // data must be assigned first, because initView and initImage both read the field rather
        // than a parameter.
        data = imageData;
        this.source = source;
        String fileType = imageData.getFiletype();
        //先处理封面图片，再根据不同情况显示

        initView(fileType);
        initImage();
    }

    private void initView(String fileType)
    {
        // 如果是视频，显示时间及播放标志
        if (VIDEO.equals(fileType))
        {
            showAsVideoType(data.getTimelength());
        }
        // 如果是录音,显示特别录音板样式
        else if (RECORD.equals(fileType))
        {
            showAsRecordType(data.getTimelength());
        }
        else {
            showAsImageType(data);
        }
        // Exposes the bound attachment through the view tag.
        setTag(data);
    }

    public void showImage(String url)
    {
        // The URL is passed through AppUrls.getRedirectUrl before loading.
        XSLImageLoader.getInstance().displayImage(mainImage,
                AppUrls.getRedirectUrl(mainImage.getContext(), url), url.startsWith("http") ||  url.startsWith("https") ? enableDiskCacheOptions : disableDiskCacheOptions, null);
    }

    @Override
    public void requestLayout()
    {
        super.requestLayout();
    }

    @OnClick(R.id.main_image)
    public void onClick()
    {
        if (null == data) { return; }
        // Navigation runs only once storage permission is granted; a denial leaves the screen as
        // it is.
        XPermissionUtils.checkAndRequestStoragePermission((Activity)context, new XPermissionUtils
                .XPermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent();
                intent.setClass(context, SlidingViewPagerActivity.class);
                intent.putExtra("filepath", data.getFilepath());
                intent.putExtra("eventuid", data.getChartTimelineUid());
                intent.putExtra("medicalrecorduid", data.getMedicalrecorduid());
                intent.putExtra("showsource", source);
                context.startActivity(intent);
            }

            @Override
            public void onDenied() {

            }
        });
    }

    public void setImageSize(int width, int height)
    {
        // Edits the current layout params object, so the new size is used when the view is next
        // laid out.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainImage.getLayoutParams();
        params.height = height;
        params.width = width;
    }

}
