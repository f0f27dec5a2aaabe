/*
 * Shows a server-rendered invitation card image for one live room and lets the user save it to the
 * device. onCreate reads the room id from the launch intent, and getData subscribes to
 * BFFLiveTool.getLiveInvitationPreview, decodes the response bytes into mBitmap and shows the
 * result in cardImg. The save button first asks for storage permission; once it is granted, save()
 * writes mBitmap on a new thread through ImageUtil.saveImageUp29, and the callback reaches
 * updateUi, which moves back to the UI thread. getData and save share one lazily created XLoading
 * spinner, and save does nothing useful until a load has set mBitmap.
 */
package com.seltetro.patient.trtcvideolive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.bff.BFFLiveTool;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.followup.views.ToastWrapper;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.customview.ProgressDialogWrapper;
import com.obleren.xDesign.loading.XLoading;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

public class TRTCVideoLiveInvitationCardActivity extends BaseActivity {

    /**
     * These four fields are filled by TRTCVideoLiveInvitationCardActivity_ViewBinding, not by
     * findViewById, and that class sets them back to null in unbind.
     */
    @BindView(com.obleren.R.id.title_bar)
    TopBarView titleBar;

    @BindView(R.id.sl_card_view)
    ScrollView sCardView;

    @BindView(R.id.card_save)
    TextView cardSave;

    @BindView(R.id.card_img)

    ImageView cardImg;

    /**
     * Created on the first startLoading call; every dismiss below assumes startLoading has already
     * run.
     */
    private XLoading xLoading;

    /**
     * Holds the decoded preview; it stays null until getData decodes an image, and save refuses to
     * run while it is null.
     */
    private Bitmap mBitmap;

    /**
     * Is -1 when the intent has no "key_room_id", and is passed unchanged to the preview request.
     */
    private int roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trtc_video_live_invitation_card);
        roomId = getIntent().getIntExtra("key_room_id", -1);
        initTopBar();
        initView();
        // Runs last, so the title bar and save button are set up before the request starts.
        getData();
    }

    /**
     * Writes the same "key_room_id" extra that onCreate reads.
     */
    public static void start(Context context, int roomId) {
        Intent intent = new Intent(context, TRTCVideoLiveInvitationCardActivity.class);
        intent.putExtra("key_room_id", roomId);
        context.startActivity(intent);
    }

    private void initView() {
        cardSave.setBackground(XSLDrawableUtils.getXSLGradientDrawable(ColorUtils.getDefaultColors(null), 0));
        cardSave.setOnClickListener((View view) -> {
            // A denied permission does nothing, so no toast appears and no save is attempted.
            XPermissionUtils.checkAndRequestStoragePermission(this, new XPermissionUtils.XPermissionCallback() {
                @Override
                public void onGranted() {
                    save();
                }

                @Override
                public void onDenied() {
                }
            });
            // Tracks the click right after the permission request starts, whatever its outcome.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    private void initTopBar() {
        titleBar.setTitle("邀请函");
        titleBar.setTitleLineVisible(false);
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
    }

    /**
     * Reuses a single XLoading instance, so repeated loads and saves show and dismiss the same
     * spinner.
     */
    private void startLoading() {
        if (xLoading == null) {
            xLoading = new XLoading(this);
        }
        xLoading.show();
    }

    private void getData() {
        startLoading();
        // The success handler receives the raw image bytes as a ResponseBody, and the subscription
        // is registered through BaseActivity's addSubscription.
        addSubscription(BFFLiveTool.getLiveInvitationPreview(this, roomId).subscribe((ResponseBody body) -> {
                    try {
                        // Reads the whole body into memory; a read failure throws IOException,
                        // which the catch below handles.
                        byte[] bytes = body.bytes();
                        // BitmapFactory returns null when the bytes are not a decodable image, and
                        // that case is handled next.
                        mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        // On a decode failure the spinner stops and mBitmap stays null, so a later
                        // save shows the failure toast.
                        if (mBitmap == null) {
                            showToast("直播邀请函生成失败");
                            xLoading.dismiss();
                            return;
                        }
                        cardImg.setImageBitmap(mBitmap);
                        xLoading.dismiss();

                    } catch (IOException e) {
                        e.printStackTrace();
                        xLoading.dismiss();
                        showToast("直播邀请函生成失败");
                    }
                }
                , throwable -> {
                    // For a request error, the message is logged even when it is null
                    // (String.valueOf gives "null"), but a toast appears only for a non-empty
                    // message.
                    xLoading.dismiss();
                    Log.e("InvitationPreview", String.valueOf(throwable.getMessage()));
                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                        showToast(throwable.getMessage());
                    }
                }));
    }

    /**
     * Works only after a successful preview load; otherwise it shows a failure toast without
     * starting the spinner.
     */
    final void save() {
        if (mBitmap == null) {
            ToastWrapper.showText("保存失败");
            return;
        }
        startLoading();
        // Saving runs on a worker thread, so updateUi posts its result back to the UI thread.
        new Thread(() -> {
            try {
                ImageUtil.saveImageUp29(this, mBitmap, new ImageUtil.SaveImgCallBack() {
                    @Override
                    public void success() {
                        updateUi(true);
                    }

                    @Override
                    public void fail() {
                        updateUi(false);

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * On success it dismisses both ProgressDialogWrapper's loading and xLoading, shows a toast and
     * closes the screen; on failure it keeps the screen open so the user can try again.
     */
    final void updateUi(boolean isSuccess) {
        runOnUiThread(
                () -> {
                    if (isSuccess) {
                        ProgressDialogWrapper.dismissLoading();
                        ToastWrapper.showText("保存成功");
                        xLoading.dismiss();
                        finish();
                    } else {
                        xLoading.dismiss();
                        ToastWrapper.showText("保存失败");
                    }
                }
        );
    }

}
