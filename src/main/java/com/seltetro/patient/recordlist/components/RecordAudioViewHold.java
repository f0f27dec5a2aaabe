/*
 * Renders one audio record in the record list: a sound icon, the record title, its duration as
 * mm:ss, and a more button. The more button opens a bottom sheet with a delete entry, followed by
 * a confirm alert. Confirming checks the network and deletes the record through RecordDataSource.
 * On success it posts a record-deleted event, logs analytics and shows a toast; any failure only
 * logs and warns.
 */
package com.seltetro.patient.recordlist.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.patient.model.record.AudioRecord;
import com.seltetro.patient.model.record.BasicRecord;
import com.seltetro.patient.recordlist.RecordDataSource;
import com.seltetro.patient.recordlist.RecordEventBus;
import com.seltetro.patient.recordlist.upload.ContentUploader;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.UriScheme;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.utils.RxUtils;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class RecordAudioViewHold extends RecordViewHold {
  @BindView(R.id.imageView2) ImageView imageView;
  @BindView(R.id.main_title) TextView mainTitle;
  @BindView(R.id.sub_title) TextView subTitle;
  @BindView(R.id.more) ImageView more;

  public RecordAudioViewHold(View itemView) {
    super(itemView);
  }

  @Override public void setRecord(BasicRecord record) {
    super.setRecord(record);
    imageView.setImageResource(R.drawable.ic_sound);
    AudioRecord audioRecord = (AudioRecord)record;
    mainTitle.setText(audioRecord.getSummary().getTitle());
    int duration = audioRecord.getSummary().getDuration();
    // The duration from the summary is formatted by getDurationStr and inserted into the
    // common_media_duration string resource.
    subTitle.setText(String.format(XSLApplicationLike.getInstance().getString(R.string.common_media_duration), getDurationStr(duration)));
    XSLImageLoader.getInstance().displayRoundImage(UriScheme.Scheme.DRAWABLE.wrap("2131231400"),imageView, 10);
    more.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        final List<String> l = new ArrayList<>();
        l.add("删除");
        new BottomDialog(v.getContext()).setClick(new BottomDialog.ItemClick() {
          // The data source holds just the delete item, so the position is not checked.
          @Override public void onclick(int position) {
            {
              XAlert.create(v.getContext()).setRightDeleteConfirmStyle("确认删除该内容？","删除后，本地和云端将永久抹除该内容信息，无法找回。", new XAlertCallback() {
                @Override public void onRightButtonClick(String... text) {
                  // Offline deletion is refused up front and logged as a failure with a network
                  // reason, without calling the data source.
                  if (!NetworkUtils.isNetworkConnected()) {
                    ToastWrapper.warn(R.string.common_check_network_delete_failed);
                    ContentUploader.trackNoteSave("音频","删除",record.getContainerId()+"",
                        "失败", "网络不畅,删除失败");
                    return;
                  }
                  // The record is removed by container id and record uid. Refreshing the list is
                  // left to listeners of the record-deleted event for that container.
                  new RecordDataSource().deleteRecord(record.getContainerId()+"", record.getRecordUid())
                      .compose(RxUtils.applySchedulers())
                      .subscribe(new Action1<JSONObject>() {
                        @Override public void call(JSONObject jsonObject) {
                          RecordEventBus.notifyRecordDeleted(record.getContainerId()+"");
                          ContentUploader.trackNoteSave("音频","删除",record.getContainerId()+"",
                              "成功", "");
                          ToastWrapper.success("已删除");
                        }
                      }, new Action1<Throwable>() {
                        @Override public void call(Throwable throwable) {
                          ContentUploader.trackNoteSave("音频","删除",record.getContainerId()+"",
                              "失败", "");
                          ToastWrapper.warn(R.string.common_delete_failed);
                        }
                      });
                }

                @Override public void onLeftButtonClick() {

                }
              }).setCancellable(true).show();
            }
          }
        }).setDataSource(l).IsaddCancelItem(true).show();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });
  }

  /**
   * Splits a count of seconds into minutes and seconds, each zero-padded to two digits. For
   * example, 125 gives second 5 and min 2, so "02:05", and 605 gives second 5 and min 10, so
   * "10:05".
   */
  private String getDurationStr(int duration) {
    int second = duration%60;
    int min = (duration - second)/60%60;
    StringBuilder sb = new StringBuilder();
    sb.append(min>9?min+":":"0"+min+":").append(second>9?second:"0"+second);
    sb.toString();
    return sb.toString();
  }
}
