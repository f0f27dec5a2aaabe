package com.drarorel.dossier.medicalrecord.activity.main;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The folder tags of one record: every tag of the user, with the record's own ones ticked.
 * Saving stores the ticked set as the record's tags and tells the record screen that its head
 * changed (it then marks the record edited).
 */
public class TagListActivity extends BaseActivity {
    private final List<MedicalRecord_Group> groups = new ArrayList<>();
    private ListView listView;
    private String medicalRecordUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        medicalRecordUid = getIntent().getStringExtra("medicalRecordUid");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TopBarView topBar = new TopBarView(this);
        topBar.setTitle(getString(R.string.tag_set));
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
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        load();
    }

    private void load() {
        groups.clear();
        groups.addAll(MedicalRecord_ManageGroupDao.getInstance().findAll(UserSystemUtil.getCurrentUserId()));
        List<String> names = new ArrayList<>();
        for (MedicalRecord_Group group : groups) {
            names.add(group.getGroupname());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        String[] ticked = GroupRelationShipDao.getInstance().getMedicalRecordGroupUIDs(medicalRecordUid);
        List<String> tickedUids = ticked == null ? new ArrayList<>() : Arrays.asList(ticked);
        for (int i = 0; i < groups.size(); i++) {
            listView.setItemChecked(i, tickedUids.contains(groups.get(i).getUid()));
        }
    }

    private void save() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        List<String> uids = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            if (checked.get(i)) {
                uids.add(groups.get(i).getUid());
            }
        }
        GroupRelationShipDao.getInstance().updateRelationship(medicalRecordUid, uids.toArray(new String[0]),
                UserSystemUtil.getCurrentUserId());
        EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(60));
        setResult(RESULT_OK);
        finish();
    }
}
