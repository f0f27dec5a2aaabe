/*
 * Screen for managing patient statuses. The presenter fetches the list, loadData shows it in a
 * drag-to-reorder list, and the title bar and new-status row open the delete and edit screens. A
 * RESULT_OK from any of them triggers a refetch, which rebuilds the adapter and resets the
 * snapshot. The snapshot is the list's JSON as loaded. On back or the left title button the
 * current JSON is compared with it, and only a difference asks the user whether to save before
 * closing.
 */
package com.welveza.medchart.patientstatus.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.views.DividerItemDecoration;
import com.seltetro.views.TitleBar;
import com.welveza.medchart.patientstatus.StatusModel;
import com.welveza.medchart.patientstatus.delete.PatientStatusDeleteActivity;
import com.welveza.medchart.patientstatus.edit.PatientStatusEditActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatientStatusManagerActivity extends AppCompatActivity implements
        PatientStatusPresenter.PatientStatusView {

    /**
     * Request codes that onActivityResult uses to tell which child screen returned; all three lead
     * to the same reload.
     */
    private final int INTENT_NEW_STATUS = 1;
    private final int INTENT_EDIT_STATUS = 2;
    private final int INTENT_DELETE_STATUS = 3;

    @BindView(R.id.patient_status_title)
    TitleBar titleBar;
    @BindView(R.id.new_status)
    LinearLayout newStatus;
    @BindView(R.id.status_recycler_view)
    SwipeMenuRecyclerView statusRecyclerView;

    private PatientStatusAdapter adapter;
    private PatientStatusPresenter presenter;

    /**
     * List shared with the adapter; loadData replaces it with the presenter's list, which must be
     * an ArrayList for the cast to succeed.
     */
    private ArrayList<StatusModel> status = new ArrayList<>();
    /**
     * Names of the current statuses, sent to the edit screen under KEY_CURRENT_STATUS.
     */
    private ArrayList<String> statusNameArray = new ArrayList<>();

    /**
     * JSON string of the list as it was when last loaded, used to detect unsaved reordering.
     */
    private String originData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_status_manager);
        ButterKnife.bind(this);
        initView();
        presenter = new PatientStatusPresenter(this);
        presenter.initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == INTENT_NEW_STATUS || requestCode == INTENT_EDIT_STATUS
                || requestCode == INTENT_DELETE_STATUS)
                && resultCode == Activity.RESULT_OK) {
            presenter.initData();
        }
    }

    private void initView() {
        titleBar.setButtonClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                showConfirmDialog();
            }

            @Override
            public void onRightClick() {
                Intent intent = new Intent(PatientStatusManagerActivity.this,
                        PatientStatusDeleteActivity.class);
                // The delete screen receives the current models in their present on-screen order.
                intent.putParcelableArrayListExtra(PatientStatusEditActivity.KEY_CURRENT_STATUS, status);
                startActivityForResult(intent, INTENT_DELETE_STATUS);
            }
        });
        // Swipe-to-dismiss is off and long-press dragging is on, so reordering is the only list
        // change made on this screen.
        statusRecyclerView.setItemViewSwipeEnabled(false);
        statusRecyclerView.setLongPressDragEnabled(true);
        statusRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        statusRecyclerView.addItemDecoration(
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                        Color.parseColor("#EFEFEF")));
        statusRecyclerView.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder,
                    RecyclerView.ViewHolder targetHolder) {
                // Moves are refused between rows of different view types.
                if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                    return false;
                }
                // Holder positions count any header rows of the SwipeMenuRecyclerView, so the
                // header count is subtracted to get indices into status. With one header, adapter
                // positions 3 and 4 swap list items 2 and 3.
                int fromPosition = srcHolder.getAdapterPosition() - statusRecyclerView.getHeaderItemCount();
                int toPosition = targetHolder.getAdapterPosition() - statusRecyclerView.getHeaderItemCount();
                Collections.swap(status, fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;// 返回true，表示处理了并可以换位置，返回false，表示你没有处理并不能换位置。
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {

            }
        });
    }

    /**
     * Builds the save payload from the list in its current order. The loop also writes each
     * model's order back into it, so calling this changes the models themselves.
     */
    public JSONObject getJsonObject() {
        List<StatusModel> ordered = new ArrayList<>();
        for (int i = 0; i < this.status.size(); i++) {
            StatusModel tStatus = this.status.get(i);
            // Orders are 1-based list positions: with three statuses the first gets 1 and the last
            // 3, and dragging the second to the top gives it 1.
            tStatus.setOrder(i + 1);
            ordered.add(tStatus);
        }

        JSONArray patientStatusArray = new JSONArray();
        for (StatusModel status : ordered) {
            JSONObject singleStatus = new JSONObject();
            singleStatus.put("name", status.getName());
            singleStatus.put("status", status.getStatus());
            singleStatus.put("order", status.getOrder());
            singleStatus.put("id", status.getId());
            patientStatusArray.add(singleStatus);
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("patientStatus", patientStatusArray);
        return jsonObject;
    }

    @Override
    public void loadData(List<StatusModel> data) {
        // The adapter created below shares this list object, so swaps in onItemMove reach the
        // displayed rows.
        status = (ArrayList<StatusModel>) data;
        JSONObject jsonObject = getJsonObject();
        // Taken after getJsonObject has renumbered the orders, so a later call produces the same
        // string as long as nothing was moved.
        originData = jsonObject.toJSONString();
        initStatusNameArray();
        adapter = new PatientStatusAdapter(status, position -> {
            Intent intent = new Intent(this, PatientStatusEditActivity.class);
            intent.putExtra(PatientStatusEditActivity.KEY_CURRENT_STATUS, statusNameArray);
            // position is the clicked row's adapter position, used directly as an index into
            // status.
            intent.putExtra(PatientStatusEditActivity.EDIT_STATUS, status.get(position));
            startActivityForResult(intent, INTENT_EDIT_STATUS);

        });
        statusRecyclerView.setAdapter(adapter);
    }

    public void initStatusNameArray() {
        statusNameArray.clear();
        for (StatusModel model : status) {
            statusNameArray.add(model.getName());
        }
    }

    @OnClick({R.id.new_status})
    void onClick(View view) {
        if (view.getId() == R.id.new_status) {
            // Rebuilt before launching so the edit screen sees the names of the current list.
            initStatusNameArray();
            Intent intent = new Intent(this, PatientStatusEditActivity.class);
            intent.putExtra(PatientStatusEditActivity.KEY_CURRENT_STATUS, statusNameArray);
            startActivityForResult(intent, INTENT_NEW_STATUS);
        }
    }

    @Override
    public void onBackPressed() {
        showConfirmDialog();
    }

    public void showConfirmDialog() {
        JSONObject jsonObject = getJsonObject();
        // Exact string comparison of the serialized list against the snapshot; a reorder changes
        // both the array order and the order values, so it counts as a change.
        if (!jsonObject.toJSONString().equals(originData)) {
            DialogUtil.showCommonDialog(this, null, getString(R.string.patient_info_quit_warning),
                    new CommonDialogCallback() {
                        @Override
                        public void onOKButtonClick() {
                            // Saves the JSON captured above; the screen closes after the matching
                            // toast whether the save succeeds or fails.
                            StatusModel.editStatus(jsonObject).subscribe(result -> {

                                ToastWrapper.success(com.obleren.R.string.common_save_success);
                                finish();
                            }, throwable -> {
                                ToastWrapper.faile(com.obleren.R.string.common_save_fail);
                                finish();
                            });
                        }

                        @Override
                        public void onCancelButtonClick() {
                            // Cancel drops the new order and closes without saving.
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }

}
