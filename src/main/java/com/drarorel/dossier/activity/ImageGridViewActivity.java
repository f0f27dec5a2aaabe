/*
 * Lets the user pick photos from the device's image albums and stores them as attachments of a
 * medical record and event. init reads the record and event ids from the intent and queries
 * MediaStore for albums on an IO thread. It posts the "Camera" album to the handler, which loads
 * that album's images into a four-column grid; the folder dialog posts other albums the same way.
 * When selections change, viewChanged updates the confirm and preview buttons. Confirming copies
 * the chosen files, makes thumbnails, inserts attachment, event-link and timeline rows in
 * SaveImageAsync, and then finishes with the ids.
 */
package com.drarorel.dossier.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.ImageCatelogAdapter;
import com.drarorel.dossier.adapter.PhotoGridViewAdapter;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.Event_Attach_RDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.medicalrecord.activity.listener.ViewChangeValueListener;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.welveza.followup.model.Event_Attach_R;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.discussioncircle.photo.domain.ImageObjectVO;
import com.welveza.discussioncircle.photo.domain.ThumbnailVO;
import com.welveza.followup.model.Chart_Timeline;
import com.welveza.imageloader.XSLImageLoader;
import com.obleren.base.permissions2.PermissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 图片页面
 */
@Deprecated
public class ImageGridViewActivity extends BaseActivity implements ViewChangeValueListener
{
    /**
     * Grid that shows the current album; its adapter is replaced each time an album is loaded.
     */
    private GridView imageGridView;
    private PhotoGridViewAdapter adapter;
    public AlertDialog dlg_img_folder;
    private TextView quit;
    private TextView preview;
    private TopBarView topBarView;
    private String uid;
    /**
     * Images of the album currently shown; the handler clears it and then replaces it with the
     * newly loaded album.
     */
    List<ImageObjectVO> list = new ArrayList<>();
    private String event_uid;
    /**
     * Source file paths collected on confirm, without duplicates; SaveImageAsync walks it and
     * removes entries whose destination file is missing.
     */
    private ArrayList<String> picpaths = new ArrayList<>();
    private int mImageThumbSpacing;
    private Context context;
    /**
     * One entry per album bucket from the query in init; it feeds the folder dialog.
     */
    private List<ImageObjectVO> imglistname;
    /**
     * Selection limit; it is passed to the grid adapter and used by addImagePath and the capture
     * limit.
     */
    private int maxCount = 20;
    /**
     * Pending album load, kept so onDestroy can unsubscribe it.
     */
    private Subscription albumSubscription;
    /**
     * Sizes grid cells to square thumbnails from the grid's measured width, e.g. width 1080 with
     * 8px spacing gives 1080 / 4 - 8 = 262px per item height.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener gridLayoutListener = () -> {
        if (null != adapter && adapter.getCount() > 0) {
            final int numColumns = 4;
            int columnWidth = (imageGridView.getWidth() / numColumns) - mImageThumbSpacing;
            adapter.setItemHeight(columnWidth);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_gridview_layout);
        this.context = this;
        initView();
        init();
        setListener();
    }

    private void initTitleBar()
    {
        topBarView = (TopBarView) findViewById(R.id.image_grid_view_top_bar);
        topBarView.setTitle(getString(R.string.record_add_picture_title));
        topBarView.setRightImageBackground(R.drawable.title_bar_record_detail_more_btn);

    }

    private void initView()
    {
        initTitleBar();
        imageGridView = (GridView) findViewById(R.id.imageGridView);
        quit = (TextView) findViewById(R.id.quit);
        preview = (TextView)findViewById(R.id.preview);
        quit.setEnabled(false);
        preview.setEnabled(false);
    }

    /**
     * Each message carries an album (ImageObjectVO) in msg.obj and loads that album's images into
     * the grid.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                list.clear();
                final ImageObjectVO imageobj = (ImageObjectVO) msg.obj;
                ProgressDialogWrapper.showLoading(ImageGridViewActivity.this);
                // Thumbnails and the bucket's images, newest first, are read off the main thread;
                // the cursor is closed before emitting, and emission is skipped once unsubscribed.
                albumSubscription = Observable.<List<ImageObjectVO>>create(subscriber -> {
                    ArrayList<ThumbnailVO> imageThumbnailVOs = ImageObjectVO.loadThumbnail(context);
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                            MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                            MediaStore.Images.Media.DATE_ADDED}, MediaStore.Images.Media.BUCKET_ID + "=?",
                            new String[]{imageobj.bucket_id}, MediaStore.Images.Media.DATE_ADDED + " desc ");
                    List<ImageObjectVO> child = ImageObjectVO.readCursor(cursor, imageThumbnailVOs);
                    DatabaseUtil.closeCursorQuietly(cursor);
                    if (!subscriber.isUnsubscribed())
                        subscriber.onNext(child);
                }).subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).subscribe(child -> {
                            list = child;
                            adapter = new PhotoGridViewAdapter(ImageGridViewActivity.this, context, imageGridView, list,
                                    maxCount);
                            imageGridView.setAdapter(adapter);
                            // Removing before adding keeps a single registration of the layout
                            // listener across repeated album loads.
                            imageGridView.getViewTreeObserver().removeOnGlobalLayoutListener(gridLayoutListener);
                            imageGridView.getViewTreeObserver().addOnGlobalLayoutListener(gridLayoutListener);
                            ProgressDialogWrapper.dismissLoading();
                            topBarView.setTitle(imageobj.bucket_display_name);

                        }, throwable -> {
                            ToastWrapper.faile(R.string.load_album_failed);
                            ProgressDialogWrapper.dismissLoading();
                        });
            }
            catch (Throwable t)
            {
                ToastWrapper.faile(R.string.load_album_failed);
                ProgressDialogWrapper.dismissLoading();
            }
        }
    };

    /**
     * With no uid extra, a fresh UUID is used so saved attachments still have a record id;
     * event_uid is taken as given and may be null.
     */
    public void init()
    {
        uid = getIntent().getStringExtra("uid");
        if (StringUtils.isBlank(uid))
        {
            uid = SystemUtils.generateUUID();
        }
        event_uid = getIntent().getStringExtra("event_uid");
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        // The selection string appends a group-by on bucket id after the where clause, so rows
        // come back one per album with a count(*) column.
        Observable.create((subscriber) -> {
            Cursor mCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"count(*) as " + MediaStore.Images.Media._COUNT, MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                            MediaStore.Images.Media.DATE_ADDED}, "1=1" + ") group by (" + MediaStore.Images.Media.BUCKET_ID, null,
                    MediaStore.Images.Media.DATE_ADDED + " desc ");
            imglistname = ImageObjectVO.readCursor(mCursor);
            if (imglistname.size() > 0)
            {
                for (ImageObjectVO ima : imglistname)
                {
                    // Only an album named exactly "Camera" is loaded on start; if there is none,
                    // the grid stays empty until the user picks a folder.
                    if ("Camera".equals(ima.bucket_display_name))
                    { //默认加载相机相册
                        Message message = new Message();
                        message.obj = ima;
                        handler.sendMessage(message);
                        break;
                    }
                }
                picpaths.clear();
            }
            DatabaseUtil.closeCursorQuietly(mCursor);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {}, throwable -> ToastWrapper.faile(R.string.load_album_failed));

    }

    private void setListener()
    {

        topBarView
                .setOnTopBarClickListener(new TopBarView.TopBarClickListener()
                {
                    @Override
                    public void rightClick()
                    {
                        openImgFolderDlg();

                    }

                    @Override
                    public void leftClick()
                    {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                });
        // The image loader is stopped before saving; with no adapter (no album ever loaded), the
        // activity returns RESULT_CANCELED with an empty uid.
        quit.setOnClickListener(view -> {
            XSLImageLoader.getInstance().stop();
            if (null != adapter)
            {
                addImagePath();
                new SaveImageAsync().execute("1");
            }
            else
            {
                Intent intent = new Intent();
                intent.putExtra("uid", "");
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        preview.setOnClickListener(v -> {
            if(adapter != null)
                previewSelectedImages();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Image loading pauses during a fling and resumes in any other scroll state, so fast
        // scrolls don't start loads for cells that only pass by.
        imageGridView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollState == SCROLL_STATE_FLING)
                {
                    XSLImageLoader.getInstance().pause();
                }
                else
                {
                    XSLImageLoader.getInstance().resume();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount)
            {
            }
        });
    }

    private void previewSelectedImages()
    {
        List<ImageObjectVO> selectedImages = adapter.getmImgList();
        ArrayList<String> pictures =  new ArrayList<>();
        String prefix = "file://";
        for(ImageObjectVO vo : selectedImages)
        {
            pictures.add(prefix + vo.data);
        }
        BrowseImageActivity.go(context, pictures, 0, false);
    }

    /**
     * If more than maxCount paths were already collected, the method only warns and adds nothing.
     * Otherwise it appends each adapter image path not already present, so confirming twice does
     * not duplicate entries.
     */
    private void addImagePath()
    {
        int count = picpaths.size();
        if (count > maxCount)
        {
            ToastWrapper.warn(String.format("每次选择图片最多不能超过%d张图片", maxCount));
            return;
        }
        List<ImageObjectVO> imglist = adapter.getmImgList();
        for (ImageObjectVO image : imglist)
        {
            if (!picpaths.contains(image.data))
            {
                picpaths.add(image.data);
            }
        }
    }

    /**
     * Builds a dialog listing every album; choosing one drops the current adapter, sets the title,
     * posts the album to the handler and closes the dialog.
     */
    private void openImgFolderDlg()
    {
        ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(R.layout.image_category_pop, null);
        ListView listview = (ListView) layout.findViewById(R.id.pplistview);
        listview.setVerticalScrollBarEnabled(false);
        ImageCatelogAdapter pptcAdapter = new ImageCatelogAdapter(context, imglistname);
        listview.setAdapter(pptcAdapter);
        listview.setOnItemClickListener((adapterView, view, position, id) -> {
            if (null != adapter)
            {
                adapter = null;
                System.gc();
            }
            ImageObjectVO image = (ImageObjectVO) adapterView.getItemAtPosition(position);
            topBarView.setTitle(image.bucket_display_name);
            Message message = new Message();
            message.obj = image;
            handler.sendMessage(message);
            if (null != dlg_img_folder)
            {
                dlg_img_folder.dismiss();
            }
            SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
        });
        dlg_img_folder = new AlertDialog.Builder(this).setTitle(R.string.followup_chat_album_folder)
                .setView(layout).setNegativeButton(getString(R.string.common_cancel),
                (dialog, which) -> {
                    dlg_img_folder.dismiss();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }).create();
        dlg_img_folder.show();
    }

    /**
     * Unsubscribing stops a pending album load from touching views after the activity is gone.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (null != albumSubscription)
        {
            albumSubscription.unsubscribe();
        }
        if (null != adapter)
        {
            adapter = null;
            System.gc();
        }
    }

    /**
     * Builds an attachment row with the given path, type, size and length, empty tags and
     * description, creation and update time set to now, upload status "0", status "1" and OCR type
     * 0.
     */
    public MedicalRecord_Affix getMedicalRecord_Affix(String path, String type, String size, String length)
    {
        MedicalRecord_Affix medica_Affix = new MedicalRecord_Affix();
        medica_Affix.setTimetag("");
        medica_Affix.setAttachtype("");
        medica_Affix.setAttachtag("");
        medica_Affix.setFiledescription("");
        medica_Affix.setFilesize(size);
        medica_Affix.setFilepath(path);
        medica_Affix.setFiletype(type);
        medica_Affix.setTimelength(length);
        medica_Affix.setCreatetime(TimeUtil.gettimeYMDkkms());
        medica_Affix.setUpdatetime(TimeUtil.gettimeYMDkkms());
        medica_Affix.setUploadstatus("0");
        medica_Affix.setOcrType(0);
        medica_Affix.setStatus("1");
        return medica_Affix;
    }

    /**
     * The attachment must receive its new uid before the event link is built, since the link
     * copies it via getUid.
     */
    public void setOtherList(MedicalRecord_Affix medica_Affix)
    {
        medica_Affix.setMedicalrecorduid(uid);
        medica_Affix.setUid(SystemUtils.generateUUID());
        // The owning user id is looked up from the medical record identified by uid.
        medica_Affix.setUserid(MedicalRecordDao.getInstance()
                .findUserId(uid));
        medica_Affix.setAttachmentuploadstatus("0");
        medica_Affix.setUploadstatus("0");
        medica_Affix.setChanged();
        MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(medica_Affix);

        Event_Attach_R event_Attach_R = new Event_Attach_R();
        event_Attach_R.setMedicalrecorduid(uid);
        event_Attach_R.setEventuid(event_uid);
        event_Attach_R.setAttachuid(medica_Affix.getUid());
        event_Attach_R.setChanged();
        Event_Attach_RDao.getInstance().insertEvent_Attach_R(event_Attach_R);
    }


    /**
     * The timeline row reuses event_uid as its own uid, which lets SaveImageAsync check for it by
     * that id before inserting.
     */
    public Chart_Timeline getChart_Timeline()
    {
        Chart_Timeline chart_Timeline = new Chart_Timeline();
        chart_Timeline.setUid(event_uid);
        chart_Timeline.setMedicalrecorduid(uid);
        chart_Timeline.setItemcontent("");
        chart_Timeline.setItemtag("");
        chart_Timeline.setItemtype("");
        chart_Timeline.setItemdate(TimeUtil.getTimeYMD());
        chart_Timeline.setCreator(UserSystemUtil.getCurrentUserId());
        chart_Timeline.setCreatetime(TimeUtil.gettimeYMDkkms());
        chart_Timeline.setUpdatetime(TimeUtil.gettimeYMDkkms());
        chart_Timeline.setEditstatus("0");
        chart_Timeline.setUploadstatus("0");
        chart_Timeline.setStatus("1");
        chart_Timeline.setChanged();
        return chart_Timeline;
    }



    /**
     * With three selected, the confirm button reads "确定(3)" and both buttons are enabled; with
     * none, both are disabled and greyed.
     */
    @Override
    public void viewChanged(ArrayList<ImageObjectVO> selectedPositions)
    {
        try
        {
            int size = selectedPositions.size();
            if (null != quit)
            {
                if (size > 0)
                {
                    quit.setEnabled(true);
                    preview.setEnabled(true);
                    quit.setText("确定(" + size + ")");
                    quit.setTextColor(getResources().getColor(R.color.title_bg));
                    preview.setTextColor(Color.parseColor("#333333"));

                }
                else if (size == 0)
                {
                    quit.setText(getString(R.string.common_ok));
                    quit.setEnabled(false);
                    preview.setEnabled(false);
                    quit.setTextColor(Color.parseColor("#999999"));
                    preview.setTextColor(Color.parseColor("#999999"));
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("选择相册照片" + e);
        }
    }

    @Override
    public void onBackPressed()
    {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Saves the collected images on a background thread; the execute argument is returned as the
     * result and picks the branch in onPostExecute.
     */
    public class SaveImageAsync extends AsyncTask<String, Void, String>
    {

        /**
         * Set when any copy fails; onPostExecute shows a failure toast for it.
         */
        private boolean copyFiled;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ProgressDialogWrapper
                    .showLoading(ImageGridViewActivity.this, "请稍等，图片保存中...");
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Iterating backwards lets picpaths.remove(i) run without shifting entries not yet
            // visited.
            for (int i = picpaths.size() - 1; i >= 0; i--)
            {
                String soucePath = picpaths.get(i);
                if (null == soucePath)
                {
                    continue;
                }
                if (!FileUtils.notExists(soucePath))
                {
                    String dst = soucePath;
                    String root = IOUtils.getExternalDirForRecord()
                            .toString();
                    // Files outside the record directory are copied to a new image file name;
                    // files already inside it are used in place.
                    if (!soucePath.startsWith(root))
                    {
                        dst = ImageUtil.getImageFileName();
                        boolean res = FileUtils.copyFile(new File(soucePath),
                                new File(dst));
                        if (!res)
                        {
                            copyFiled = true;
                            continue;
                        }
                    }
                    if (FileUtils.notExists(dst))
                    {
                        picpaths.remove(i);
                        continue;
                    }
                    // Each saved image gets a 180x180 thumbnail in the record directory.
                    int h = 180;
                    int w = 180;
                    String desPath = getThumbnailPath(dst);
                    ImageUtil
                            .generateThumbnail(desPath, dst, w, h);
                    String role = ImageUtil.localToServerRename(dst);
                    String picsize = "" + FileUtils.getFileSize(dst);
                    MedicalRecord_Affix pic = getMedicalRecord_Affix(role, "image", picsize, "");
                    setOtherList(pic);
                }
            }
            // A timeline entry is inserted for the event only when none exists yet.
            if(Chart_TimelineDao.getInstance().findId(event_uid) == null)
            {
                Chart_TimelineDao.getInstance().insertChart_Timeline(getChart_Timeline());
            }
            return params[0];
        }

        /**
         * 获得缩略图路径
         * @param filePath 本地图片路径
         * @return 本地缩略图片路径
         */
        private String getThumbnailPath(String filePath) {
            // For "/sdcard/DCIM/Camera/a.jpg" the result is the record directory plus "/c_a.jpg".
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
            return IOUtils.getExternalDirForRecord().toString() + "/" + "c_" + fileName;
        }


        @Override
        protected void onPostExecute(String result)
        {
            // With "0", it asks for record-video permission and opens continuous capture limited
            // to the remaining quota, e.g. 20 - 5 = 15, only while under maxCount. Any other
            // result returns RESULT_OK with uid and event_uid.
            if (result.equals("0"))
            {
                PermissionUtil.checkRecordVideoPermission(ImageGridViewActivity.this, new PermissionUtil.onPermissionListener() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(context, ContinuousCaptureActivity.class);
                        intent.putExtra("uid", uid);
                        intent.putExtra("event_uid", event_uid);
                        if(picpaths.size() < maxCount)
                        {
                            intent.putExtra("limit", (maxCount - picpaths.size()));
                            startActivityForResult(intent, 1);
                        }
                    }

                    @Override
                    public void onDenied() {

                    }
                });

            }
            else
            {
                Intent intent = new Intent();
                intent.putExtra("uid", uid);
                intent.putExtra("event_uid", event_uid);
                setResult(Activity.RESULT_OK, intent);
            }
            if(copyFiled)
            {
                ToastWrapper.faile(R.string.add_file_failed);
            }
            ProgressDialogWrapper.dismissLoading();
            finish();
        }
    }
}
