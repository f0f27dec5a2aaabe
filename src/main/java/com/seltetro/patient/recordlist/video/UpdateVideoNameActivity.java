/*
 * Screen for renaming a video record, starting from the name and record id in the launching
 * intent. The right title button or the save dialog hands the text to saveTitle. Without a record
 * id it sends the name to React Native. Otherwise it rewrites the stored VideoRecord, sends it to
 * the server when a network is connected and ends in finishActivity. The new name returns to the
 * caller as the "AUDIO_NAME" extra. Back presses and the left button go through goBack, which uses
 * the modified flag to decide whether to ask before leaving.
 */
package com.seltetro.patient.recordlist.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.seltetro.db.RecordDao;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.model.record.VideoRecord;
import com.seltetro.patient.model.record.content.VideoContent;
import com.seltetro.patient.patientlist.PatientEventBus;
import com.seltetro.patient.recordlist.RecordEventBus;
import com.seltetro.patient.recordlist.upload.ContentUploader;
import com.seltetro.views.TitleBar;
import com.welveza.utils.RxUtils;
import com.obleren.kit.modules.XslRnEventModule;

import rx.Observable;

public class UpdateVideoNameActivity extends BaseActivity {

    @BindView(R.id.update_audio_title)
    EditText updateVideoTitle;
    @BindView(R.id.record_audio_title_bar)
    TitleBar recordAudioTitleBar;
    /**
     * Set by the text watcher on any edit, even one that restores the starting text, and never
     * reset.
     */
    boolean modified;
    /**
     * Blank or absent selects the React Native path in saveTitle; otherwise it is the key for
     * loading the record from RecordDao.
     */
    String videoRecordId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_audio_name);
        ButterKnife.bind(this);
        String fileName = getIntent().getStringExtra("AUDIO_NAME");
        // A missing extra becomes an empty string, so the text, tag and cursor steps below never
        // get null.
        if (fileName == null) {
            fileName = "";
        }
        videoRecordId = getIntent().getStringExtra("audio_record");
        recordAudioTitleBar.setTitle(R.string.edit);
        recordAudioTitleBar.setRightButtonEnable(true);
        updateVideoTitle.setText(fileName);
        // The tag keeps the starting name, which goBack checks when the user declines to save.
        updateVideoTitle.setTag(fileName);
        // Puts the cursor after the last character, e.g. position 8 for "clip.mp4".
        updateVideoTitle.setSelection(fileName.length());
        updateVideoTitle.setFocusable(true);
        updateVideoTitle.setFocusableInTouchMode(true);
        updateVideoTitle.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        recordAudioTitleBar.setButtonClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                goBack();
            }

            @Override
            public void onRightClick() {
                String titleStr = updateVideoTitle.getText().toString();
                // Blank input only shows a tip and keeps the screen open.
                if (StringUtils.isBlank(titleStr)) {
                    DialogUtil.showCommonMsgTips(UpdateVideoNameActivity.this,
                            getString(R.string.empty_name_tips));
                } else {
                    saveTitle(titleStr);
                }
            }
        });
        // The watcher is added after setText above, so filling in the starting name does not count
        // as a change.
        updateVideoTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                modified = true;
            }
        });
    }

    public void goBack() {
        String fileName = updateVideoTitle.getText().toString();
        String originName = (String) updateVideoTitle.getTag();
        // Unchanged text just closes the screen, unless it is blank, in which case only the tip is
        // shown.
        if (!modified) {
            if (StringUtils.isBlank(fileName)) {
                DialogUtil.showCommonMsgTips(this, getString(R.string.empty_name_tips));
            } else {
                finish();
            }
        } else {
            DialogUtil.showCommonDialog(this, "", getString(R.string.ensure_save_content),
                    getString(R.string.common_not_save),
                    getString(R.string.common_save), new CommonDialogCallback() {
                        @Override
                        public void onOKButtonClick() {
                            // fileName was read when goBack ran, so the dialog saves the text as
                            // it was at that moment, not as it is when the button is pressed.
                            if (StringUtils.isBlank(fileName)) {
                                DialogUtil.showCommonMsgTips(UpdateVideoNameActivity.this,
                                        getString(R.string.empty_name_tips));
                            } else {
                                saveTitle(fileName);
                            }
                        }

                        @Override
                        public void onCancelButtonClick() {
                            // Declining to save closes only if the starting name was not blank; an
                            // empty "AUDIO_NAME" extra keeps the user here with the tip.
                            if (StringUtils.isBlank(originName)) {
                                DialogUtil.showCommonMsgTips(UpdateVideoNameActivity.this,
                                        getString(R.string.empty_name_tips));
                            } else {
                                finish();
                            }
                        }
                    });
        }
    }

    private void saveTileByReactNative(String updatedTitle) {
        // There is no local record to change on this path: the name goes to JS as an event and is
        // also returned as the result before closing.
        XslRnEventModule.sendEventToJS(this.getApplicationContext(), "updateVideoName", updatedTitle);
        Intent intent = new Intent();
        intent.putExtra("AUDIO_NAME", updatedTitle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 原生保存
     */
    private void saveTileByNative(String updatedTitle) {
        // Loading stays up through the local write; the subscriber below dismisses it, and
        // finishActivity dismisses it again after any network call.
        ProgressDialogWrapper.showLoading(this);
        Observable.create(subscriber -> {
                    // Runs inside the observable, on the schedulers from RxUtils.applySchedulers.
                    // It sets the summary title, sets upload status to 0 and stamps the current
                    // time before inserting the record back.
                    VideoRecord record = (VideoRecord) RecordDao.getInstance
                            (XSLApplicationLike.getInstance()).getRecordById(videoRecordId);
                    VideoRecord.SummaryBean summary = record.getSummary();
                    summary.setTitle(updatedTitle);
                    record.setSummary(summary);
                    record.setUploadStatus(0);
                    record.setUpdatedTimestamp(System.currentTimeMillis());
                    RecordDao.getInstance(XSLApplicationLike.getInstance()).insert(record);
                    subscriber.onNext(record);
                }
        ).compose(RxUtils.applySchedulers()).subscribe(o -> {
            VideoRecord record = (VideoRecord) o;
            ProgressDialogWrapper.dismissLoading();
            VideoContent.ContentValueBean contentValueBean = new VideoContent.ContentValueBean
                    (record.getSummary().getUrl(), record.getSummary().getDuration(), record
                            .getSummary().getScreenshotsUrl(), 1);
            VideoContent audioContent = new VideoContent(updatedTitle, contentValueBean);
            // The rename is already stored locally, so without a network the screen closes without
            // contacting the server.
            if (NetworkUtils.isNetworkConnected()){
                HttpClient.getPatientContentService().saveVideoContent(record.getContainerId(), record.getRecordUid(),
                        audioContent).lift(new HttpResponseListOperator<>())
                        .compose(RxUtils.applyComputationSchedulers())
                        .subscribe(result -> finishActivity((VideoRecord) o), err -> {
                            err.printStackTrace();
                            finishActivity((VideoRecord) o);
                        });
            } else {
                finishActivity((VideoRecord) o);
            }

        }, e -> {
            // Only a failure of the local load or write lands here: loading closes, a save-failed
            // toast appears and the screen stays open.
            e.printStackTrace();
            ProgressDialogWrapper.dismissLoading();
            ToastWrapper.faile(com.obleren.R.string.common_save_fail);
        });
    }

    //保存视频名称
    public void saveTitle(String updatedTitle) {
        // Picks by videoRecordId: blank goes to the React Native path, anything else to the local
        // database path.
        if (StringUtils.isBlank(videoRecordId)){
            saveTileByReactNative(updatedTitle);
        } else{
            saveTileByNative(updatedTitle);
        }
    }

    public void finishActivity(VideoRecord record) {
        Intent intent = new Intent();
        // The name is read back from the summary, which saveTileByNative set to the new title.
        intent.putExtra("AUDIO_NAME", record.getSummary().getTitle());
        setResult(Activity.RESULT_OK, intent);
        ProgressDialogWrapper.dismissLoading();
        // Before closing, other screens are told to reload records and refresh the owning patient,
        // and the edit is tracked.
        RecordEventBus.notifyRecordReload();
        PatientEventBus.notifyPatientUpdated(record.getContainerId(), record.getUpdateMsg());
        ContentUploader.trackNoteSave("视频", "编辑", String.valueOf(record.getContainerId()), "成功", "");
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

}
