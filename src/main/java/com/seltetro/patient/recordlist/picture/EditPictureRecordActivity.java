/*
 * Lets the user create or edit a picture record, a title plus an ordered list of images shown in a
 * four-column grid. onCreate binds views and builds the grid and adapter first, then fills the
 * list from intent extras, the local content store or the server, depending on the content id and
 * the stored content's upload state. Picker and browser results add to or replace imagePaths, and
 * every change sets modified, which decides whether leaving asks to save. Saving copies images
 * that are not uploaded and have no local copy into local storage off the main thread, then
 * returns a PictureContent and record uid as the activity result. The delete button removes the
 * whole record through RecordDataSource, and only when the network is up.
 */
package com.seltetro.patient.recordlist.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.BrowseImageActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.seltetro.db.ContentDao;
import com.seltetro.patient.model.record.content.PictureContent;
import com.seltetro.patient.recordlist.RecordDataSource;
import com.seltetro.patient.recordlist.RecordEventBus;
import com.seltetro.patient.recordlist.picture.adapter.ImageEditAdapter;
import com.seltetro.patient.recordlist.picture.components.AlbumVerticalGirdDecoration;
import com.seltetro.patient.recordlist.picture.components.FullyGridLayoutManager;
import com.seltetro.patient.recordlist.upload.ContentUploader;
import com.seltetro.views.TitleBar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.RxUtils;
import com.obleren.base.utils.ScreenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * 编辑图片病例界面
 */
public class EditPictureRecordActivity extends BaseActivity
{
    @BindView(R.id.picture_delete)
    TextView pictureDelete;
    @BindView(R.id.image_grid)
    RecyclerView recyclerView;
    @BindView(R.id.add_image_title)
    EditText editImageTitle;
    @BindView(R.id.record_picture_title_bar)
    TitleBar titleBar;
    @BindView(R.id.textView2)
    TextView textView2;
    @BindView(com.obleren.R.id.linearLayout)
    LinearLayout linearLayout;

    /**
     * Created in initView, which onCreate runs before initData, so every initRecyclerView call
     * finds it set.
     */
    private ImageEditAdapter adapter;
    /**
     * Null for a record that has no content yet; otherwise it comes from the intent, the local
     * store or the server, and saving either updates it in place or creates a new one.
     */
    PictureContent pictureContent;
    private String recordUid;
    private String patientId;
    private String contentId;
    /**
     * Makes onResume schedule only one delayed grid refresh, on the first resume.
     */
    private boolean firstload = true;
    /**
     * Set by every add, delete, replace and title edit and never cleared; beforeFinish uses it to
     * choose between a save prompt and an immediate finish.
     */
    private boolean modified;
    /**
     * Paths already on the server: saving neither copies nor renames them, and it flags them with
     * 1 in the content values.
     */
    private Set<String> uploadedPaths = new HashSet<>();
    /**
     * Cap on the list when adding; the picker receives only the remaining room.
     */
    private int MAX_IMAGE_NUM = 100;

    /**
     * Working list of local paths and stored file names; its order is the grid order and also the
     * saved order.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        // Must run before initView, which touches titleBar and recyclerView.
        ButterKnife.bind(this);
        initView();
        // Runs after initView because every path through it ends in initRecyclerView, which needs
        // the adapter.
        initData(getIntent());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (firstload)
        {
            firstload = false;
            // Asks the adapter to redraw the whole grid 500 ms after the first resume.
            recyclerView.postDelayed(() -> adapter.notifyDataSetChanged(), 500);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the picker started by onPicAdd; camera and album paths are appended
        // after the existing images, in that order.
        if (requestCode == 1&&data != null)
        {
            ArrayList<String> cpaths = data.getStringArrayListExtra("extra_result_camera_path");
            ArrayList<String> apaths = data.getStringArrayListExtra("extra_result_album_path");
            if (cpaths != null)
            {
                imagePaths.addAll(cpaths);
                modified = true;
                titleBar.setRightButtonEnable(true);
            }
            if (apaths != null)
            {
                imagePaths.addAll(apaths);
                modified = true;
                titleBar.setRightButtonEnable(true);
            }
            recyclerView.clearAnimation();
            adapter.setList(imagePaths);
        }
        // A result for request code 100 carries a full url list under "urls"; it replaces
        // imagePaths with the file names taken from those urls instead of appending.
        if (requestCode == 100&&data != null)
        {
            ArrayList<String> paths = data.getStringArrayListExtra("urls");
            ArrayList<String> finalPaths = new ArrayList<>();
            if (paths != null)
            {
                for (String url : paths)
                {
                    finalPaths.add(FileUtils.getFileName(url));
                }
                if (imagePaths != null)
                {
                    imagePaths.clear();
                }
                imagePaths.addAll(finalPaths);
                modified = true;
                titleBar.setRightButtonEnable(true);
                recyclerView.clearAnimation();
                adapter.setList(imagePaths);
            }

        }
    }

    /**
     * Reads the extras; without a content id the grid is filled at once, otherwise the content is
     * looked up first.
     */
    private void initData(Intent data)
    {
        pictureContent = data.getParcelableExtra("picture_content");
        patientId = data.getStringExtra("KEY_PATIENT_ID");
        recordUid = data.getStringExtra("KEY_RECORD_UID");
        contentId = data.getStringExtra("KEY_CONTENT_UID");
        // Here pictureContent is whatever the intent carried; when that is null, initRecyclerView
        // falls back to the camera and album paths in the intent.
        if (TextUtils.isEmpty(contentId))
        {
            initRecyclerView();
            return;
        }
        findContent();
    }

