/*
 * Screen for submitting a patient referral: it lists the group's doctors for a single choice next
 * to a short description field, and enables sending only when both are filled. onCreate wires
 * views, then listeners, then builds ReferralPresenter from the intent extras and starts it, which
 * loads doctors into setDoctorData; the send button hands the chosen doctor and text to the
 * presenter, whose success callback closes the screen.
 */
package com.welveza.followup.Referral;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.drarorel.usercenter.models.user.User;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.utils.ViewUtil;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.views.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class ReferralActivity extends BaseActivity implements ReferralContract.Viewer {

    private TopBarView titleBar;
    private EditText etDesc;
    private TextView descCount;
    private TextView doctorView;
    private View doctorLine;
    private LoadMoreRecyclerView recyclerDoctor;
    private Button sendBtn;

    private ReferralAdapter mAdapter;
    private ReferralPresenter presenter;

    /**
     * Read from the intent in initData; -1 when the extra is absent.
     */
    private int groupId;
    private String issueId;
    private String followupMessageKey;
    /**
     * The adapter displays this same list instance, so setDoctorData updates it in place rather
     * than replacing it.
     */
    private List<User> doctors = new ArrayList<>();

    /**
     * Extra keys here must match the ones read back in initData.
     */
    public static void start(Context context, String issueId, int groupId, String followupMessageKey) {
        Intent intent = new Intent(context, ReferralActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("issueId", issueId);
        intent.putExtra("followupMessageKey", followupMessageKey);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_activity_referral);
        // Views and the adapter must exist before the listeners refer to them, and the presenter
        // starts last because its doctor callback uses mAdapter.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        titleBar = findViewById(R.id.fu_referral_title_bar);
        etDesc = findViewById(R.id.fu_referral_et_desc);
        descCount = findViewById(R.id.fu_referral_count);
        doctorView = findViewById(R.id.fu_referral_doctor_view);
        doctorLine = findViewById(R.id.fu_referral_doctor_line);
        recyclerDoctor = findViewById(R.id.recycler_referral_doctor);
        sendBtn = findViewById(R.id.fu_referral_send_btn);
        titleBar.setTitle("提交转诊申请");
        titleBar.setTitleLineVisible(false);
        // Closes the keyboard tied to the description field, then finishes.
        titleBar.getLeftLayout().setOnClickListener(v -> {
            ViewUtil.closeKeyboard(this, etDesc);
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerDoctor.setLayoutManager(llm);
        // The selection callback repeats the text watcher's rule: send is enabled only with
        // non-empty text and a selected doctor.
        mAdapter = new ReferralAdapter(this, doctors, doctor -> sendBtn.setEnabled(etDesc.getText().length() > 0 && mAdapter.getSelectDoctor() != null));
        recyclerDoctor.setAdapter(mAdapter);
        // The presenter fetches all doctors in one call, so load-more is switched off.
        recyclerDoctor.setAutoLoadMoreEnable(false);
    }

    private void initData() {
        issueId = getIntent().getStringExtra("issueId");
        groupId = getIntent().getIntExtra("groupId", -1);
        followupMessageKey = getIntent().getStringExtra("followupMessageKey");
        presenter = new ReferralPresenter(this, issueId, groupId, followupMessageKey);
        presenter.start();
    }

    private void initListener() {
        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counter shows the current length over 30, e.g. 12 characters gives "12/30".
                descCount.setText(s.length() + "/30");
                sendBtn.setEnabled(s.length() > 0 && mAdapter.getSelectDoctor() != null);
            }
        });
        sendBtn.setOnClickListener(v -> {
            // referralApply dereferences the doctor, and the enable rule above ties the button to
            // a selected one.
            presenter.referralApply(mAdapter.getSelectDoctor(), etDesc.getText().toString());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public void setDoctorData(List<User> doctors) {
        // With no doctors the header and divider are hidden, and the list keeps its previous
        // contents.
        if (doctors == null || doctors.size() == 0) {
            doctorView.setVisibility(View.GONE);
            doctorLine.setVisibility(View.GONE);
        } else {
            // The contents are replaced, not the reference, because the adapter holds this same
            // list.
            this.doctors.clear();
            this.doctors.addAll(doctors);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void referralSucceed() {
        showToast("患者转诊申请提交成功");
        // Closes the keyboard before finishing, as the back button does.
        ViewUtil.closeKeyboard(this, etDesc);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
