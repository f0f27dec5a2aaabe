/*
 * Lets the user pick images from the device gallery one folder at a time, then compresses the
 * picks and returns their paths. onCreate loads one row per image folder into imageList and opens
 * the folder named Camera, or else the first folder. It fills the grid with that folder's images,
 * newest first. The more button lists imageList as folders, and choosing one rebuilds the grid.
 * The adapter reports selection changes to viewChanged, and ok compresses the chosen files and
 * finishes with RESULT_OK.
 */
package com.welveza.followup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.discussioncircle.photo.adapter.ImageCatelogAdapter;
import com.welveza.discussioncircle.photo.adapter.PhotoGridViewAdapter;
import com.welveza.discussioncircle.photo.domain.ImageObjectVO;
import com.welveza.discussioncircle.photo.domain.ThumbnailVO;
import com.drarorel.dossier.medicalrecord.activity.listener.ViewChangeValueListener;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.followup.utils.StringUtils;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class FollowupChatImageGridActivity extends BaseActivity implements ViewChangeValueListener {

    /**
     * Intent extra key for the list of compressed image paths returned to the caller.
     */
    public static final String KEY_IMAGE_LIST = "IMAGE_LIST";

    private LinearLayout backBtn;
    private TextView albumTitle;
    private ImageView moreBtn;
    //显示选择的图的具体内容
    private GridView imageGrid;
    /**
     * Holds one row per image folder, filled by initAlbumData. It starts empty, so
     * loadDefaultAlbum and the folder dialog still work on an empty gallery.
     */
    private List<ImageObjectVO> imageList;
    private AlertDialog imgFolderChangeDialog;
    private TextView okBtn;
    private ViewTreeObserver.OnGlobalLayoutListener gridLayoutListener;



    public FollowupChatImageGridActivity(){
        imageList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_followup_chat_album);
        initView();
        init();
        initHandler();
    }

    private void initTitleBar() {
        backBtn = (LinearLayout) findViewById(R.id.back_title_back);
        albumTitle = (TextView) findViewById(R.id.back_title_title);
        albumTitle.setText(R.string.camera_roll);

        moreBtn = (ImageView) findViewById(R.id.back_title_right_img);
        moreBtn.setImageResource(R.drawable.title_bar_record_detail_more_btn);
    }

    private void initView () {
        initTitleBar();
        imageGrid = (GridView)findViewById(R.id.followup_imageGridView);
        okBtn = (TextView)findViewById(R.id.followup_chat_album_ok);
    }

    private void init () {
        initAlbumData();
    }


    /**
     * Wires the title bar and ok button that initView found. Back just finishes without setting a
     * result.
     */
    private void initHandler(){
        backBtn.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        moreBtn.setOnClickListener(v -> {
            openImgFolderDlg();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        okBtn.setOnClickListener(v -> {
            // Collects the data field of every entry from the adapter's getmImgList. With no
            // adapter the list stays empty, and the task still runs and finishes with an empty
            // result.
            PhotoGridViewAdapter adapter = (PhotoGridViewAdapter)imageGrid.getAdapter();
            List<String> selectedFiles = new ArrayList<>();
            if(adapter != null){
                List<ImageObjectVO> imageObjectVOs = adapter.getmImgList();
                for(ImageObjectVO objectVO : imageObjectVOs){
                    selectedFiles.add(objectVO.data);
                }
            }
            new CompressImageTask().execute(selectedFiles);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void returnResult(List<String> filePaths) {
        Intent intent = new Intent();
        // The list comes from CompressImageTask, which builds an ArrayList, so the cast to
        // Serializable holds.
        intent.putExtra(KEY_IMAGE_LIST, (Serializable) filePaths);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    private void initAlbumData () {
        ContentResolver cr = getContentResolver();
        String[] projection = new String[]
                {
                        "count(*) as _count",
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.ImageColumns.DATE_ADDED

                };
        // The selection closes the parenthesis the provider puts around the WHERE clause and
        // appends a group by on bucket id. The query therefore yields one row per folder, with
        // count(*) giving that folder's image count as _count.
        String where = "1=1"+ ") group by (" + MediaStore.Images.Media.BUCKET_ID;
        String orderBy = MediaStore.Images.Media.DATE_ADDED + " desc ";

        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, null, orderBy);

        imageList = ImageObjectVO.readCursor(cursor);
        loadDefaultAlbum();
    }

    private void loadDefaultAlbum() {

        if (imageList.isEmpty()) {
            return;
        }

        // Defaults to the first folder row, but the first folder named Camera in any letter case
        // wins: rows Screenshots then camera open camera.
        String bucketID = imageList.get(0).bucket_id;
        String bucketTitle = imageList.get(0).bucket_display_name;
        for (ImageObjectVO vo : imageList) {
            if ("Camera".equalsIgnoreCase(vo.bucket_display_name)) {
                bucketID = vo.bucket_id;
                bucketTitle = vo.bucket_display_name;
                break;
            }
        }

        initGridView(bucketID, bucketTitle);
    }

    /**
     * Sets the title, then reads the thumbnails and every image whose bucket id equals bucketID,
     * newest first, passing the id as a bound argument. ImageObjectVO.readCursor combines these
     * rows with the thumbnails. Each folder choice replaces the adapter with a new one.
     */
    private void initGridView(String bucketID, String bucketTitle) {
        setAlbumTitle(bucketTitle);
        ContentResolver cr = getContentResolver();
        android.app.Application application = XSLApplicationLike.getInstance();
        ArrayList<ThumbnailVO> list = ImageObjectVO.loadThumbnail(application);

        String[] projection = new String[]
                {
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.ImageColumns.DATE_ADDED
                };

        String where = MediaStore.Images.Media.BUCKET_ID+"=?";
        String[] selectionArgs = new String[] {bucketID};
        String orderBy = MediaStore.Images.Media.DATE_ADDED + " desc ";
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection, where, selectionArgs, orderBy);
        List<ImageObjectVO> objects = ImageObjectVO.readCursor(cursor, list);

        final PhotoGridViewAdapter adapter = new PhotoGridViewAdapter(this, this, imageGrid, objects, 9);
        imageGrid.setAdapter(adapter);

        // This runs on every layout pass. Each call of this method replaces the listener.
        imageGrid.getViewTreeObserver().removeOnGlobalLayoutListener(gridLayoutListener);
        gridLayoutListener = () -> {
                    // 按网格宽度计算每项高度
                    if (adapter.getCount() > 0) {
                        // Four columns share the grid width, less one spacing per item: a 1080 px
                        // grid with 8 px spacing gives 1080 / 4 - 8 = 262 px. Nothing is set while
                        // the adapter is empty.
                        int mHeight = imageGrid.getWidth() / 4 - getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
                        adapter.setItemHeight(mHeight);
                    }
                };
        imageGrid.getViewTreeObserver().addOnGlobalLayoutListener(gridLayoutListener);

    }

    private void setAlbumTitle (String title) {
        albumTitle.setText(title);
    }

    @Override
    public void viewChanged(ArrayList<ImageObjectVO> imgList) {
        try {
            int size = imgList.size();
            if(null != okBtn){
                if(size > 0){
                    okBtn.setEnabled(true);
                    okBtn.setText(String.format(getString(R.string.followup_chat_album_ok_with_count), size));
                }else if(size == 0){
                    okBtn.setText(getString(R.string.followup_chat_album_ok));
                    okBtn.setEnabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a dialog that lists imageList through ImageCatelogAdapter. Picking a row rebuilds the
     * grid for that folder and closes the dialog, while cancel only closes it. The loading
     * indicator covers only the building of the dialog.
     */
    private void openImgFolderDlg() {
        ProgressDialogWrapper.showLoading(this);
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup listDialogLayout = (ViewGroup) inflater.inflate(
                R.layout.fu_image_category_pop, null);
        ListView imgFolderList = (ListView)listDialogLayout.findViewById(R.id.pplistview);
        imgFolderList.setVerticalScrollBarEnabled(false);

        ImageCatelogAdapter adapter = new ImageCatelogAdapter(this, imageList);
        imgFolderList.setAdapter(adapter);
        imgFolderList.setOnItemClickListener((parent, view, position, id) -> {
            ImageObjectVO objectVO = (ImageObjectVO) parent.getItemAtPosition(position);
            initGridView(objectVO.bucket_id, objectVO.bucket_display_name);
            if (imgFolderChangeDialog != null) {
                imgFolderChangeDialog.dismiss();
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });

        imgFolderChangeDialog = new AlertDialog.Builder(FollowupChatImageGridActivity.this)
                .setTitle(getString(R.string.followup_chat_album_folder))
                .setView(listDialogLayout)
                .setNegativeButton(getString(R.string.followup_album_folder_cancel),
                        (dialog, which) -> {
                            // The field holds the created dialog before it is shown, so it is set
                            // by the time cancel can be pressed.
                            imgFolderChangeDialog.dismiss();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }).create();

        ProgressDialogWrapper.dismissLoading();
        imgFolderChangeDialog.show();
    }


    /**
     * Compresses each path with flag false on a background thread, keeping input order. It then
     * closes the progress dialog and returns the list through returnResult.
     */
    private class CompressImageTask extends AsyncTask<List<String>, Void, List<String>>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showDialog(FollowupChatImageGridActivity.this, StringUtils.EMPTY_STRING, getString(R.string.followup_chat_album_compress));
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            ProgressDialogWrapper.dismissLoading();
            returnResult(strings);
        }

        @Override
        protected List<String> doInBackground(List<String>... params) {
            List<String> filePaths = params[0];
            List<String> result = new ArrayList<>();
            for(String path : filePaths){
                result.add(ImageUtil.compressImage(path, false));
            }
            return result;
        }
    }

}
