/*
 * Screen for deleting statuses that have no patients. It reads the status list passed under the
 * edit screen's key and splits it into deletable and in-use lists, which it shares with
 * DeleteAdapter. Taps go to DeletePresenter, whose callbacks update the shared list and mark the
 * result as changed. The deleting flag allows only one delete request at a time.
 */
package com.welveza.medchart.patientstatus.delete;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.views.DividerItemDecoration;
import com.seltetro.views.TitleBar;
import com.welveza.medchart.patientstatus.StatusModel;
import com.welveza.medchart.patientstatus.edit.PatientStatusEditActivity;

import java.util.ArrayList;

public class PatientStatusDeleteActivity extends AppCompatActivity implements DeletePresenter.DeleteStatusView {
    @BindView(R.id.edit_status_title)
    TitleBar editStatusTitle;
    @BindView(R.id.status_list)
    RecyclerView statusList;
    @BindView(R.id.no_status)
    TextView noStatus;

    DeletePresenter deletePresenter;
    private DeleteAdapter deleteAdapter;
    /**
     * True while a delete request waits for its success or failure callback; taps in that time are
     * ignored.
     */
    private boolean deleting;
    ArrayList<StatusModel> emptyStatus = new ArrayList<>();
    ArrayList<StatusModel> patientStatus = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_status_delete);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initView() {
        editStatusTitle.setButtonClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        statusList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        statusList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, Color.parseColor("#EFEFEF")));
    }

    private void initData() {
        deletePresenter = new DeletePresenter(this);
        ArrayList<StatusModel> temp = getIntent().getParcelableArrayListExtra(PatientStatusEditActivity.KEY_CURRENT_STATUS);
        for (StatusModel statusModel : temp) {
            // Statuses with patients are shown but cannot be deleted. A count of zero or less puts
            // the status in the deletable list.
            if (statusModel.getCount() > 0) {
                patientStatus.add(statusModel);
            } else {
                emptyStatus.add(statusModel);
            }
        }

        // The empty-state text refers to deletable statuses only, so it shows even when in-use
        // statuses are listed.
        noStatus.setVisibility(emptyStatus.isEmpty() ? View.VISIBLE : View.GONE);

        deleteAdapter = new DeleteAdapter(emptyStatus, patientStatus, position -> {
            if (deleting) {
                return;
            }
            // Without a network the presenter calls neither callback, so nothing is pending.
            deleting = NetworkUtils.isNetworkConnected();
            // The adapter reports only deletable rows, and those come first, so the position is
            // also the index in emptyStatus.
            StatusModel statusModel = emptyStatus.get(position);
            deletePresenter.deleteItem(statusModel.getStatus(), position);
        });

        statusList.setAdapter(deleteAdapter);
    }

    @Override
    public void deleteItemSuccess(int position) {
        deleting = false;
        // Removing from emptyStatus also changes the adapter's list, because both hold the same
        // object. The full refresh then moves the divider up and rebinds rows with their new
        // positions.
        emptyStatus.remove(position);
        deleteAdapter.notifyDataSetChanged();
        noStatus.setVisibility(emptyStatus.isEmpty() ? View.VISIBLE : View.GONE);
        // Tells the calling screen that at least one status was removed.
        setResult(Activity.RESULT_OK);
    }

    @Override
    public void deleteItemFaile() {
        deleting = false;
        ToastWrapper.faile(R.string.common_delete_failed);
    }
}
