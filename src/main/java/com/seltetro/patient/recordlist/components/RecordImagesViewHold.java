/*
 * Renders one picture record in the record list as a grid of square thumbnails, four per row, with
 * an optional title and a more button. setRecord rebuilds the grid on every call. divideList cuts
 * the image list into rows, and getLoadUrl picks a local file URI or a remote URL for each image.
 * Every thumbnail opens EditPictureRecordActivity for the record. The more button runs the same
 * confirm-and-delete flow as the audio row, logging analytics under its own label.
 */
package com.seltetro.patient.recordlist.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.patient.model.record.BasicRecord;
import com.seltetro.patient.model.record.PictureRecord;
import com.seltetro.patient.recordlist.RecordDataSource;
import com.seltetro.patient.recordlist.RecordEventBus;
import com.seltetro.patient.recordlist.picture.EditPictureRecordActivity;
import com.seltetro.patient.recordlist.upload.ContentUploader;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.UriScheme;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.utils.RxUtils;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class RecordImagesViewHold extends RecordViewHold {
  /**
   * Thumbnails per row; this is also the row length used by divideList and the divisor of the
   * available width.
   */
  public static final int COLUMN = 4;

  /**
   * Taken from the item view. The thumbnail click casts it to Activity, so the holder must be
   * created under an Activity context.
   */
  private Context context;

  @BindView(R.id.images_name) TextView imagesName;
  @BindView(com.welveza.followup.R.id.image_layout) LinearLayout imageLayout;
  @BindView(R.id.more) ImageView more;
  /**
   * Shared by every thumbnail: images are cached in memory and on disk, and the same placeholder
   * shows while loading and on failure.
   */
  XSLImageDisplayOptions options = new XSLImageDisplayOptions.Builder().cacheInMemory(true)
      .cacheInDisk(true)
      .showImageOnLoading(R.drawable.load_pic_hold)
      .showImageOnFail(R.drawable.load_pic_hold)
      .build();

  public RecordImagesViewHold(View itemView) {
    super(itemView);
    context = itemView.getContext();
  }

  @Override public void setRecord(BasicRecord record) {
    super.setRecord(record);
    // Clears the rows left by the previous setRecord call before building the grid for this
    // record.
    imageLayout.removeAllViews();

    PictureRecord pictureRecord = (PictureRecord) record;
    List<PictureRecord.SummaryBean.ImagesBean> imageUrls =
        pictureRecord.getSummary().getImages();

    // Takes the width left after subtracting twice dip2px(20) and 8 more pixels, then splits it
    // into four square cells. For example, a 1080-wide screen where dip2px(20) is 60 gives 1080 -
    // 120 - 8 = 952 and cells of 238, each with a 1-pixel margin on every side.
    int realWidth = ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 20) * 2 - 4 * 2;
    int size = realWidth / COLUMN;
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
    lp.setMargins(1, 1, 1, 1);
    List<List<PictureRecord.SummaryBean.ImagesBean>> dividedImages = divideList(imageUrls);
    ArrayList<String> images = new ArrayList<>();
    for (int i = 0; i < dividedImages.size(); i++) {
      LinearLayout linearLayout = new LinearLayout(context);
      linearLayout.setOrientation(LinearLayout.HORIZONTAL);
      List<PictureRecord.SummaryBean.ImagesBean> urls = dividedImages.get(i);
      for (int j = 0; j < urls.size(); j++) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(lp);
        linearLayout.addView(imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // j indexes within this row's sublist. getLoadUrl resolves it to a local file URI when a
        // cached copy exists, or to a redirect URL otherwise.
        String url = getLoadUrl(urls, j);
        XSLImageLoader.getInstance()
            .displayImage(imageView, AppUrls.getRedirectUrl(imageView.getContext(), url), options,
                null);
        images.add(url);
        imageView.setOnClickListener(imageOnclickListener(images, i * COLUMN + j, pictureRecord));
      }
      imageLayout.addView(linearLayout);
    }

    String name = pictureRecord.getSummary().getTitle();
    // A null or empty title hides the label rather than showing a blank line.
    if (TextUtils.isEmpty(name)) {
      imagesName.setVisibility(View.GONE);
    } else {
      imagesName.setVisibility(View.VISIBLE);
      imagesName.setText(name);
    }
    more.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        final List<String> l = new ArrayList<>();
        l.add("删除");
        new BottomDialog(v.getContext()).setClick(new BottomDialog.ItemClick() {
          // Only the delete item is offered, so the position is not checked.
          @Override public void onclick(int position) {
            {
              XAlert.create(v.getContext()).setRightDeleteConfirmStyle("确认删除该内容？","删除后，本地和云端将永久抹除该内容信息，无法找回。", new XAlertCallback() {
                @Override public void onRightButtonClick(String... text) {
                  // Deletion needs the network; offline it is refused and logged as a failure with
                  // a network reason.
                  if (!NetworkUtils.isNetworkConnected()) {
                    ToastWrapper.warn(R.string.common_check_network_delete_failed);
                    ContentUploader.trackNoteSave("图集","删除",record.getContainerId()+"",
                        "失败", "网络不畅,删除失败");
                    return;
                  }
                  new RecordDataSource().deleteRecord(record.getContainerId()+"", record.getRecordUid())
                      .compose(RxUtils.applySchedulers())
                      .subscribe(new Action1<JSONObject>() {
                        @Override public void call(JSONObject jsonObject) {
                          RecordEventBus.notifyRecordDeleted(record.getContainerId()+"");
                          ContentUploader.trackNoteSave("图集","删除",record.getContainerId()+"",
                              "成功", "");
                          ToastWrapper.success("已删除");
                        }
                      }, new Action1<Throwable>() {
                        @Override public void call(Throwable throwable) {
                          ContentUploader.trackNoteSave("图集","删除",record.getContainerId()+"",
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
   * Always makes size / COLUMN + 1 rows, each a subList view of the input list. For example, 6
   * images give rows [0,4) and [4,6). 8 images give three rows, the last being subList(8, 8),
   * which is empty, so an empty row layout is added. An empty list gives one empty row.
   */
  private List<List<PictureRecord.SummaryBean.ImagesBean>> divideList(List<PictureRecord.SummaryBean.ImagesBean> urls) {
    List<List<PictureRecord.SummaryBean.ImagesBean>> dividedList = new ArrayList<>();
    int size = urls.size();
    int row = size / COLUMN + 1;
    for (int i = 0; i < row; i++) {
      dividedList.add(urls.subList(i * COLUMN, Math.min(size, (i + 1) * COLUMN)));
    }
    return dividedList;
  }

  /**
   * Opens the picture editor for the whole record, passing its content uid, record uid and patient
   * id. Request code 9 is used, so the result goes back to the hosting activity.
   */
  private View.OnClickListener imageOnclickListener(final ArrayList<String> urls, final int offset,
      PictureRecord record) {
    return new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(context, EditPictureRecordActivity.class);
        intent.putExtra("KEY_CONTENT_UID", record.getDataUid());
        intent.putExtra("KEY_RECORD_UID", record.getRecordUid());
        intent.putExtra("KEY_PATIENT_ID", record.getContainerId()+"");
        ((Activity) context).startActivityForResult(intent, 9);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    };
  }

  /**
   * Returns null when offset is past the end of the list; the remote case goes through
   * AppUrls.getRedirectUrl.
   */
  private String getLoadUrl(List<PictureRecord.SummaryBean.ImagesBean> urls, int offset) {
    if (offset >= urls.size()) return null;
    String url = urls.get(offset).getUrl();
    // Prefer the locally cached copy when it exists
    if (FileUtils.fileExists(IOUtils.getLocalFilePath(url))) {
      return UriScheme.Scheme.FILE.wrap(IOUtils.getLocalFilePath(url));
    }
    return AppUrls.getRedirectUrl(context, url);
  }
}