    /**
     * Reads the content by id from ContentDao inside an Observable and handles the result in the
     * subscriber; errors go to an empty handler, so a failed read leaves the grid unfilled.
     */
    private void findContent()
    {
        Observable.create(new Observable.OnSubscribe<PictureContent>()
        {
            @Override
            public void call(Subscriber<? super PictureContent> subscriber)
            {
                subscriber.onNext((PictureContent) ContentDao.getInstance(XSLApplicationLike.getInstance())
                                                             .findContent(contentId));
                subscriber.onCompleted();
            }
        }).compose(RxUtils.applySchedulers())
          .subscribe(content ->
                     {
                         // With no local copy, or one already uploaded, the server is the source;
                         // without a connection the user is warned and initRecyclerView never
                         // runs, so the grid and title stay empty.
                         if (content == null || content.isUploaded())
                         {
                             if (!NetworkUtils.isNetworkConnected())
                             {
                                 ToastWrapper.warn(R.string.common_check_network_failed);
                                 return;
                             }
                             loadServerData();
                         } else
                         {
                             // A local copy that is not yet uploaded is used as it is.
                             pictureContent = content;
                             initRecyclerView();
                         }
                     }, EmptyErrorHandler.getEmptyErrorHandler());
    }

    private void loadServerData()
    {
        // Any error shows the network warning and leaves the grid empty.
        PictureContent.loadPictureContent(contentId)
                      .compose(RxUtils.applySchedulers())
                      .subscribe(new Action1<PictureContent>()
                      {
                          @Override
                          public void call(PictureContent content)
                          {
                              pictureContent = content;
                              initRecyclerView();
                          }
                      }, e -> ToastWrapper.warn(R.string.common_check_network_failed));
    }

