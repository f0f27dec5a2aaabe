package com.welveza.followup.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.drarorel.dossier.model.MedicalRecord_Group;
import com.welveza.followup.dao.GroupRelationShipDao;
import com.welveza.followup.dao.MedicalRecord_ManageGroupDao;
import com.welveza.followup.utils.RxUtils;
import com.welveza.followup.utils.UserSystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;

/**
 * Picks the record tags whose patients a group message goes to. Each of the user's tags is shown
 * with its record count; "全部患者" clears the choice. The tags and counts are read from the local
 * database once and handed back through onDataLoadCompleted, so later dialogs reuse them.
 */
public class TagDialog extends Dialog {
    /** Mode in which several tags may be chosen together; any other mode allows one. */
    public static final int MULTI_CHOICE = 1;
    public static final String ALL_PATIENTS = "全部患者";

    private final ArrayList<MedicalRecord_Group> selectedTags;
    private final OnSelectCompleteListener listener;
    private final int type;
    private final HashMap<String, Integer> numOfTag;
    private final HashMap<String, MedicalRecord_Group> allTagMap;
    private final List<CheckBox> tagBoxes = new ArrayList<>();
    private final List<MedicalRecord_Group> shownTags = new ArrayList<>();
    private LinearLayout tagList;

    public TagDialog(Activity activity, ArrayList<MedicalRecord_Group> selectedTags, OnSelectCompleteListener listener,
                     int type, HashMap<String, Integer> numOfTag, HashMap<String, MedicalRecord_Group> allTagMap) {
        super(activity);
        this.selectedTags = selectedTags == null ? new ArrayList<>() : selectedTags;
        this.listener = listener;
        this.type = type;
        this.numOfTag = numOfTag == null ? new HashMap<>() : numOfTag;
        this.allTagMap = allTagMap == null ? new HashMap<>() : allTagMap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getContext().getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        Button all = new Button(getContext());
        all.setText(ALL_PATIENTS);
        all.setOnClickListener(v -> {
            listener.onSelectCompleted(ALL_PATIENTS, new ArrayList<>());
            dismiss();
        });
        content.addView(all);

        ScrollView scrollView = new ScrollView(getContext());
        tagList = new LinearLayout(getContext());
        tagList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(tagList);
        content.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button confirm = new Button(getContext());
        confirm.setText("确定");
        confirm.setOnClickListener(v -> confirm());
        content.addView(confirm);
        setContentView(content);

        if (allTagMap.isEmpty()) {
            loadTags();
        } else {
            showTags(new ArrayList<>(allTagMap.values()));
        }
    }

    private void loadTags() {
        Observable.<ArrayList<MedicalRecord_Group>>create(subscriber -> {
            ArrayList<MedicalRecord_Group> tags = MedicalRecord_ManageGroupDao.getInstance()
                    .findAll(UserSystemUtil.getCurrentUserId());
            ArrayList<Integer> counts = GroupRelationShipDao.getInstance().getMedicalRecordCounts(tags);
            for (int i = 0; i < tags.size(); i++) {
                allTagMap.put(tags.get(i).getUid(), tags.get(i));
                numOfTag.put(tags.get(i).getUid(), i < counts.size() ? counts.get(i) : 0);
            }
            subscriber.onNext(tags);
            subscriber.onCompleted();
        }).compose(RxUtils.applySchedulers()).subscribe(tags -> {
            listener.onDataLoadCompleted(numOfTag, allTagMap);
            showTags(tags);
        }, Throwable::printStackTrace);
    }

    private void showTags(List<MedicalRecord_Group> tags) {
        tagList.removeAllViews();
        tagBoxes.clear();
        shownTags.clear();
        for (MedicalRecord_Group tag : tags) {
            CheckBox box = new CheckBox(getContext());
            Integer count = numOfTag.get(tag.getUid());
            box.setText(tag.getGroupname() + " (" + (count == null ? 0 : count) + ")");
            box.setChecked(isSelected(tag));
            box.setOnCheckedChangeListener((button, checked) -> {
                if (checked && type != MULTI_CHOICE) {
                    for (CheckBox other : tagBoxes) {
                        if (other != button) {
                            other.setChecked(false);
                        }
                    }
                }
            });
            tagList.addView(box);
            tagBoxes.add(box);
            shownTags.add(tag);
        }
    }

    private boolean isSelected(MedicalRecord_Group tag) {
        for (MedicalRecord_Group selected : selectedTags) {
            if (selected.getUid() != null && selected.getUid().equals(tag.getUid())) {
                return true;
            }
        }
        return false;
    }

    /** No tag ticked counts as all patients; otherwise the title joins the tag names. */
    private void confirm() {
        ArrayList<MedicalRecord_Group> chosen = new ArrayList<>();
        StringBuilder title = new StringBuilder();
        for (int i = 0; i < tagBoxes.size(); i++) {
            if (tagBoxes.get(i).isChecked()) {
                MedicalRecord_Group tag = shownTags.get(i);
                chosen.add(tag);
                if (title.length() > 0) {
                    title.append("、");
                }
                title.append(tag.getGroupname());
            }
        }
        listener.onSelectCompleted(chosen.isEmpty() ? ALL_PATIENTS : title.toString(), chosen);
        dismiss();
    }

    public interface OnSelectCompleteListener {
        void onDataLoadCompleted(HashMap<String, Integer> numOfTag, HashMap<String, MedicalRecord_Group> allTagMap);

        void onSelectCompleted(String tagName, ArrayList<MedicalRecord_Group> selectedTags);
    }
}
