/*
 * Lets the user edit the diagnoses attached to one medical record, whose uid comes from the
 * launching intent. init loads the record's rows into diagnosesList. userDefinedDiagnosesList
 * holds suggestions drawn from the current user's saved tags. Typed or spoken text is posted to
 * homeHandler, which rebuilds the suggestions from matching tags plus DiagnosisDao matches.
 * Picking a suggestion, pressing add or pressing Done inserts a record row at once, and long-press
 * deletion removes one at once. In-place edits are collected in changedDiagnosisList and written
 * by handleGoBack when doSave runs, from the back key or the top bar's left button.
 */
package com.welveza.medchart.diagnosis;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gardario.basic.USCRecognizerDialog;
import cn.gardario.basic.USCRecognizerDialogListener;
import cn.gardario.common.USCError;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.SelectDiagnosisListAdapter;
import com.drarorel.dossier.adapter.SelectDigListAdapter;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.DiagnosisDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.dao.User_TagDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.Diagnosis;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.drarorel.dossier.model.User_Tag;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.ViewUtil;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;
import com.obleren.base.permissions2.PermissionUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DiagnosisActivity extends BaseActivity {

    @BindView(R.id.search_editText)
    EditText searchEditText;

    /**
     * 我的所有的自定义诊断
     */
    @BindView(R.id.select_cases_list)
    ListView userDefinedDiagnosesListView;

    /**
     * Inflated once in initView and found by view identity in the item click listener. A click on
     * it deletes all of the current user's tags. It is kept on the list only while tag suggestions
     * are shown.
     */
    private RelativeLayout deleteHistoryFooter;

    /**
     * 我选用的诊断
     */
    @BindView(R.id.select_diagnosislist)
    ListView diagnosesListView;

    @BindView(R.id.topbar)
    TopBarView topBar;
    /**
     * Used only as the view whose window the keyboard is closed from in handleGoBack.
     */
    private LinearLayout backLayout;

    /**
     * 添加至自定义文字
     */
    @BindView(R.id.select_tv)
    TextView addButton;

    /**
     * 当前无诊断记录提示信息
     */
    @BindView(com.obleren.R.id.add)
    TextView addHint;

    /**
     * 病历的Uid
     */
    private String uid;
    /**
     * Suggestion rows, each an unchecked Diagnosis with an empty id. Entries from user tags come
     * first; after a search, DiagnosisDao matches follow them. handleGoBack sets this to null.
     */
    private ArrayList<Diagnosis> userDefinedDiagnosesList = new ArrayList<>();
    /**
     * The same instance is given to SelectDiagnosisListAdapter, so changing it and calling
     * notifyDataSetChanged refreshes the list. Each entry's id is the uid of its
     * MedicalRecordDiagnosis row, which deletes and updates use.
     */
    private ArrayList<Diagnosis> diagnosesList = new ArrayList<>();

    /**
     * 语音识别图标
     */
    @BindView(R.id.otherMemo_img)
    ImageView voiceInput;

    /**
     * 无诊断录入时，页面主显示图标
     */
    @BindView(R.id.rlayout_img)
    RelativeLayout emptyHintImg;

    private SelectDigListAdapter selectDigListAdapter;
    private SelectDiagnosisListAdapter selectDiagnosisListAdapter;
    /**
     * Count of the leading suggestion entries that came from user tags, used to label analytics.
     * With 3 tag matches and 2 standard matches, positions 0 to 2 count as saved choices and
     * positions 3 and 4 count as standard diagnoses.
     */
    private int useDiagnosesSize = 0;

    /**
     * 判断是否编辑
     */
    private boolean isEdit;
    /**
     * Item id of the only context menu entry; onContextItemSelected matches on it.
     */
    private static final int LONG_CLICK_OPERA_DEL = 1;

    /** 云知声语音识别 */
    private USCRecognizerDialog mRecognizer;
    /**
     * Replaced on each tag query; only the tag names are copied into userDefinedDiagnosesList.
     */
    private ArrayList<User_Tag> userTags = new ArrayList<User_Tag>();

    /**
     * The order is needed: views are bound before initView uses them, and init creates
     * selectDiagnosisListAdapter, which setListener registers an edit listener on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagnosis);
        ButterKnife.bind(this);
        initView();
        init();
        setListener();
    }

    /**
     * The footer is attached before any adapter is set. Later code adds or removes it after
     * checking getFooterViewsCount, so it is never added twice.
     */
    private void initView() {
        backLayout = topBar.getLeftLayout();
        topBar.setTitle(getString(com.welveza.followup.R.string.common_diagnose));
        deleteHistoryFooter = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.del_diagnosis_history, null);
        userDefinedDiagnosesListView.addFooterView(deleteHistoryFooter);
        // Gives the keyboard a Done key; setListener treats it like the add button.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    public void init() {

        /**
         * 获取病历的编码
         */
        uid = getIntent().getStringExtra("uid");
        ArrayList<MedicalRecordDiagnosis> diagnoses = null;
        // Logged-out and logged-in users read the record's rows through different DAO methods; a
        // null result leaves diagnosesList empty.
        if (!UserSystemUtil.hasUserLogin()) {
            diagnoses = MedicalRecordDiagnosisDao.getInstance().noUserfindMedicalRecord_Diagnose(uid);
        } else {
            diagnoses = MedicalRecordDiagnosisDao.getInstance().findMedicalRecordDiagnoses(uid);
        }
        // Clearing first means diagnosesList holds only the rows loaded here.
        diagnosesList.clear();
        if (diagnoses != null) {
            for (int i = 0; i < diagnoses.size(); i++) {
                // Each row keeps its uid as the Diagnosis id and starts checked, so updateUserTag
                // will count it on save.
                diagnosesList.add(new Diagnosis(diagnoses.get(i).getUid(), diagnoses.get(i).getDiagnose(),
                    true));
            }
        }
        // With no diagnoses yet, the user's tags are offered as suggestions, or the empty image
        // shows when there are none. Otherwise the keyboard stays hidden on entry.
        if (diagnosesList.isEmpty()) {
            // 查询用户自定义的诊断病例
            getUserDefinedDiagnosesList();
            if (userDefinedDiagnosesList != null && !userDefinedDiagnosesList.isEmpty()) {
                showUserDefinedDiagnoses();
            } else {
                //病历名称和诊断为空的页面主显示图标
                emptyHintImg.setVisibility(View.VISIBLE);
            }
        } else {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        selectDiagnosisListAdapter = new SelectDiagnosisListAdapter(this, diagnosesList);
        diagnosesListView.setAdapter(selectDiagnosisListAdapter);
        // addHint is visible exactly when at least one diagnosis is attached.
        if (!diagnosesList.isEmpty()) {
            addHint.setVisibility(View.VISIBLE);
        } else {
            addHint.setVisibility(View.GONE);
        }
        //长按
        registerForContextMenu(diagnosesListView);
    }

    /**
     * Builds a fresh adapter over the current list. The footer stays only while there is at least
     * one suggestion, so the clear-history row never appears under an empty list.
     */
    private void showUserDefinedDiagnoses() {
        // 显示用户自定义的诊断病例
        selectDigListAdapter = new SelectDigListAdapter(this, userDefinedDiagnosesList);
        userDefinedDiagnosesListView.setAdapter(selectDigListAdapter);
        if (!userDefinedDiagnosesList.isEmpty()) {
            if (userDefinedDiagnosesListView.getFooterViewsCount() == 0) {
                userDefinedDiagnosesListView.addFooterView(deleteHistoryFooter);
            }
            userDefinedDiagnosesListView.setVisibility(View.VISIBLE);
        } else {
            if (userDefinedDiagnosesListView.getFooterViewsCount() == 1) {
                userDefinedDiagnosesListView.removeFooterView(deleteHistoryFooter);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Group 0, order 1; the id is what onContextItemSelected switches on.
        menu.add(0, LONG_CLICK_OPERA_DEL, 1, getResources().getString(com.welveza.followup.R.string.common_delete));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position indexes diagnosesList directly; the shown code adds no header to
        // diagnosesListView that would shift it.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = menuInfo.position;
        switch (item.getItemId()) {
            case LONG_CLICK_OPERA_DEL:
                // isEdit ends true once the delete is done, so leaving the screen afterwards runs
                // handleGoBack.
                isEdit = false;
                // The row is removed from the database at once, not on exit; the id is the record
                // row uid set in init or insertMedicalRecord_Diagnose.
                MedicalRecordDiagnosisDao.getInstance().deleteMedicalRecordDiagnose(diagnosesList.get(position).getId());
                diagnosesList.remove(position);
                selectDiagnosisListAdapter.notifyDataSetChanged();
                // After a delete, the hint and the empty image swap according to whether any
                // diagnosis remains.
                if (diagnosesList != null && !diagnosesList.isEmpty()) {
                    addHint.setVisibility(View.VISIBLE);
                    //病历名称和诊断为空的页面主显示图标
                    emptyHintImg.setVisibility(View.GONE);
                } else {
                    addHint.setVisibility(View.GONE);
                    //病历名称和诊断为空的页面主显示图标
                    emptyHintImg.setVisibility(View.VISIBLE);
                }
                isEdit = true;
                SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                return true;
            default:
                break;
        }
        // Any other item id goes to the superclass; analytics is recorded on both paths.
        boolean handled = super.onContextItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
    }

    /**
     * Loads every tag of the current user, hiding both empty-state views first. useDiagnosesSize
     * becomes the full count because no standard matches are mixed in here.
     */
    private void getUserDefinedDiagnosesList() {
        userTags.clear();
        userDefinedDiagnosesList.clear();
        // 隐藏 当前无诊断记录
        addHint.setVisibility(View.GONE);
        // 隐藏 无诊断时的页面主显示图标
        emptyHintImg.setVisibility(View.INVISIBLE);
        //user_Tag
        userTags = User_TagDao.getInstance().findAll(UserSystemUtil.getCurrentUserId());
        for (User_Tag user_tag : userTags) {
            userDefinedDiagnosesList.add(new Diagnosis("", user_tag.getTagname(), false));
        }
        useDiagnosesSize = userDefinedDiagnosesList.size();
    }

    /**
     * 按tagname模糊匹配
     *
     * @param selectMedicalRecord 录入条件
     */
    private void getUserDefinedDiagnosesListByTagName(String selectMedicalRecord) {
        // useDiagnosesSize is reset to 0 here; homeHandler sets it to the tag match count after
        // this returns.
        userTags.clear();
        userDefinedDiagnosesList.clear();
        useDiagnosesSize = 0;
        // 隐藏 当前无诊断记录
        addHint.setVisibility(View.GONE);
        // 隐藏 无诊断时的页面主显示图标
        emptyHintImg.setVisibility(View.INVISIBLE);
        //user_Tag
        userTags = User_TagDao.getInstance().findTagnameBytag(UserSystemUtil.getCurrentUserId(), selectMedicalRecord);
        for (User_Tag user_tag : userTags) {
            userDefinedDiagnosesList.add(new Diagnosis("", user_tag.getTagname(), false));
        }

    }

    /**
     * Needs selectDiagnosisListAdapter, so it must run after init.
     */
    private void setListener() {
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void rightClick() {

            }

            @Override
            public void leftClick() {
                // The top bar's left button takes the same path as the back key.
                doSave();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every change, including setText("") calls made by this class, goes through
            // afterTextChangeListener; an empty box disables add and hides the suggestions.
            public void afterTextChanged(Editable s) {
                afterTextChangeListener(s);
            }

        });

        searchEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done adds the typed text; returning false leaves the editor's default handling
                // in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //监听键盘完成按钮点击事件
                    addToUserDefinedDiagnoses();
                }
                return false;
            }
        });

        // 已选用的诊断，单击新增到诊断页面上
        userDefinedDiagnosesListView.setOnItemClickListener((AdapterView<?> parents, View view, int position, long rowid) -> {
            int count = userDefinedDiagnosesListView.getFooterViewsCount();
            // The clear-history footer wipes all of the current user's tags from the database and
            // empties the suggestions.
            if (view == deleteHistoryFooter) {
                User_TagDao.getInstance().clearDataByUserId(UserSystemUtil.getCurrentUserId());
                userDefinedDiagnosesList.clear();
                // The empty image is shown only when the record also has no diagnoses.
                if (diagnosesList.isEmpty()) {
                    addHint.setVisibility(View.GONE);
                    //病历名称和诊断为空的页面主显示图标
                    emptyHintImg.setVisibility(View.VISIBLE);
                }
                userDefinedDiagnosesListView.removeFooterView(deleteHistoryFooter);
                selectDigListAdapter.notifyDataSetChanged();
            } else {
                // Clearing the search box here triggers afterTextChangeListener, which hides the
                // suggestion list before the pick is inserted.
                ViewUtil.closeKeyboard(this, userDefinedDiagnosesListView);
                searchEditText.setText("");
                // After handleGoBack sets the list to null, a click only records the analytics
                // event.
                if (userDefinedDiagnosesList == null) {
                    SensorsDataAutoTrackHelper.trackListView(parents, view, position);
                    return;
                }
                // Footer clicks are handled above, so the position here is a data row in
                // userDefinedDiagnosesList.
                insertMedicalRecord_Diagnose(userDefinedDiagnosesList.get(position).getTagName());
                selectDiagnosisListAdapter.notifyDataSetChanged();
                // Positions at or past useDiagnosesSize came from DiagnosisDao and get the
                // standard-diagnosis label; lower ones get the saved-choice label.
                MedChartDataAnalyzerHelper.trackInfoSave(uid, "诊断", ((position >= useDiagnosesSize) ? "添加标准诊断" : "选用已保存"), "新增");
                userDefinedDiagnosesList.clear();
                selectDigListAdapter.notifyDataSetChanged();
                userDefinedDiagnosesListView.setVisibility(View.GONE);
                addHint.setVisibility(View.VISIBLE);
                isEdit = true;
            }
            SensorsDataAutoTrackHelper.trackListView(parents, view, position);
        });

        // 触摸隐藏键盘
        userDefinedDiagnosesListView.setOnTouchListener((View v, MotionEvent event) -> {
            ViewUtil.closeKeyboard(this, userDefinedDiagnosesListView);
            return false;
        });

        // 滚动时隐藏键盘
        diagnosesListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scrolling the attached diagnoses closes the keyboard; a finger drag also clears
                // whatever view holds focus.
                ViewUtil.closeKeyboard(DiagnosisActivity.this, topBar);
                //按下拖动时清除焦点
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The button is enabled only while the trimmed text is 1 to 100 characters long, as
        // afterTextChangeListener sets.
        addButton.setOnClickListener((View v) -> {

                    if (emptyHintImg.getVisibility() == View.VISIBLE) {
                        emptyHintImg.setVisibility(View.GONE);
                    }
                    addToUserDefinedDiagnoses();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        voiceInput.setOnClickListener((View view) -> {
                // On API 23 and up, recording starts only after RECORD_AUDIO and READ_PHONE_STATE
                // are granted; a denial does nothing. Older versions start at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionUtil.checkAndRequestPermission(view.getContext(), new String[]{
                            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE},
                        new PermissionUtil.onPermissionListener() {
                            public void onGranted() {
                                startAudioConvert();
                            }
                            public void onDenied() {
                            }
                        });
                } else {
                    startAudioConvert();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // Any edit marks the screen as edited, even when diagnosis is null.
        selectDiagnosisListAdapter.setOnEditTextChangedListener((diagnosis) -> {
            //isEdit 表示是否编辑过
            isEdit = true;
            if (diagnosis != null && !changedDiagnosisList.contains(diagnosis)) {
                // Each changed diagnosis is added once. It is updated and tracked in
                // handleGoBack.
                changedDiagnosisList.add(diagnosis);
            }
        });
    }

    /**
     * 开始录音
     */
    final void startAudioConvert() {
        // A new recognizer is built on each call with the key from resources, the medical engine
        // and a 16000 Hz sample rate. Any Throwable during setup shows an error toast instead of
        // crashing.
        try {
            mRecognizer = new USCRecognizerDialog(this, this.getResources().getString(R.string.uscr_api));
            mRecognizer.setEngine("medical");
            mRecognizer.setListener(new USCRecognizerDialogListener() {
                // Each result is appended to the current text, and setText fires
                // afterTextChangeListener, which already posts a search. On the last result a
                // second search is posted with every ideographic full stop removed, so "abc。"
                // searches "abc". homeHandler rebuilds the list on each message, so the later
                // message decides what shows.
                public void onResult(String result, boolean isLast) {
                    //添加语音到EditText控件
                    Editable editText = searchEditText.getEditableText().append(result);
                    searchEditText.setText(editText);
                    searchEditText.setSelection(editText.length());
                    if (isLast) {
                        if (editText.length() > 0) {
                            // 回显诊断情况框
                            userDefinedDiagnosesListView.setVisibility(View.VISIBLE);
                            userDefinedDiagnosesListView.setBackgroundResource(R.drawable.bg);
                            Message msg = new Message();
                            msg.obj = editText.toString().replace("。", "");
                            homeHandler.sendMessage(msg);
                        } else {
                            userDefinedDiagnosesListView.setVisibility(View.GONE);
                        }
                    }
                }

                public void onEnd(USCError arg0) {

                }
            });
            mRecognizer.setSampleRate(16000);
            mRecognizer.setEngine("medical");
            mRecognizer.show();
            //超过3秒没说话，语音听写会自动结束
            mRecognizer.setVADTimeout(3000, 3000);
            MedChartDataAnalyzerHelper.trackRecognize("诊断");
        } catch (Throwable e) {
            ToastWrapper.showText(getString(R.string.gardario_error));
            e.printStackTrace();
        }
    }

    /**
     * 按录入内容查询并显示诊断
     */
    public Handler homeHandler = new Handler() {

        // Runs on the thread that created the activity, in the order messages were sent. Tag
        // matches are loaded first and counted into useDiagnosesSize, then DiagnosisDao matches
        // are appended. The footer is removed, so search results never show the clear-history row.
        public void handleMessage(Message msg) {

            getUserDefinedDiagnosesListByTagName(msg.obj.toString());

            useDiagnosesSize = userDefinedDiagnosesList.size();
            // 集合自定义诊断 数据库中相似的user_tag
            userDefinedDiagnosesList.addAll(DiagnosisDao.getInstance().findTagNameByTagName(msg.obj.toString()));

            selectDigListAdapter = new SelectDigListAdapter(DiagnosisActivity.this, userDefinedDiagnosesList);

            userDefinedDiagnosesListView.setAdapter(selectDigListAdapter);

            if (userDefinedDiagnosesListView.getFooterViewsCount() == 1) {
                userDefinedDiagnosesListView.removeFooterView(deleteHistoryFooter);
            }

            // With nothing attached and nothing matched, both lists are hidden and only the empty
            // image shows.
            if (diagnosesList.isEmpty() && userDefinedDiagnosesList.isEmpty()) {

                userDefinedDiagnosesListView.setVisibility(View.GONE);

                diagnosesListView.setVisibility(View.GONE);

                addHint.setVisibility(View.GONE);

                //病历名称和诊断为空的页面主显示图标
                emptyHintImg.setVisibility(View.VISIBLE);
            } else {
                addHint.setVisibility(View.VISIBLE);
                // 搜索自定义诊断时添加至诊断页面的显示和隐藏
                if (!userDefinedDiagnosesList.isEmpty()) {
                    userDefinedDiagnosesListView.setVisibility(View.VISIBLE);
                    userDefinedDiagnosesListView.setBackgroundResource(R.drawable.bg);
                } else {
                    // INVISIBLE rather than GONE keeps the list's space in the layout while there
                    // are no matches.
                    userDefinedDiagnosesListView.setVisibility(View.INVISIBLE);
                }

                diagnosesListView.setVisibility(View.VISIBLE);

                //病历名称和诊断为空的页面主显示图标
                emptyHintImg.setVisibility(View.GONE);
            }
        }

    };

    /**
     * 文字变化 自定义诊断库添加
     *
     * @param s 录入内容
     */
    private void afterTextChangeListener(Editable s) {
        // Only forces the empty image on when there are neither attached diagnoses nor
        // suggestions; otherwise it leaves visibility alone.
        if (diagnosesList.isEmpty()) {
            if (userDefinedDiagnosesList != null && userDefinedDiagnosesList.size() != 0) {
            } else {
                //病历名称和诊断为空的页面主显示图标
                emptyHintImg.setVisibility(View.VISIBLE);
            }
        }

        // The trimmed length decides the branch, but the search posts the untrimmed text. For
        // example, 101 characters shows the over-length warning, disables add and hides the
        // suggestions, and 0 characters does the same without a warning.
        int length = s.toString().trim().length();
        //按钮变色
        if (length > 0 && length <= 100) {
            addButton.setEnabled(true);
            addButton.setBackgroundResource(R.drawable.btn_add_press);

            Message msg = new Message();
            msg.obj = s.toString();
            homeHandler.sendMessage(msg);
        } else {
            if (length > 100) {
                ToastWrapper.warn(getString(R.string.str_over_length));
            }
            addButton.setEnabled(false);
            addButton.setBackgroundResource(R.drawable.btn_add_dis);
            userDefinedDiagnosesListView.setVisibility(View.GONE);
            diagnosesListView.setVisibility(View.VISIBLE);
            addHint.setVisibility(diagnosesList.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private void doSave() {
        // Unsubmitted text in the search box asks for confirmation. OK finishes without running
        // handleGoBack, but rows already inserted or deleted stay in the database.
        if (StringUtils.isNotBlank(searchEditText.getText().toString().trim())) {
            DialogUtil.showCommonDialog(DiagnosisActivity.this, getString(R.string.common_title_of_tips), getString(R.string.give_up_edit), new CommonDialogCallback() {
                @Override
                public void onOKButtonClick() {
                    finish();
                }

                @Override
                public void onCancelButtonClick() {
                }
            });
        } else {
            // Without any edit, the screen closes with no writes, no event and no toast.
            if (!isEdit) {
                finish();
                return;
            }

            // Changes are written before the event is posted, so the detail screen reloads the
            // saved state.
            handleGoBack();
            // 通知详情界面刷新
            EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(60));

            ToastWrapper.success(R.string.diagnose_saved);

            finish();
        }
    }

    /**
     * 将诊断添加至自定义诊断库中
     */
    protected void addToUserDefinedDiagnoses() {
        // The trimmed text becomes a new record row. Clearing the box afterwards hides the
        // suggestions through afterTextChangeListener. isEdit is set true even when the text was
        // blank, and exceptions are only logged.
        addHint.setVisibility(View.VISIBLE);
        try {
            if (StringUtils.isNotBlank(searchEditText.getText().toString().trim())) {
                insertMedicalRecord_Diagnose(searchEditText.getText().toString().trim());
                selectDiagnosisListAdapter.notifyDataSetChanged();

                searchEditText.setText("");
                //更新诊断列表适配器
                selectDigListAdapter = new SelectDigListAdapter(this, userDefinedDiagnosesList);
                userDefinedDiagnosesListView.setAdapter(selectDigListAdapter);

                MedChartDataAnalyzerHelper.trackInfoSave(uid, "诊断", "添加自定义", "新增");
            }
        } catch (Exception e) {
            Log.e("DiagnosisActivity", "", e);
        }
        isEdit = true;
    }

    /**
     * Called only from doSave before finish. Each changed entry with a non-blank name updates its
     * row, and a blank name deletes the row; each one records an analytics event. It then counts
     * tag use and refreshes the record's diagnosis tag.
     */
    protected void handleGoBack() {
        ViewUtil.closeKeyboard(this, backLayout);

        selectDiagnosisListAdapter.notifyDataSetChanged();
        //我选用的诊断不为空 修改值
        if (!changedDiagnosisList.isEmpty() && !diagnosesList.isEmpty()) {
            StringBuilder useredDiagnosisNames = new StringBuilder();
            for (int i = 0; i < changedDiagnosisList.size(); i++) {
                Diagnosis diagnosis = changedDiagnosisList.get(i);
                String tagName = diagnosis.getTagName();
                if (StringUtils.isNotBlank(tagName)) {
                    MedicalRecordDiagnosisDao.getInstance().updateDiagnose(tagName, diagnosis.getId());
                    useredDiagnosisNames.append(",").append(tagName);
                } else {
                    MedicalRecordDiagnosisDao.getInstance().deleteMedicalRecordDiagnose(diagnosis.getId());
                }
                MedChartDataAnalyzerHelper.trackInfoSave(uid, "诊断", "选用已保存", "编辑");
            }
        }
        if (diagnosesList.isEmpty()) {
            addHint.setVisibility(View.GONE);
        }
        // No suggestions are needed after this, since the screen finishes next.
        userDefinedDiagnosesList = null;
        updateUserTag();
        //更新诊断tag到病历
        MedicalRecordDiagnosis.updateMedRecordDiagnoseTag(uid);
    }

    /**
     * user_Tage修改
     */
    private void updateUserTag() {
        // For each checked entry with a non-blank name, a missing tag is inserted with number "0",
        // and an existing one has its stored number incremented, for example "4" to "5". A stored
        // number that is not an integer string makes Integer.parseInt throw.
        for (int i = 0; i < diagnosesList.size(); i++) {
            Diagnosis diagnosis = diagnosesList.get(i);
            if (diagnosis.isChecked() && !StringUtils.isBlank(diagnosis.getTagName())) {
                //判断user_tage中是否存在，存在数量加1，不存在新增tage
                User_Tag number = User_TagDao.getInstance().findIdorNumber(diagnosis.getTagName(), UserSystemUtil.getCurrentUserId());
                if (number == null) {
                    User_Tag user_tag = new User_Tag();
                    user_tag.setUserid(UserSystemUtil.getCurrentUserId());
                    user_tag.setNumber("0");
                    user_tag.setTagname(diagnosis.getTagName());
                    User_TagDao.getInstance().insertUser_Tage(user_tag);
                } else {
                    int num = Integer.parseInt(number.getNumber());
                    num = num + 1;
                    User_TagDao.getInstance().updateNumber(number.getId(), UserSystemUtil.getCurrentUserId(), "" + num);
                }
            } else {
                continue;
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here; doSave decides whether the screen finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doSave();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关联诊断到病历中
     *
     * @param content 录入内容
     */
    public void insertMedicalRecord_Diagnose(String content) {
        // The owner user id is looked up from the record, create and update times share one
        // format, and the status fields get fixed strings. The Diagnosis added to the list reuses
        // the new uid, so later deletes and updates reach this row. Callers must call
        // notifyDataSetChanged.
        MedicalRecordDiagnosis mrd = new MedicalRecordDiagnosis();
        mrd.setUid(SystemUtils.generateUUID());
        mrd.setUserid(MedicalRecordDao.getInstance().findUserId(uid));
        mrd.setMedicalrecorduid(uid);
        mrd.setDiagnose(content);
        mrd.setDiagnosename("");
        mrd.setCreatetime(TimeUtil.gettimeYMDkkms());
        mrd.setUpdatetime(TimeUtil.gettimeYMDkkms());
        mrd.setEditstatus("0");
        mrd.setUploadstatus("0");
        mrd.setStatus("1");
        diagnosesList.add(new Diagnosis(mrd.getUid(), content, true));
        MedicalRecordDiagnosisDao.getInstance().insert(mrd);
    }

    /**
     * Field initializers run during construction, before onCreate, so this list exists by the time
     * setListener's edit callback can fire. Each entry is written once in handleGoBack.
     */
    private ArrayList<Diagnosis> changedDiagnosisList = new ArrayList<>();

}
