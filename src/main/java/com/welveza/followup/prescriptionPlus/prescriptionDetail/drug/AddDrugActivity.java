/*
 * Shows one drug's details and lets the user set the total count, amount per dose, dosing
 * frequency and usage phrase, then returns the edited drug to the caller. addDrug or updateDrug
 * starts it for a result. onCreate reads the drug and wires listeners, and initData fills the
 * views and fetches frequency options and usage phrases in the background. Text watchers clamp
 * both number fields to 1..MAX_DRUG_COUNT and set the plus/minus buttons to match. canAdd is
 * rechecked after each change and enables the add button only when four fields are non-empty. The
 * frequency picker and usage dialog are built on first open and then reused.
 */
package com.welveza.followup.prescriptionPlus.prescriptionDetail.drug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.http.HttpClient;
import com.welveza.followup.http.HttpResponseListOperator;
import com.welveza.followup.prescriptionPlus.module.Drug;
import com.welveza.followup.prescriptionPlus.prescriptionDetail.drug.custom.CustomActivity;
import com.welveza.followup.prescriptionPlus.prescriptionDetail.drug.custom.DrugUsageDialog;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.followup.utils.RxUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.customview.TopBarView;
import com.obleren.xDesign.datepicker.CustomPickerDialog;

import java.util.ArrayList;
import java.util.List;

