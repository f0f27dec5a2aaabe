/*
 * Lets the signed-in user replace their profile picture. A tap first asks for storage and then
 * camera permission, and opens a single-image picker with a square crop. The result comes back
 * through onActivityResult under request code 188, which must match the one selectAvatar passes.
 * The chosen file is previewed, uploaded as a multipart part on an IO thread, and then refreshed
 * through NewUserSystem. One lazily created loading dialog is shared by the upload and refresh
 * steps and is dismissed by whichever finishes last.
 */
package com.drarorel.usercenter.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarorel.usercenter.NewUserSystem;
import com.drarorel.usercenter.R;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.entity.LocalMedia;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.loading.XLoading;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdateAvatarActivity extends AppCompatActivity {

    private ImageView avatar;
    private View back;
    private TextView changeAvatar;
    private XLoading xLoading;

    /**
     * Callers should pass an Activity context, since no new-task flag is set and Android refuses
     * such starts from most other contexts.
     */
    public static void go(Context context) {
        Intent intent = new Intent(context, UpdateAvatarActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_avatar);
        avatar = findViewById(R.id.avatar);
        back = findViewById(R.id.back);
        changeAvatar = findViewById(R.id.change_avatar);
        // Shows the avatar UserSystem has stored until a new image is picked.
        Glide.with(this).load(UserSystem.getAvatar(this)).into(avatar);
        back.setOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // 修改头像
        changeAvatar.setOnClickListener(view -> {
            // Storage must be granted before anything else happens; if it is refused, the empty
            // onDenied below drops the tap.
            XPermissionUtils.checkAndRequestStoragePermission(this, new XPermissionUtils.XPermissionCallback() {
                @Override
                public void onGranted() {
                    XPermissionUtils.checkAndRequestCameraPermission(UpdateAvatarActivity.this, new XPermissionUtils.XPermissionCallback() {
                        @Override
                        public void onGranted() {
                            selectAvatar();
                        }

                        @Override
                        public void onDenied() {
                            // Refusing the camera still opens the picker, so only storage
                            // permission is required to continue.
                            selectAvatar();
                        }
                    });
                }

                @Override
                public void onDenied() {

                }
            });
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

    }

    /**
     * Single selection with a fixed 1:1 crop; images under 100 KB skip compression. The request
     * code 188 ties this call to the check in onActivityResult.
     */
    final void selectAvatar() {
        MediaX.create(this).openGallery(MediaXMimeType.ofImage()).imageSpanCount(4).selectionMode(1)//单选
                .previewImage(false)//是否可预览图片
                .isZoomAnim(true)//图片列表点击 缩放效果
                .enableCrop(true)//是否裁剪
                .synOrAsy(true)//压缩 开启同步还是异步
                .glideOverride(160, 160)// glide 加载宽高
                .withAspectRatio(1, 1)//裁剪比例 1:1
                .freeStyleCropEnabled(false)//裁剪框是否可拖拽
                .showCropFrame(true)//是否显示裁剪矩形边框
                .showCropGrid(true)//是否显示裁剪矩形网格
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .isCamera(true)
                .forResult(188);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is ignored.
        if (requestCode == 188 && RESULT_OK == resultCode) {
            // 图片选择结果回调
            List<LocalMedia> selectList = MediaX.obtainMultipleResult(data);
            // In single-selection mode the first entry is the only pick.
            LocalMedia media = selectList.get(0);
            String imagePath;
            // Prefers the cropped file. For example, if getCutPath() is empty because no crop was
            // produced, the original path is uploaded instead.
            if (TextUtils.isEmpty(media.getCutPath())) {
                imagePath = media.getPath();
            } else {
                imagePath = media.getCutPath();
            }
            // The preview is set before the upload starts.
            Glide.with(this).load(imagePath).into(avatar);
            // Created once and reused on later picks, so repeated uploads share one dialog.
            if (xLoading == null) {
                xLoading = new XLoading(this).setLabel("上传中...");
            }
            xLoading.show();
            File imageFile = new File(imagePath);
            // The part is sent under the form field "avatar" with the file's own name.
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);
            // The request runs on the IO scheduler, and both callbacks are delivered on the main
            // thread so they can touch the dialog and show toasts.
            UserCenterHttpClient.getUserAccountServiceInstance(this).uploadAvatar(MultipartBody.Part.createFormData("avatar", imageFile.getName(), requestBody))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> {
                        // Success leaves the dialog showing; updateLocalInfo dismisses it after
                        // the refresh completes.
                        updateLocalInfo();
                    }, e -> {
                        if (xLoading != null && xLoading.isShowing()) {
                            xLoading.dismiss();
                        }
                        // Falls back to a fixed failure text when the error or its message is
                        // null.
                        XToast.makeText(UpdateAvatarActivity.this, (e == null || e.getMessage() == null) ? "上传失败" : e.getMessage()).show();
                    });
        }
    }

    /**
     * Re-fetches the auth status after an upload. The result itself is ignored, and both outcomes
     * only close the loading dialog.
     */
    private void updateLocalInfo() {
        NewUserSystem.getAuthStatus(this).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // The isShowing check keeps dismiss from running on a dialog that is already
                    // closed.
                    if (xLoading != null && xLoading.isShowing()) {
                        xLoading.dismiss();
                    }
                }, e -> {
                    if (xLoading != null && xLoading.isShowing()) {
                        xLoading.dismiss();
                    }
                });
    }
}
