/*
 * Shows a patient's picture records in a list that loads earlier pages and prepends them above the
 * current ones. onCreate reads the patient id and limit from the Intent and binds views with
 * ButterKnife. It then builds the adapter and creates PictureRecordPresenter, asking it for the
 * first page at offset 0. The presenter answers through the RecordViewer callbacks showDatas,
 * loadFormerData, stopLoadMore, showEmptyView and setTitle. A local delete_patient broadcast
 * finishes the screen. Going back broadcasts XSL_MEDIA_SELECTED_ACTION with the current selection
 * mime type before leaving.
 */
package com.seltetro.patient.recordlist.picture.recordList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.seltetro.patient.model.record.PictureRecord;
import com.seltetro.views.TitleBar;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.mediaX.config.MediaXSelectionConfig;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.views.LoadInverseRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureRecordListActivity extends BaseActivity
  implements PictureRecordPresenter.RecordViewer {

  /**
   * Intent extra keys that start writes and onCreate reads back.
   */
  private static final String PATIENT_ID = "patientId";
  private static final String LIMIT = "limit";

  /**
   * Action broadcast on back; the current selection mime type travels under the extra "type".
   */
  public static final String XSL_MEDIA_SELECTED_ACTION = "com.media.selected";


  private int patientId;
  private int limit;

  private PictureRecordPresenter pictureListPresenter;
  private PictureRecordAdapter recordAdapter;
  @BindView(R.id.picture_record_list_layout_title)
  TitleBar recordListLayoutTitle;
  @BindView(R.id.picture_record_list)
  LoadInverseRecyclerView recordList;
  @BindView(R.id.picture_main_layout)
  LinearLayout mainLayout;
  @BindView(R.id.picture_record_tv_empty)
  TextView emptyView;

  BroadcastReceiver receiver;
  LocalBroadcastManager localBroadcastManager;


  /**
   * Fills both extras; without them, onCreate falls back to patientId 0 and limit 9.
   */
  public static void start(Context context, int patientId, int limit) {
    Intent intent = new Intent(context, PictureRecordListActivity.class);
    intent.putExtra(PATIENT_ID, patientId);
    intent.putExtra(LIMIT,limit);
    context.startActivity(intent);
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    patientId = getIntent().getIntExtra(PATIENT_ID, 0);
    limit = getIntent().getIntExtra(LIMIT, 9);
    // Obtained before registerReceiver needs it, and kept for unregistering in onDestroy.
    localBroadcastManager = LocalBroadcastManager.getInstance(PictureRecordListActivity.this);
    setContentView(R.layout.picture_record_list_layout);
    // Binding must follow setContentView so the annotated views exist, and must precede initView,
    // which uses recordList and the title bar.
    ButterKnife.bind(this);

    initView();
    // Created after initView, because its callbacks reach recordAdapter and recordList.
    pictureListPresenter = new PictureRecordPresenter(this, this, patientId);
    pictureListPresenter.loadRecords(0);
    registerReceiver();//反注册在onDestroy中
    trackPageView();
  }


  private void trackPageView() {
    Map<String,Object> params = new HashMap<>();
    params.put("page", "患者详情页");
    params.put("item_nid", String.valueOf(patientId));
    MedChartDataAnalyzer.trackPageView(params);
  }


  void initView() {
    recordAdapter = new PictureRecordAdapter(new ArrayList<PictureRecord>());
    recordList.setAdapter(recordAdapter);
    recordList.setLoadMoreListener(new LoadInverseRecyclerView.LoadMoreListener() {
      @Override
      public void onLoadMore() {
        // Requests the next page after 200 ms, using the number of type-2 records already shown as
        // the offset.
        recordList.postDelayed(new Runnable() {
          @Override
          public void run() {
            pictureListPresenter.loadRecords(recordAdapter.getItemCount());
          }
        }, 200);
      }


      @Override
      public void onScroll() {

      }
    });

    recordAdapter.setOnItemClickListener(new PictureRecordAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(final int position) {
        // limit is handed to the detail screen unchanged.
        pictureListPresenter.gotoDetail(recordAdapter.getItem(position), limit);
      }
    });
    initTitleBar();
  }


   void initTitleBar() {

    recordListLayoutTitle.setButtonClickListener(new TitleBar.ButtonClickListener() {
      @Override
      public void onLeftClick() {
        onBackPressed();
      }


      @Override
      public void onRightClick() {


      }
    });

  }


    @Override
    public void onBackPressed() {
        // Every back press sends this broadcast, including the title bar's left button, which
        // calls this method.
        Intent intent = new Intent(XSL_MEDIA_SELECTED_ACTION);
        intent.putExtra("type", MediaXSelectionConfig.getInstance().mimeType);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        super.onBackPressed();
    }

    private void registerReceiver(){
    receiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        // Passes the event to the analytics hook, then closes the screen whenever delete_patient
        // arrives.
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        finish();
      }
    };
    localBroadcastManager.registerReceiver(receiver, new IntentFilter("delete_patient"));
  }

  private void unRegisterReceiver(){
    localBroadcastManager.unregisterReceiver(receiver);
  }


  @Override
  protected void onDestroy() {
    // Unregisters the receiver added in onCreate and lets the presenter release its resources.
    super.onDestroy();
    unRegisterReceiver();
    pictureListPresenter.onDestroy();
  }

  @Override
  public void showDatas(List<PictureRecord> recordInfoList) {
    recordAdapter.setData(recordInfoList);
    // Scrolls to the newest record at the end; a full page of 20 tells the list that more earlier
    // data may exist.
    recordList.scrollToPosition(recordInfoList.size() - 1);
    recordList.notifyLoadFormerFinish(recordInfoList.size() == 20);
  }


  @Override
  public void setTitle(String title) {
    recordListLayoutTitle.setTitle(title);
  }


  @Override
  public void loadFormerData(List<PictureRecord> recordInfoList) {
    recordAdapter.addFormerData(recordInfoList);
    recordList.notifyLoadFormerFinish(recordInfoList.size() == 20);
    // After prepending, the batch size is the index of the record that was first before, so that
    // record stays in view.
    recordList.scrollToPosition(recordInfoList.size());
  }


  @Override
  public void stopLoadMore() {
    // Tells the list that no further earlier pages exist.
    recordList.notifyLoadFormerFinish(false);
  }


  @Override
  public void showEmptyView() {
    emptyView.setVisibility(View.VISIBLE);
  }

}