public class AddDrugActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that let the caller's onActivityResult tell a new drug from an edited one;
     * both kinds return the same two extras.
     */
    public static final int REQUEST_CODE_ADD_DRUG = 102;
    public static final int REQUEST_CODE_UPDATE_DRUG = 109;
    /**
     * Intent extra keys, used both for the incoming drug and for the result that addDrug sends
     * back.
     */
    public static final String KEY_DRUG = "drug";
    public static final String KEY_DRUG_position = "drug_position";
    /**
     * Upper bound for both the total count and the per-dose amount; the watchers reset larger
     * input to this value and disable the matching plus button at it.
     */
    public static final int MAX_DRUG_COUNT = 99;

    private TopBarView topBar;
    private ImageView image;
    private TextView title;
    private TextView subTitle;
    private TextView description;
    private TextView tvDrugRemark;
    private TextView timesPer;
    private TextView unit;
    private TextView usage;
    private ImageView eachCountMinus;
    private ImageView eachCountAdd;
    private ImageView countMinus;
    private ImageView countAdd;
    private EditText etCountPerTimes;
    private EditText etCount;
    private TextView countUnit;
    private Button btnAdd;
    private Drug drugBean;
    /**
     * List position passed by updateDrug; it is 0 when the screen is started through addDrug,
     * because getIntExtra falls back to 0, and it is echoed back unchanged in the result.
     */
    private int drugPosition;
    /**
     * Current frequency as three strings, one per picker column. It is parsed from the drug's JSON
     * in initData, replaced whole on each picker confirmation, and serialized back by addDrug.
     */
    private JsonArray dosageTimes;
    /**
     * Options for the three picker columns, filled by the network call in initData and null until
     * it arrives.
     */
    private List<List<String>> dosageTimesList;
    private List<String> drugPhraseList;
    private CustomPickerDialog dosageTimesPickerDialog;
    /**
     * Column indexes the picker opens at; set from dosageTimes when the picker is first built and
     * updated on each confirmation, so it reopens at the last choice.
     */
    private int[] dosageTimesListPosition = {0, 0, 0};
    private DrugUsageDialog usageCustomDialog;
    /**
     * Index into drugPhraseList of the confirmed usage; it is restored on the dialog when the user
     * cancels.
     */
    int selectedUsagePosition;

    /**
     * Starts the screen to add the given drug; no position is passed, so the result carries
     * position 0.
     */
    public static void addDrug(Activity activity, Drug drug) {
        Intent intent = new Intent(activity, AddDrugActivity.class);
        intent.putExtra(KEY_DRUG, drug);
        activity.startActivityForResult(intent, REQUEST_CODE_ADD_DRUG);
    }

    /**
     * Starts the screen to edit a drug already in the caller's list; the position comes back with
     * the result so the caller can replace that entry.
     */
    public static void updateDrug(Activity activity, Drug drug, int position) {
        Intent intent = new Intent(activity, AddDrugActivity.class);
        intent.putExtra(KEY_DRUG, drug);
        intent.putExtra(KEY_DRUG_position, position);
        activity.startActivityForResult(intent, REQUEST_CODE_UPDATE_DRUG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_activity_add_drug);
        // initData reads this drug directly, so both starters must supply one.
        drugBean = getIntent().getParcelableExtra(KEY_DRUG);
        drugPosition = getIntent().getIntExtra(KEY_DRUG_position, 0);
        topBar = (TopBarView) findViewById(R.id.top_bar);
        image = (ImageView) findViewById(R.id.image);
        title = (TextView) findViewById(R.id.title);
        subTitle = (TextView) findViewById(R.id.sub_title);
        description = (TextView) findViewById(R.id.description);
        tvDrugRemark = (TextView) findViewById(R.id.tv_drug_remark);
        timesPer = (TextView) findViewById(R.id.times_per);
        unit = (TextView) findViewById(R.id.unit);
        usage = (TextView) findViewById(R.id.usage);
        eachCountMinus = (ImageView) findViewById(R.id.each_count_minus);
        eachCountAdd = (ImageView) findViewById(R.id.each_count_add);
        countMinus = (ImageView) findViewById(R.id.count_minus);
        countAdd = (ImageView) findViewById(R.id.count_add);
        etCountPerTimes = (EditText) findViewById(R.id.count_per_times);
        etCount = (EditText) findViewById(R.id.count);
        countUnit = (TextView) findViewById(R.id.count_unit);
        btnAdd = (Button) findViewById(R.id.btn_add);

        topBar.setTitleLineVisible(false);
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {

            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        // Listeners are attached before initData so that its setText calls on the two number
        // fields pass through the watchers and get clamped, with the button states set to match.
        setListener();
        initData();
    }

    private void setListener() {
        btnAdd.setOnClickListener(this);
        countAdd.setOnClickListener(this);
        countMinus.setOnClickListener(this);
        eachCountMinus.setOnClickListener(this);
        eachCountAdd.setOnClickListener(this);
        usage.setOnClickListener(this);
        timesPer.setOnClickListener(this);
        etCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field only disables the add button; the plus/minus states are kept
                // while the user types a new number.
                if (TextUtils.isEmpty(etCount.getText())) {
                    btnAdd.setEnabled(false);
                    return;
                }
                try {
                    // Worked cases: 99 disables plus; 150 is rewritten to 99, which re-enters this
                    // watcher and lands in the first branch; 0 is rewritten to 1 and disables
                    // minus; 5 enables both.
                    int v = Integer.parseInt(etCount.getText().toString());
                    if (MAX_DRUG_COUNT == v) {
                        countAdd.setEnabled(false);
                        countMinus.setEnabled(true);
                    } else if (v > MAX_DRUG_COUNT) {
                        etCount.setText(String.valueOf(MAX_DRUG_COUNT));
                        countAdd.setEnabled(false);
                        countMinus.setEnabled(true);
                        XToast.makeText(AddDrugActivity.this, "药品数量不能超过" + MAX_DRUG_COUNT).show();
                    } else if (v <= 1) {
                        // Without this check, writing "1" would re-enter the watcher with 1 and
                        // write it again endlessly.
                        if (v != 1) {
                            etCount.setText("1");
                        }
                        countAdd.setEnabled(true);
                        countMinus.setEnabled(false);
                    } else {
                        countAdd.setEnabled(true);
                        countMinus.setEnabled(true);
                    }
                } catch (Exception ignored) {
                    // Text that does not parse as an int, such as 99999999999, which is past the
                    // int range, is replaced with the maximum.
                    etCount.setText(String.valueOf(MAX_DRUG_COUNT));
                }

                // Recomputed after every edit, including clamped ones, so the add button tracks
                // all four required fields.
                btnAdd.setEnabled(canAdd());

            }
        });
        // Same clamping rules as the count watcher, applied to the amount per dose and its own
        // plus/minus pair.
        etCountPerTimes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(etCountPerTimes.getText())) {
                    btnAdd.setEnabled(false);
                    return;
                }
                try {
                    int v = Integer.parseInt(etCountPerTimes.getText().toString());
                    if (MAX_DRUG_COUNT == v) {
                        eachCountAdd.setEnabled(false);
                        eachCountMinus.setEnabled(true);
                    } else if (v > MAX_DRUG_COUNT) {

                        etCountPerTimes.setText(String.valueOf(MAX_DRUG_COUNT));
                        XToast.makeText(AddDrugActivity.this, "药品数量不能超过" + MAX_DRUG_COUNT).show();
                        eachCountMinus.setEnabled(true);
                        eachCountAdd.setEnabled(false);
                    } else if (v <= 1) {
                        if (v != 1) {
                            etCountPerTimes.setText("1");
                        }
                        eachCountMinus.setEnabled(false);
                        eachCountAdd.setEnabled(true);
                    } else {
                        eachCountMinus.setEnabled(true);
                        eachCountAdd.setEnabled(true);
                    }

                } catch (Exception ignored) {
                    etCountPerTimes.setText(String.valueOf(MAX_DRUG_COUNT));
                }
                btnAdd.setEnabled(canAdd());

            }
        });
        // Seeds the count with 1 so its watcher sets the first button states; initData then
        // overwrites it with the drug's stored count.
        etCount.setText("1");
    }

    private void initData() {
        ImageUtil.loadImage(this, drugBean.getDrugImage(), new RequestOptions().placeholder(R.drawable.fu_pic_placeholder)).into(image);
        title.setText(drugBean.getProprietaryName() + "-" + drugBean.getPopularName());
        subTitle.setText(drugBean.getDrugStandard() + "/" + drugBean.getDrugUnit());
        description.setText(drugBean.getDrugManufacturer());
        if (TextUtils.isEmpty(drugBean.getDrugRemark())) {
            tvDrugRemark.setVisibility(View.GONE);
        } else {
            tvDrugRemark.setVisibility(View.VISIBLE);
            tvDrugRemark.setText(drugBean.getDrugRemark());
        }
        // The stored frequency is a JSON array string and Gson yields null for a null string. The
        // text is filled only for a three-element array, otherwise canAdd depends on what timesPer
        // already shows.
        dosageTimes = new Gson().fromJson(drugBean.getDosageTimes(), JsonArray.class);
        if (dosageTimes != null && dosageTimes.size() == 3) {
            timesPer.setText(dosageTimes.get(0).getAsString() + dosageTimes.get(1).getAsString() + dosageTimes.get(2).getAsString());
        }
        // Passing through the per-dose watcher, a stored 0 becomes 1 and a stored 120 becomes 99.
        etCountPerTimes.setText(String.valueOf(drugBean.getDosageCount()));
        unit.setText(drugBean.getDosageUnit());
        usage.setText(drugBean.getDrugUsage());
        countUnit.setText(drugBean.getDrugUnit());
        etCount.setText(String.valueOf(drugBean.getDrugCount()));
        // Both lists load asynchronously. Until dosageTimesList arrives, tapping timesPer does
        // nothing. If the usage dialog is opened before drugPhraseList arrives, it gets the tags
        // when they arrive.
        initSelect();
        btnAdd.setEnabled(canAdd());
    }

    private void initSelect() {
        // On failure only a toast appears and dosageTimesList stays null, so the frequency picker
        // will not open.
        addSubscription(HttpClient.getHospitalOnlineMedicineService().getDosageTimes()
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.<List<List<String>>>applySchedulers())
                .subscribe(dataBeans -> {
                    dosageTimesList = dataBeans;
                }, e -> XToast.makeText(this, e == null ? "失败" : e.getMessage()).show()));
        // On failure drugPhraseList stays null, and the usage dialog gets no tags from this call.
        addSubscription(HttpClient.getHospitalOnlinePrescriptionService().getDrugPhrase()
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.<List<String>>applySchedulers())
                .subscribe(dataBeans -> {
                    drugPhraseList = dataBeans;
                    if (usageCustomDialog != null) {
                        usageCustomDialog.setTags(drugPhraseList);
                    }
                }, e -> XToast.makeText(this, e == null ? "失败" : e.getMessage()).show()));
    }

    @Override
    public void onClick(View v) {
        // One listener routes all clicks by view id. The two early returns report the click to the
        // tracking helper themselves, and every other path reports it at the end, so each click is
        // reported once.
        if (R.id.btn_add == v.getId()) {
            addDrug();
        } else if (R.id.count_add == v.getId()) {
            //人份增加的控制
            if (TextUtils.isEmpty(etCount.getText())) {
                // An empty count becomes 1 rather than 2; the watcher then sets the buttons for
                // the value 1.
                etCount.setText("1");
                countMinus.setEnabled(false);
            } else {
                try {
                    int count = Integer.parseInt(etCount.getText().toString());
                    // Bounds are left to the watcher: 98 + 1 gives 99, and the watcher then
                    // disables plus.
                    etCount.setText(String.valueOf(count + 1));
                } catch (Exception ignored) {

                }
            }
            btnAdd.setEnabled(canAdd());
        } else if (R.id.count_minus == v.getId()) {
            if (TextUtils.isEmpty(etCount.getText())) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            } else {
                try {
                    int count = Integer.parseInt(etCount.getText().toString());
                    // Minus from 1 writes 0, which the watcher turns back into 1.
                    etCount.setText(String.valueOf(count - 1));
                } catch (Exception ignored) {

                }
            }
            btnAdd.setEnabled(canAdd());
        } else if (R.id.times_per == v.getId()) {
            showDosageTimesPickerDialog();
        } else if (R.id.usage == v.getId()) {
            showUsageDialog();
        } else if (R.id.each_count_add == v.getId()) {
            //次数


            if (TextUtils.isEmpty(etCountPerTimes.getText())) {
                // An empty per-dose field becomes 1, and the watcher then recomputes both button
                // states.
                etCountPerTimes.setText("1");
                eachCountMinus.setEnabled(true);

            } else {
                try {
                    int count = Integer.parseInt(etCountPerTimes.getText().toString());
                    etCountPerTimes.setText(String.valueOf(count + 1));
                } catch (Exception ignored) {

                }
            }
            btnAdd.setEnabled(canAdd());
        } else if (R.id.each_count_minus == v.getId()) {
            if (TextUtils.isEmpty(etCountPerTimes.getText())) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            } else {
                try {
                    int count = Integer.parseInt(etCountPerTimes.getText().toString());

                    etCountPerTimes.setText(String.valueOf(count - 1));
                } catch (Exception ignored) {

                }
            }
            btnAdd.setEnabled(canAdd());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void addDrug() {
        Intent intent = new Intent();
        // The values are copied into the drug before the checks below, so a rejected attempt still
        // leaves them on drugBean; canAdd gates the button, so both number fields are non-empty
        // here.
        drugBean.setDrugCount(Integer.parseInt(etCount.getText().toString()));
        drugBean.setDrugUsage(usage.getText().toString());
        drugBean.setDosageCount(Integer.parseInt(etCountPerTimes.getText().toString()));
        drugBean.setDosageTimes(dosageTimes.toString());
        // When either check fails, the screen stays open with a toast and no result is set.
        if (drugBean.getDrugCount() <= 0) {
            XToast.makeText(AddDrugActivity.this, "药品数量不能为0，请您添加").show();

            return;
        }
        if (drugBean.getDosageCount() <= 0) {
            XToast.makeText(AddDrugActivity.this, "用法用量不能为0，请您添加").show();

            return;
        }
        intent.putExtra(KEY_DRUG, drugBean);
        intent.putExtra(KEY_DRUG_position, drugPosition);
        // The caller receives the edited drug and its list position.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Checks only that the four fields are non-empty, not their values; ranges are handled by the
     * watchers and by addDrug.
     */
    private boolean canAdd() {
        if (TextUtils.isEmpty(usage.getText().toString())) {
            return false;
        }
        if (TextUtils.isEmpty(etCount.getText().toString())) {
            return false;
        }
        if (TextUtils.isEmpty(etCountPerTimes.getText().toString())) {
            return false;
        }
        if (TextUtils.isEmpty(timesPer.getText().toString())) {
            return false;
        }
        return true;
    }

    private void showDosageTimesPickerDialog() {
        // Does nothing until the frequency options have loaded.
        if (dosageTimesList == null) {
            return;
        }

        // Built once; later opens reuse it with the positions stored from the last confirmation.
        if (dosageTimesPickerDialog == null) {
            dosageTimesPickerDialog = new CustomPickerDialog(this, new CustomPickerDialog.Confirm() {

                @Override
                public void onSelected(int position1, int position2, int position3) {
                    // A fresh array replaces dosageTimes, so the value that addDrug serializes
                    // holds exactly the three selected strings.
                    dosageTimes = new JsonArray();
                    dosageTimes.add(dosageTimesList.get(0).get(position1));
                    dosageTimes.add(dosageTimesList.get(1).get(position2));
                    dosageTimes.add(dosageTimesList.get(2).get(position3));
                    dosageTimesListPosition[0] = position1;
                    dosageTimesListPosition[1] = position2;
                    dosageTimesListPosition[2] = position3;
                    timesPer.setText(dosageTimes.get(0).getAsString() + dosageTimes.get(1).getAsString() + dosageTimes.get(2).getAsString());
                }
            }, 3);
            // Each column reads only its own list and ignores the earlier column indexes passed
            // in, so a choice in one column never changes another.
            dosageTimesPickerDialog.setMAdapter(new CustomPickerDialog.Adapter() {
                @Override
                public int getCount() {
                    return dosageTimesList.get(0).size();
                }

                @Override
                public String getString(int position1) {
                    return dosageTimesList.get(0).get(position1);
                }

                @Override
                public int getCount(int position1) {
                    return dosageTimesList.get(1).size();
                }

                @Override
                public String getString(int position1, int position2) {
                    return dosageTimesList.get(1).get(position2);
                }

                @Override
                public int getCount(int position1, int position2) {
                    return dosageTimesList.get(2).size();
                }

                @Override
                public String getString(int position1, int position2, int position3) {
                    return dosageTimesList.get(2).get(position3);
                }
            });
            // Maps the drug's saved frequency to column indexes once, when the picker is built; a
            // value absent from its column opens at index 0.
            if (dosageTimes != null && dosageTimes.size() == 3) {
                dosageTimesListPosition[0] = getListPosition(dosageTimesList.get(0), dosageTimes.get(0).getAsString());
                dosageTimesListPosition[1] = getListPosition(dosageTimesList.get(1), dosageTimes.get(1).getAsString());
                dosageTimesListPosition[2] = getListPosition(dosageTimesList.get(2), dosageTimes.get(2).getAsString());
            }
        }

        dosageTimesPickerDialog.show(dosageTimesListPosition[0], dosageTimesListPosition[1], dosageTimesListPosition[2]);
    }

    private void showUsageDialog() {
        // Built once. The preselected usage is the first phrase equal to the drug's current usage,
        // or 0 when none matches. Phrases are supplied here if the list has loaded by then.
        if (usageCustomDialog == null) {
            // Example: with phrases [a, b, c] and usage b, the position becomes 1; if the list has
            // not loaded, the loop does not run and the position stays at its current value.
            for (int i = 0; drugPhraseList != null && i < drugPhraseList.size(); i++) {
                if (drugPhraseList.get(i).equals(drugBean.getDrugUsage())) {
                    selectedUsagePosition = i;
                    break;
                }
            }
            (usageCustomDialog = new DrugUsageDialog(this, new DrugUsageDialog.Listener() {
                @Override
                public void onConfirm(int position) {
                    selectedUsagePosition = position;
                    // Reads drugPhraseList at confirm time, so the position also reaches phrases
                    // appended by onActivityResult.
                    usage.setText(drugPhraseList.get(position));
                    btnAdd.setEnabled(canAdd());
                }

                @Override
                public void onCancel() {
                    // Cancelling moves the dialog's highlight back to the last confirmed usage.
                    usageCustomDialog.select(selectedUsagePosition);
                }

                @Override
                public void onCustom() {
                    CustomActivity.start(AddDrugActivity.this);
                }
            }))
                    .setSelectedPosition(selectedUsagePosition);
            if (drugPhraseList != null) {
                usageCustomDialog.setTags(drugPhraseList);
            }
        }
        usageCustomDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 133: result of the custom usage screen
        if (requestCode == 133 && resultCode == RESULT_OK) {
            String custom = data.getStringExtra("result");
            // The custom screen is launched from the dialog's onCustom, so the dialog exists here;
            // the phrase also goes into drugPhraseList so onConfirm can find it by position.
            usageCustomDialog.addTags(custom, true);
            if (drugPhraseList == null) {
                drugPhraseList = new ArrayList<>();
            }
            drugPhraseList.add(custom);
        }
    }

    /**
     * Returns the index of the first element equal to item, or 0 for a null item or no match; for
     * example, [a, b, c] with c gives 2 and with d gives 0.
     */
    private int getListPosition(List<String> list, String item) {
        if (item == null) {
            return 0;
        }
        for (int i = 0; i < list.size(); i++) {
            if (item.equals(list.get(i))) {
                return i;
            }
        }
        return 0;
    }
}