    /**
     * Fills imagePaths from the content, or from the intent picks when there is no content, then
     * hands the list to the adapter and attaches the title watcher.
     */
    private void initRecyclerView()
    {
        if (pictureContent != null)
        {
            // Replaces the set wholesale, so save compares against the content's own uploaded
            // urls.
            uploadedPaths = pictureContent.getFileUploadedUrlSet();
            imagePaths.addAll(pictureContent.getFileUrlSet());
            editImageTitle.setText(pictureContent.getTitle());
            // Puts the cursor after the last character of the loaded title.
            editImageTitle.setSelection(pictureContent.getTitle().length());
        } else
        {
            // A record without content has nothing to delete, so the delete button is hidden.
            pictureDelete.setVisibility(View.GONE);
            ArrayList<String> cpaths = getIntent().getStringArrayListExtra("extra_result_camera_path");
            ArrayList<String> apaths = getIntent().getStringArrayListExtra("extra_result_album_path");
            if (cpaths != null)
            {
                imagePaths.addAll(cpaths);
                // Images passed in from the picker count as unsaved changes, so leaving right away
                // still prompts to save.
                modified = true;
                titleBar.setRightButtonEnable(true);
            }
            if (apaths != null)
            {
                imagePaths.addAll(apaths);
                modified = true;
                titleBar.setRightButtonEnable(true);
            }
        }
        recyclerView.clearAnimation();
        adapter.setList(imagePaths);
        recyclerView.setAdapter(adapter);
        // Attached only after setText above, so loading the existing title does not mark the
        // record modified.
        editImageTitle.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Any edit, including clearing the title, marks the record modified.
                modified = true;
                titleBar.setRightButtonEnable(modified);
            }
        });
    }

    private void initView()
    {
        initTitleBar();
        // Four columns, matching the divide by four in the cell width below.
        GridLayoutManager gridLayoutManager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        Drawable decorationWhite = ResourcesCompat.getDrawable(getResources(), R.drawable.decoration_white, null);
        AlbumVerticalGirdDecoration albumVerticalGirdDecoration = new AlbumVerticalGirdDecoration(decorationWhite);
        recyclerView.addItemDecoration(albumVerticalGirdDecoration);
        // Five decoration widths cover the two outer edges and the three gaps between four
        // columns; a 1080 px screen with an 8 px decoration gives (1080 - 40) / 4 = 260 px per
        // cell.
        int width = (ScreenUtil.getScreenWidth(this) - decorationWhite.getIntrinsicWidth() * 5) / 4;
        adapter = new ImageEditAdapter(this, new ImageEditAdapter.onPicClickListener()
        {
            @Override
            public void onPicBrowse(int position)
            {
                List<LocalMedia> medias = new ArrayList<>();
                ArrayList<String> paths = new ArrayList<>();
                // For each path, prefer the file itself, then a copy under the local file
                // directory, then a redirect url for the server file name.
                for (int i = 0; i < imagePaths.size(); i++)
                {
                    String path = imagePaths.get(i);
                    LocalMedia media = new LocalMedia();
                    media.setChecked(true);
                    if (FileUtils.fileExists(path))
                    {
                        media.setPath(path);
                        paths.add("file://" + path);
                    } else
                    {
                        String localFileUrl = IOUtils.getLocalFilePath(path);
                        if (FileUtils.fileExists(localFileUrl))
                        {
                            media.setPath(localFileUrl);
                            paths.add("file://" + localFileUrl);
                        } else
                        {
                            // Neither a file nor a local copy exists, so the server url is used.
                            media.setPath(AppUrls.getRedirectUrl(EditPictureRecordActivity.this, path, "content.casehistory.file"));
                            paths.add(AppUrls.getRedirectUrl(EditPictureRecordActivity.this, path, "content.casehistory.file"));
                        }
                    }
                    media.setNum(i + 1);
                    int[] imageWidthHeight = ImageUtil.getImageWidthHeight(path);
                    media.setWidth(imageWidthHeight[0]);
                    media.setHeight(imageWidthHeight[1]);
                    medias.add(media);

                }
                // Opens the browser at the tapped image with the full path list.
                BrowseImageActivity.go(EditPictureRecordActivity.this, paths, position, true, true);
            }

            @Override
            public void onPicDelete(int position)
            {
                // Removes by grid position and animates just that cell.
                imagePaths.remove(position);
                adapter.notifyItemRemoved(position);
                modified = true;
                titleBar.setRightButtonEnable(modified);
            }

            @Override
            public void onPicAdd()
            {
                // At 100 images the picker is not opened; only a warning with the limit is shown.
                if (imagePaths.size() >= MAX_IMAGE_NUM)
                {
                    ToastWrapper.warn(getString(R.string.select_image_limit, MAX_IMAGE_NUM));
                } else
                {
                    Intent intent = new Intent(EditPictureRecordActivity.this, ChoosePictureActivity.class);
                    // Asks only for the room left, e.g. 97 images give a limit of 3.
                    intent.putExtra("limit", MAX_IMAGE_NUM - imagePaths.size());
                    // The result comes back through onActivityResult under code 1.
                    EditPictureRecordActivity.this.startActivityForResult(intent, 1);
                }
            }
        }, width);
    }

    private void initTitleBar()
    {
        titleBar.setButtonClickListener(new TitleBar.ButtonClickListener()
        {
            @Override
            public void onLeftClick()
            {
                beforeFinish();
            }

            @Override
            public void onRightClick()
            {
                // The right button saves right away, with no prompt.
                savePictureRecord();
            }
        });
        // Enabled from the start, so an unchanged record can still be saved.
        titleBar.setRightButtonEnable(true);
    }

    /**
     * 保存图片病例
     */
    public void savePictureRecord()
    {
        // An empty list saves nothing and only shows a tip.
        if (imagePaths.isEmpty())
        {
            DialogUtil.showCommonMsgTips(EditPictureRecordActivity.this,
                                         getString(R.string.image_empty_name_tips));
            return;
        }
        // Both the success and the error branch dismiss this.
        ProgressDialogWrapper.showLoading(this);
        Observable.create(new Observable.OnSubscribe<ArrayList<String>>()
        {
            @Override
            public void call(Subscriber<? super ArrayList<String>> subscriber)
            {
                // Rewrites imagePaths in place, so each entry that was not uploaded ends up as a
                // bare file name.
                for (int i = 0; i < imagePaths.size(); i++)
                {
                    String imagePath = imagePaths.get(i);
                    if (!uploadedPaths.contains(imagePath))
                    {
                        String fileName = FileUtils.getFileName(imagePath);
                        // A local copy with the same name is reused; otherwise the file is copied
                        // under a new UUID name that keeps the extension, so "/sdcard/a.jpg"
                        // becomes "<uuid>.jpg" and "scan" becomes just "<uuid>".
                        if (!FileUtils.fileExists(IOUtils.getLocalFilePath(fileName)))
                        {
                            fileName = SystemUtils.generateUUID() + (fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName
                                                                                               .lastIndexOf("."), fileName
                                                                                               .length()));
                            String path = IOUtils.getLocalFilePath(fileName);
                            FileUtils.copyFile(new File(imagePath), new File(path));
                        }
                        // The list now holds the stored name, not the original path.
                        imagePaths.set(i, fileName);
                    }
                }
                subscriber.onNext(imagePaths);
                subscriber.onCompleted();
            }
        }).compose(RxUtils.applySchedulers())
          .subscribe(paths ->
                     {
                         ProgressDialogWrapper.dismissLoading();
                         String title = editImageTitle.getText().toString();
                         ArrayList<PictureContent.ContentValueBean> contentValue = new ArrayList<>();
                         for (String fileUrl : paths)
                         {
                             // Uploaded entries were left untouched by the loop, so they still
                             // match uploadedPaths and get 1; everything else gets 0.
                             contentValue.add(new PictureContent.ContentValueBean(FileUtils.getFileName(fileUrl),
                                                                                  uploadedPaths.contains(fileUrl)?1:0));
                         }
                         // Existing content keeps its other fields and only takes the new title
                         // and images.
                         if (pictureContent != null)
                         {
                             pictureContent.setTitle(title);
                             pictureContent.setContentValue(contentValue);
                         } else
                         {
                             pictureContent = new PictureContent(title, contentValue);
                         }
                         Intent intent = new Intent();
                         intent.putExtra("picture_content", pictureContent);
                         // A blank uid gets a fresh UUID, so the caller always receives one.
                         intent.putExtra("KEY_RECORD_UID", StringUtils.isBlank(recordUid)?SystemUtils.generateUUID():recordUid);
                         setResult(Activity.RESULT_OK, intent);
                         finish();
                     }, e ->
                     {
                         // On failure the activity stays open, and entries rewritten before the
                         // error keep their new names.
                         ProgressDialogWrapper.dismissLoading();
                     });
    }

    @OnClick(R.id.picture_delete)
    public void onClick(View view)
    {
        if (view.getId() == R.id.picture_delete)
        {
            // Deletion needs the network; the click is still tracked before the early return.
            if (!NetworkUtils.isNetworkConnected())
            {
                ToastWrapper.warn(R.string.common_check_network_failed);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            DialogUtil.showDeleteDialog(this,
                                        getString(R.string.confirm_delete_content),
                                        getString(R.string.confirm_delete_content_tips),
                                        new CommonDialogCallback()
                                        {
                                            @Override
                                            public void onOKButtonClick()
                                            {
                                                RecordDataSource dataSource = new RecordDataSource();
                                                // Deletes the whole record by patient id and record
                                                // uid, not just this content.
                                                dataSource.deleteRecord(patientId, recordUid)
                                                          .compose(RxUtils.applySchedulers())
                                                          .subscribe(object ->
                                                                     {
                                                                         // Tells other listeners the record is gone before
                                                                         // the result is set and the screen closes.
                                                                         RecordEventBus.notifyRecordDeleted(recordUid);
                                                                         ContentUploader.trackNoteSave("图片", "删除", getIntent()
                                                                                 .getStringExtra("KEY_PATIENT_ID"),"成功","");
                                                                         ToastWrapper.success(R.string.common_delete_successful);
                                                                         // RESULT_OK with no data, unlike a save, which
                                                                         // carries picture_content.
                                                                         setResult(Activity.RESULT_OK, null);
                                                                         finish();
                                                                     }, e ->
                                                                     {
                                                                         // Failure keeps the screen open and records the
                                                                         // failed delete.
                                                                         ContentUploader.trackNoteSave("图片", "删除", getIntent()
                                                                                 .getStringExtra("KEY_PATIENT_ID"),"失败","");
                                                                         ToastWrapper.warn(R.string.common_delete_failed);
                                                                     });
                                            }

                                            @Override
                                            public void onCancelButtonClick()
                                            {
                                            }
                                        });
        }
        // Tracks the click on every path that does not return early.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back goes through the same save check as the title bar's left button and is consumed
            // here.
            beforeFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 离开前保存检查
    private void beforeFinish()
    {
        // With changes, the OK callback saves, which finishes only on success, and the cancel
        // callback leaves without saving; with none, it leaves at once.
        if (modified)
        {
            DialogUtil.showCommonDialog(
                    this, null, getString(R.string.ensure_save_content),
                    getString(R.string.common_not_save),
                    getString(R.string.common_save),
                    new CommonDialogCallback()
                    {
                        @Override
                        public void onOKButtonClick()
                        {
                            savePictureRecord();
                        }

                        @Override
                        public void onCancelButtonClick()
                        {
                            finish();
                        }
                    });
        } else
        {
            finish();
        }
    }
}
