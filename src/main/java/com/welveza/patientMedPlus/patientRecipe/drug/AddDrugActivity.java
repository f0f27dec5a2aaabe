/*
 * Edits one drug's prescription details (total count, amount per dose, dose schedule and usage
 * phrase) and returns the updated DrugBean to the caller. Callers start it through addDrug or
 * updateDrug, which pass the bean, and for updates its list position, under KEY_DRUG and
 * KEY_DRUG_position with different request codes. onCreate reads these extras, wires the
 * listeners, fills the form from the bean and fetches the schedule options and usage phrases from
 * the server. Two text watchers and the stepper buttons keep the numeric fields in range and
 * recompute through canAdd whether the add button is enabled. Tapping add writes the form back
 * into the bean and finishes with RESULT_OK.
 */
package com.welveza.patientMedPlus.patientRecipe.drug;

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

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.views.TopBarView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.patientMedPlus.patientRecipe.custom.CustomActivity;
import com.welveza.patientMedPlus.patientRecipe.custom.DrugUsageDialog;
import com.welveza.patientMedPlus.patientRecipe.model.DrugBean;
import com.welveza.utils.RxUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.datepicker.CustomPickerDialog;

import java.util.ArrayList;
import java.util.List;

public class AddDrugActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys used both in the starting intent and in the result intent, so the caller reads
     * the edited bean and position back under the same names.
     */
    public static final String KEY_DRUG = "drug";
    public static final String KEY_DRUG_position = "drug_position";

    /**
     * Request codes tell a new drug (102) apart from an edit of an existing entry (109); the
     * result carries the same extras in both cases.
     */
    public static final int REQUEST_CODE_ADD_DRUG = 102;

    public static final int REQUEST_CODE_UPDATE_DRUG = 109;

    private TopBarView topBar;
    private TextView title;
    private TextView subTitle;
    private TextView timesPer;
    private TextView unit;
    private TextView usage;
    private TextView countTitle;
    private ImageView countMinus;
    private ImageView countAdd;
    private EditText etCountPerTimes;
    private EditText etCount;
    private Button btnAdd;
    private CustomPickerDialog dosageTimesPickerDialog;

    private DrugUsageDialog usageCustomDialog;
    private DrugBean drugBean;
    /**
     * The schedule as a JSON array of three strings; its joined text is shown in timesPer, and
     * addDrug writes it back to the bean as a JSON string.
     */
    private JsonArray dosageTimes;
    /**
     * The three option columns for the schedule picker, loaded by initSelect; it stays null until
     * that request succeeds.
     */
    private List<List<String>> dosageTimesList;
    private List<String> drugPhraseList;
    /**
     * Index into drugPhraseList of the last confirmed usage phrase; it starts at the int default
     * of 0.
     */
    int selectedUsagePosition ;
    /**
     * The position passed by updateDrug, returned unchanged in the result.
     */
    private int drugPosition;

    /**
     * The picker's column indices, remembered between opens and starting at {0, 0, 0}.
     */
    private int[] dosageTimesListPosition = {0, 0, 0};

    public static void addDrug(Activity context, DrugBean drugBean) {
        Intent intent = new Intent(context, AddDrugActivity.class);
        intent.putExtra(KEY_DRUG, drugBean);
        context.startActivityForResult(intent, REQUEST_CODE_ADD_DRUG);
    }

    public static void updateDrug(Activity context, DrugBean drugBean,int position) {
        Intent intent = new Intent(context, AddDrugActivity.class);
        intent.putExtra(KEY_DRUG, drugBean);
        intent.putExtra(KEY_DRUG_position,position);
        context.startActivityForResult(intent, REQUEST_CODE_UPDATE_DRUG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_drug);
        // The caller must supply the bean, because initData reads it without a null check.
        drugBean = getIntent().getParcelableExtra(KEY_DRUG);
        // This defaults to 0 when the activity is started by addDrug, which passes no position.
        drugPosition = getIntent().getIntExtra(KEY_DRUG_position,0);

        topBar = findViewById(R.id.top_bar);
        title = findViewById(com.obleren.R.id.title);
        subTitle = findViewById(R.id.sub_title);
        timesPer = findViewById(R.id.times_per);
        unit = findViewById(R.id.unit);
        usage = findViewById(R.id.usage);
        countTitle = findViewById(R.id.count_title);
        countMinus = findViewById(R.id.count_minus);
        countAdd = findViewById(R.id.count_add);
        etCountPerTimes = findViewById(R.id.count_per_times);
        etCount = findViewById(R.id.count);
        btnAdd = findViewById(R.id.btn_add);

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

        // Listeners are attached before initData, so the setText calls there already run the
        // watchers: a stored count of 0 is cleared, and one above 2000 is clamped with a toast.
        setListener();
        initData();
    }

    private void setListener() {
        btnAdd.setOnClickListener(this);
        countAdd.setOnClickListener(this);
        countMinus.setOnClickListener(this);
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

                // An empty field only disables the add button; the stepper buttons keep their
                // previous enabled state.
                if (TextUtils.isEmpty(etCount.getText())) {
                    btnAdd.setEnabled(false);
                    return;
                }

                try {
                    int x = Integer.parseInt(etCount.getText().toString());
                    // For example, 2000 disables only the plus button. 2500 is rewritten to
                    // "2000", which re-enters this watcher and takes this first branch. 0 is
                    // cleared to "", which re-enters the watcher and disables the add button.
                    if (2000 == x) {
                        countAdd.setEnabled(false);
                        countMinus.setEnabled(true);
                    } else if (x >= 2000) {
                        etCount.setText("2000");
                        countAdd.setEnabled(false);
                        countMinus.setEnabled(true);
                        XToast.makeText(AddDrugActivity.this, "药品数量不能超过2000").show();
                    } else if (x == 0) {
                        etCount.setText("");
                        countAdd.setEnabled(true);
                        countMinus.setEnabled(false);
                    } else {
                        countAdd.setEnabled(true);
                        countMinus.setEnabled(true);
                    }
                } catch (Exception e) {
                    etCount.setText("2000");
                }
                // Text that doesn't parse as an int, such as a number too large for one, becomes
                // "2000" and re-enters this watcher; only canAdd() decides the add button.
                btnAdd.setEnabled(canAdd());
            }
        });

        etCountPerTimes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This is the same clamping as the count field but without stepper buttons: above
                // 2000 becomes "2000", 0 becomes empty, and unparsable text becomes "2000".
                if (TextUtils.isEmpty(etCountPerTimes.getText())) {
                    btnAdd.setEnabled(false);
                    return;
                }
                try {
                    int x = Integer.parseInt(etCountPerTimes.getText().toString());
                    if (x > 2000) {
                        etCountPerTimes.setText("2000");
                        XToast.makeText(AddDrugActivity.this, "药品数量不能超过2000").show();
                    } else if (x == 0) {
                        etCountPerTimes.setText("");
                    }
                } catch (Exception e) {
                    etCountPerTimes.setText("2000");
                }
                btnAdd.setEnabled(canAdd());
            }
        });

    }

    private void initData() {
        title.setText(drugBean.getProprietaryName() + "-" + drugBean.getPopularName());
        subTitle.setText("规格：" + drugBean.getDrugStandard() + "/" + drugBean.getDrugUnit());
        // The bean stores the schedule as a JSON array string. Only a three-element array is
        // displayed, as its strings joined without separators, e.g. ["a","b","c"] shows "abc".
        dosageTimes = new Gson().fromJson(drugBean.getDosageTimes(), JsonArray.class);
        if (dosageTimes != null && dosageTimes.size() == 3) {
            timesPer.setText(dosageTimes.get(0).getAsString()+dosageTimes.get(1).getAsString()+dosageTimes.get(2).getAsString());
        }
        etCountPerTimes.setText(String.valueOf(drugBean.getDosageCount()));
        unit.setText(drugBean.getDosageUnit());
        usage.setText(drugBean.getDrugUsage());
        // The count label is a format string filled with the drug's unit.
        countTitle.setText(getString(com.welveza.followup.R.string.drug_count, drugBean.getDrugUnit()));
        etCount.setText(String.valueOf(drugBean.getDrugCount()));

        initSelect();

        // This is recomputed once every field is filled, because the per-dose watcher ran earlier,
        // before usage was set.
        btnAdd.setEnabled(canAdd());
    }

    private void initSelect() {
        // Both requests run independently and may finish in either order, even after a dialog is
        // open. The schedule options are only stored here and are read when the picker opens.
        addSubscription(HttpClient.getHospitalOnlineMedicineService().getDosageTimes()
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(
                        dosageTimesList1 -> dosageTimesList = dosageTimesList1,
                        throwable -> XToast.makeText(AddDrugActivity.this, throwable == null ? "失败" : throwable.getMessage()).show()
                )
        );
        // If the usage dialog already exists, the phrases are pushed into it here; otherwise
        // showUsageDialog supplies them when it creates the dialog.
        addSubscription(
                HttpClient.getHospitalOnlinePrescriptionService().getDrugPhrase()
                        .lift(new HttpResponseListOperator<>())
                        .compose(RxUtils.applySchedulers())
                        .subscribe(
                                tags -> {
                                    drugPhraseList = tags;
                                    if (usageCustomDialog != null) {
                                        usageCustomDialog.setTags(drugPhraseList);
                                    }
                                },
                                throwable -> XToast.makeText(AddDrugActivity.this, throwable == null ? "失败" : throwable.getMessage()).show()
                        ));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.count_add:
                // From empty, plus starts the count at 1. Otherwise it increments, and the count
                // watcher applies the limit, e.g. 1999 becomes 2000 and plus is disabled.
                if (TextUtils.isEmpty(etCount.getText())) {
                    etCount.setText("1");
                    countMinus.setEnabled(true);
                } else {
                    try {
                        int x = Integer.parseInt(etCount.getText().toString());
                        etCount.setText(String.valueOf(x + 1));
                    } catch (Exception e) {

                    }
                }
                btnAdd.setEnabled(canAdd());
                break;
            case R.id.count_minus:
                // Minus on an empty field does nothing. The click is tracked here because
                // returning skips the tracking call at the end.
                if (TextUtils.isEmpty(etCount.getText())) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                try {
                    int x = Integer.parseInt(etCount.getText().toString());
                    // Going from 1 to 0 makes the watcher clear the field, which disables minus
                    // and the add button; text that does not parse is left unchanged.
                    etCount.setText(String.valueOf(x - 1));
                } catch (Exception e) {

                }
                btnAdd.setEnabled(canAdd());
                break;
            case R.id.times_per:
                showDosageTimesPickerDialog();
                break;
            case R.id.usage:
                showUsageDialog();
                break;
            case R.id.btn_add:
                addDrug();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void addDrug() {
        Intent intent = new Intent();

        // Parsing relies on the watchers having left each field empty or numeric, and on canAdd
        // keeping the button disabled while either field is empty.
        drugBean.setDrugCount(Integer.parseInt(etCount.getText().toString()));
        drugBean.setDrugUsage(usage.getText().toString());
        drugBean.setDosageCount(Integer.parseInt(etCountPerTimes.getText().toString()));
        drugBean.setDosageTimes(dosageTimes.toString());
        // The bean is changed before these checks, so a rejected attempt still leaves the new
        // values on it.
        if(drugBean.getDrugCount() <= 0){
            XToast.makeText(this,"药品数量不能为0，请您添加").show();
            return ;
        }

        if(drugBean.getDosageCount() <= 0){
            XToast.makeText(this,"用法用量不能为0，请您添加").show();
            return ;
        }

        // The position that was passed in is returned unchanged, and is 0 for addDrug.
        intent.putExtra(KEY_DRUG, drugBean);
        intent.putExtra(KEY_DRUG_position, drugPosition);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * All four displayed values must be non-empty; only presence is checked, not numeric range.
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

        return !TextUtils.isEmpty(timesPer.getText().toString());
    }

    private void showDosageTimesPickerDialog() {
        // Until the options have loaded, tapping the schedule does nothing.
        if (dosageTimesList == null) return;
        // The dialog is built once and reused, so its adapter and starting positions are set only
        // on first open.
        if (dosageTimesPickerDialog == null) {
            (dosageTimesPickerDialog = new CustomPickerDialog(this, new CustomPickerDialog.Confirm() {
                @Override
                public void onSelected(int first, int second, int third) {
                    // Each confirmation replaces the array with the three chosen strings, which
                    // addDrug later writes back as JSON.
                    dosageTimes = new JsonArray();
                    dosageTimes.add(dosageTimesList.get(0).get(first));
                    dosageTimes.add(dosageTimesList.get(1).get(second));
                    dosageTimes.add(dosageTimesList.get(2).get(third));

                    dosageTimesListPosition[0] = first;
                    dosageTimesListPosition[1] = second;
                    dosageTimesListPosition[2] = third;

                    timesPer.setText(dosageTimes.get(0).getAsString()+dosageTimes.get(1).getAsString()+dosageTimes.get(2).getAsString());
                }
            }, 3)).setMAdapter(new CustomPickerDialog.Adapter() {
                @Override
                public int getCount() {
                    return dosageTimesList.get(0).size();
                }

                @Override
                public String getString(int first) {
                    return dosageTimesList.get(0).get(first);
                }

                @Override
                public int getCount(int first) {
                    return dosageTimesList.get(1).size();
                }

                @Override
                public String getString(int first, int second) {
                    return dosageTimesList.get(1).get(second);
                }

                @Override
                public int getCount(int first, int second) {
                    return dosageTimesList.get(2).size();
                }

                @Override
                public String getString(int first, int second, int third) {
                    return dosageTimesList.get(2).get(third);
                }
            });
            // On first open, the columns start at the bean's current schedule; a value not found
            // in its list starts at index 0.
            if (dosageTimes != null && dosageTimes.size() == 3) {
                dosageTimesListPosition[0] = getListPosition(dosageTimesList.get(0), dosageTimes.get(0).getAsString());
                dosageTimesListPosition[1] = getListPosition(dosageTimesList.get(1), dosageTimes.get(1).getAsString());
                dosageTimesListPosition[2] = getListPosition(dosageTimesList.get(2), dosageTimes.get(2).getAsString());
            }
        }
        // Later opens start from the positions of the last confirmation.
        dosageTimesPickerDialog.show(dosageTimesListPosition[0], dosageTimesListPosition[1], dosageTimesListPosition[2]);
    }

    private void showUsageDialog() {
        if (usageCustomDialog == null) {
            // This search runs only when the dialog is first created and only if the phrases have
            // loaded. If the current usage is not found, the selection stays at 0.
            for(int i = 0;drugPhraseList != null && i<drugPhraseList.size();i++){
                if(drugPhraseList.get(i).equals(drugBean.getDrugUsage())){
                    selectedUsagePosition = i;
                    break;
                }
            }

            usageCustomDialog = new DrugUsageDialog(this, new DrugUsageDialog.Listener() {
                @Override
                public void onConfirm(int position) {
                    selectedUsagePosition = position;
                    usage.setText(drugPhraseList.get(position));
                }

                @Override
                public void onCustom() {
                    CustomActivity.start(AddDrugActivity.this);
                }

                @Override
                public void onCancel() {
                    // 重新选择上次的
                    usageCustomDialog.select(selectedUsagePosition);
                }
            });
            // Phrases are passed here if already loaded, otherwise when they arrive.
            usageCustomDialog.setSelectedPosition(selectedUsagePosition);
            if (drugPhraseList != null) {
                usageCustomDialog.setTags(drugPhraseList);
            }
        }
        usageCustomDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful result for request 133 adds the returned text as a new phrase to both the
        // dialog and the local list, creating the list if the phrases never loaded.
        if (requestCode == 133 && resultCode == RESULT_OK) {
            String text = data.getStringExtra("result");
            usageCustomDialog.addTags(text, true);
            if (drugPhraseList == null) {
                drugPhraseList = new ArrayList<>();
            }
            drugPhraseList.add(text);
        }
    }

    /**
     * Returns the index of the first equal element, or 0 for a null or missing value. For example,
     * ["a","b"] with "b" gives 1, and with "c" gives 0.
     */
    private int getListPosition(List<String> list, String s) {
        if(s != null){
            for (int i = 0; i < list.size(); i++) {
                if (s.equals(list.get(i))) {
                    return i;
                }
            }
        }
        return 0;
    }
}
