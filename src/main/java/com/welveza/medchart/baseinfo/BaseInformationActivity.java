package com.welveza.medchart.baseinfo;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.views.TopBarView;

import de.greenrobot.event.EventBus;

/**
 * Edits the basic condition text of a record (its basicinformation). Saving writes it, keeps a
 * new record a draft (an existing one becomes edited) and tells the record screen that its head
 * changed.
 */
public class BaseInformationActivity extends BaseActivity {
    private EditText input;
    private String medicalRecordUid;
    private boolean createNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        medicalRecordUid = getIntent().getStringExtra("uid");
        createNew = getIntent().getBooleanExtra("createNew", false);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TopBarView topBar = new TopBarView(this);
        topBar.setTitle("基本病情");
        topBar.setRightSubmitText(getString(R.string.common_save));
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                save();
            }
        });
        root.addView(topBar);
        input = new EditText(this);
        input.setGravity(Gravity.TOP | Gravity.START);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setMinLines(8);
        root.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        MedicalRecord record = MedicalRecordDao.getInstance().findMedicalRecord(medicalRecordUid);
        if (record != null && record.getBasicInformation() != null) {
            input.setText(record.getBasicInformation());
            input.setSelection(input.getText().length());
        }
    }

    private void save() {
        MedicalRecordDao.getInstance().updateBasicInformation(input.getText().toString(),
                createNew ? MedicalRecord.EDIT_STATUS_DRAFT : "0", medicalRecordUid);
        EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(60));
        setResult(RESULT_OK);
        finish();
    }
}
