/*
 * Lets the user rename an audio record and hands the new name back to the caller as the AUDIO_NAME
 * result extra. onCreate fills the field from the intent and wires up the title bar and a change
 * watcher. Back navigation and the left button both go through goBack, which either closes the
 * screen or asks whether to save. saveTitle returns the name directly when no record id was
 * passed. Otherwise it rewrites the stored record, sends the new content to the server when
 * online, and ends in finishActivity, which broadcasts reload and patient-update events.
 */
package com.seltetro.patient.recordlist.audio;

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
import com.seltetro.patient.model.record.AudioRecord;
import com.seltetro.patient.model.record.content.AudioContent;
import com.seltetro.patient.patientlist.PatientEventBus;
import com.seltetro.patient.recordlist.RecordEventBus;
import com.seltetro.patient.recordlist.upload.ContentUploader;
import com.seltetro.views.TitleBar;
import com.welveza.utils.RxUtils;
import com.obleren.kit.modules.XslRnEventModule;

import rx.Observable;

public class UpdateAudioNameActivity extends BaseActivity {

  @BindView(R.id.record_audio_title_bar)
  TitleBar recordAudioTitleBar;
  @BindView(R.id.update_audio_title)
  EditText updateAudioTitle;
  /**
   * Set by the text watcher on any edit made after onCreate; goBack uses it to choose between
   * closing directly and showing the save dialog.
   */
  boolean modified;
  /**
   * Null or blank means the caller has no stored record, and saveTitle then only returns the name
   * without touching the database.
   */
  String audioRecordId;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_update_audio_name);
    ButterKnife.bind(this);

    String audioName = getIntent().getStringExtra("AUDIO_NAME");

    if (audioName == null) {
      audioName = "";
    }
    audioRecordId = getIntent().getStringExtra("audio_record");
    recordAudioTitleBar.setTitle(R.string.edit);
    recordAudioTitleBar.setRightButtonEnable(true);

    updateAudioTitle.setText(audioName);
    // The tag keeps the original name so the discard branch of goBack can still check it after the
    // text has been edited.
    updateAudioTitle.setTag(audioName);
    updateAudioTitle.setSelection(audioName.length());

    updateAudioTitle.setFocusable(true);
    updateAudioTitle.setFocusableInTouchMode(true);
    updateAudioTitle.requestFocus();
    this.getWindow()
        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    recordAudioTitleBar.setButtonClickListener(new TitleBar.ButtonClickListener() {
      @Override public void onLeftClick() {
        goBack();
      }

      @Override public void onRightClick() {
        String name = updateAudioTitle.getText().toString();
        // A name made only of spaces is rejected with a tip; otherwise the untrimmed text is saved
        // as typed.
        if (name.trim().length() == 0) {
          DialogUtil.showCommonMsgTips(UpdateAudioNameActivity.this,
              getString(R.string.empty_name_tips));
        } else if (name.length() > 0) {
          saveTitle(name);
        }
      }
    });
    // The watcher is added after setText, so filling in the initial name does not count as a
    // change.
    updateAudioTitle.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override public void afterTextChanged(Editable s) {
        modified = true;
      }
    });
  }

  /**
   * Without edits, a blank current name keeps the screen open with a tip instead of closing. With
   * edits, the dialog's save button saves the edited text unless it is blank. The not-save button
   * closes only if the original name was non-blank, so neither branch closes on a blank name.
   */
  public void goBack() {
    final String fileName = updateAudioTitle.getText().toString();
    final String originName = (String) updateAudioTitle.getTag();
    if (!modified) {

      if (StringUtils.isBlank(fileName)) {
        DialogUtil.showCommonMsgTips(UpdateAudioNameActivity.this,
            getString(R.string.empty_name_tips));
      } else {
        this.finish();
      }
      return;
    }
    DialogUtil.showCommonDialog(this, "", this.getString(R.string.ensure_save_content),
        this.getString(R.string.common_not_save), this.getString(R.string.common_save),
        new CommonDialogCallback() {
          @Override public void onOKButtonClick() {
            if (StringUtils.isBlank(fileName)) {
              DialogUtil.showCommonMsgTips(UpdateAudioNameActivity.this,
                  getString(R.string.empty_name_tips));
              return;
            }
            saveTitle(fileName);
          }

          @Override public void onCancelButtonClick() {
            if (StringUtils.isBlank(originName)) {
              DialogUtil.showCommonMsgTips(UpdateAudioNameActivity.this,
                  getString(R.string.empty_name_tips));
            } else {
              UpdateAudioNameActivity.this.finish();
            }
          }
        });
  }

  /**
   * With no record id, the name is sent to the JS event module as updateAudioName and returned as
   * the result, skipping storage and network.
   */
  public void saveTitle(final String fileName) {
    if (StringUtils.isBlank(audioRecordId)) {
      XslRnEventModule.sendEventToJS(getApplicationContext(), "updateAudioName", fileName);
      Intent intent = new Intent();
      intent.putExtra("AUDIO_NAME", fileName);
      setResult(RESULT_OK, intent);
      finish();
      return;
    }
    ProgressDialogWrapper.showLoading(UpdateAudioNameActivity.this);
    // Loads the record from RecordDao, sets its title, upload status 0 and current timestamp, then
    // writes it back with insert and emits it. An exception here, such as one from a missing
    // record, reaches the error handler below, which shows the save-failure toast.
    Observable.create(subscriber -> {
      AudioRecord record = (AudioRecord) RecordDao.getInstance(XSLApplicationLike.getInstance())
          .getRecordById(audioRecordId);
      AudioRecord.SummaryBean summary = record.getSummary();
      summary.setTitle(fileName);
      record.setSummary(summary);
      record.setUploadStatus(0);
      record.setUpdatedTimestamp(System.currentTimeMillis());
      RecordDao.getInstance(XSLApplicationLike.getInstance()).insert(record);
      subscriber.onNext(record);
    })
        .compose(RxUtils.applySchedulers())
        .subscribe(record -> {
          ProgressDialogWrapper.dismissLoading();
          AudioContent.ContentValueBean contentValueBean =
              new AudioContent.ContentValueBean(((AudioRecord) record).getSummary().getUrl(),
                  ((AudioRecord) record).getSummary().getDuration());
          contentValueBean.setUploaded();
          AudioContent audioContent = new AudioContent(fileName, contentValueBean);
          audioContent.setUid(((AudioRecord) record).getRecordUid());
          // Online, the content is posted with the record's container id and uid, and the screen
          // finishes on both success and error, so the local save stands even when the request
          // fails. Offline, the screen finishes at once.
          if (NetworkUtils.isNetworkConnected()) {
            HttpClient.getPatientContentService()
                .saveAudioContent(
                    ((AudioRecord) record).getContainerId(),
                    ((AudioRecord) record).getRecordUid(), audioContent)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applyComputationSchedulers())
                .subscribe(response -> finishActivity(((AudioRecord) record)),
                    error -> finishActivity(((AudioRecord) record)));
          } else {
            finishActivity(((AudioRecord) record));
          }
        }, throwable -> {
          ProgressDialogWrapper.dismissLoading();
          ToastWrapper.faile(com.obleren.R.string.common_save_fail);
        });
  }

  /**
   * The result name is read back from the saved record's summary. Analytics and the reload and
   * patient-update events are sent before the activity finishes.
   */
  public void finishActivity(AudioRecord record) {
    Intent intent = new Intent();
    intent.putExtra("AUDIO_NAME", record.getSummary().getTitle());
    setResult(RESULT_OK, intent);
    ProgressDialogWrapper.dismissLoading();
    ContentUploader.trackNoteSave("语音", "编辑", String.valueOf(record.getContainerId()), "成功", "");
    RecordEventBus.notifyRecordReload();
    PatientEventBus.notifyPatientUpdated(record.getContainerId(), record.getUpdateMsg());
    finish();
  }

  /**
   * System back follows the same confirm-or-close flow as the title bar's left button.
   */
  @Override public void onBackPressed() {
    goBack();
  }
}
