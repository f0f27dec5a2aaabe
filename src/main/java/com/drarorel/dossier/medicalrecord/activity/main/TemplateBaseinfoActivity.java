/*
 * Lets the user edit the value of a single template field on a medical record and saves it
 * locally. onCreate reads the field's identity, current value, help text and format from the
 * launching Intent, then initView sets up the input by format: format 2 uses a date picker over a
 * disabled EditText, format 1 uses a numeric keypad, and any other format gets free text plus
 * voice input. The isEdit flag is shared by the TextWatcher, the voice callback, the cancel dialog
 * and goBack. goBack writes a UserTemplateFieldValue through UserTemplateFieldValueDao only when
 * isEdit is set, returns the text under "fieldvalue" with result code 100, and finishes.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardario.basic.USCRecognizerDialog;
import cn.gardario.basic.USCRecognizerDialogListener;
import cn.gardario.common.USCError;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.DateCustomView;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.permissions2.PermissionUtil;

import java.util.Arrays;

@Deprecated
public class TemplateBaseinfoActivity extends BaseActivity
{
    /**
     * Compared against the fieldFormat extra in initView; any value other than these two falls
     * through to free-text input with a voice button.
     */
    private static final int TEMPLATE_FIELD_FORMAT_NUMBER = 1;
    private static final int TEMPLATE_FIELD_FORMAT_DATE = 2;
    private String baseStr;
    private TopBarView topBar;
    private ImageView recordButton;
    private EditText edit;
    private RelativeLayout saveLayout;
    private TextView title;
    private Context context;
    /**
     * Becomes true on any text change made after initListener runs, or on any voice result; it
     * decides whether cancel prompts to save and whether goBack persists anything.
     */
    private boolean isEdit;
    private USCRecognizerDialog recognizer;

    private String fieldContent;

    private int fieldFormat;
    private int fieldParentId;
    private String fiedlName;
    private String uid;
    private int fieldSort;
    private int fieldStatus;
    private int userId;
    private String fieldUid;


    public static final String FIELD_VALUE = "value";
    public static final String FIELD_CONTENT = "fieldContent";
    public static final String MEDICAL_RECORD_UID = "medicalRecordUid";
    public static final String FIELD_UID = "fieldUid";
    public static final String FIELD_NAME = "fieldName";
    public static final String FIELD_FORMAT = "fieldFormat";
    public static final String FIELD_SORT = "fieldSort";
    public static final String FIELD_STATUES = "fieldStatus";
    public static final String FIELD_PARENT_ID = "fieldParentId";
    public static final String FIELD_USER_ID = "fieldUserId";



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_baseinfo_edit);
        context = this;
        baseStr = getIntent().getStringExtra(FIELD_VALUE);
        fieldContent = getIntent().getStringExtra(FIELD_CONTENT);
        uid = getIntent().getStringExtra(MEDICAL_RECORD_UID);
        fieldUid = getIntent().getStringExtra(FIELD_UID);
        fiedlName = getIntent().getStringExtra(FIELD_NAME);
        fieldFormat = getIntent().getIntExtra(FIELD_FORMAT, 0);
        fieldParentId = getIntent().getIntExtra(FIELD_PARENT_ID, 0);
        fieldSort = getIntent().getIntExtra(FIELD_SORT, 0);
        // fieldStatus defaults to 1 when the extra is absent, while the other int extras default
        // to 0.
        fieldStatus = getIntent().getIntExtra(FIELD_STATUES, 1);
        // The default is evaluated even when the extra is present, so
        // UserSystemUtil.getCurrentUserId() must always return text that Integer.parseInt accepts,
        // or onCreate throws NumberFormatException.
        userId =  getIntent().getIntExtra(FIELD_USER_ID, Integer.parseInt(UserSystemUtil.getCurrentUserId()));
      
        
        // initView must run before initListener so that edit.setText(baseStr) fires before the
        // TextWatcher is attached; the initial value therefore does not mark the field as edited.
        initView();
        initListener();
    }

    private void initView()
    {
        // initTitleBar stores the bar's title view in title, and title.setText below then replaces
        // the fixed title with the field name.
        initTitleBar();
        edit = findViewById(R.id.template_baseinfo_edittext);
        View coverView = findViewById(R.id.template_edit_text_cover);
        recordButton = findViewById(R.id.template_baseinfo_record);
        saveLayout = findViewById(R.id.edit_save);
        title.setText(fiedlName);
        edit.setText(baseStr);
        
        // In date mode the picker opens at once, the EditText is disabled, and a cover view takes
        // taps to reopen the picker seeded with the current text.
        if (fieldFormat == TEMPLATE_FIELD_FORMAT_DATE)
        {
            recordButton.setVisibility(View.GONE);
            // A date chosen here is applied only after the listeners exist, so it does set isEdit
            // and will be saved.
            showDateTimePicker(edit, edit.getText().toString());
            edit.setEnabled(false);
            coverView.setVisibility(View.VISIBLE);
            coverView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    showDateTimePicker(edit, edit.getText().toString());
                    SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
                }
            });
        }
        else if (fieldFormat == TEMPLATE_FIELD_FORMAT_NUMBER)
        {
            recordButton.setVisibility(View.GONE);
            // Allows decimal numbers; the voice button is hidden, so only keyboard input changes
            // the value.
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            edit.setHint(R.string.input_templete_content);
        }
        else
        {
            edit.setHint(R.string.input_templete_content);
        }
        
        TextView fieldContentText= findViewById(R.id.template_baseinfo_content);
        if (StringUtils.isNotBlank(fieldContent))
        {
        	// Turns literal backslash-n pairs into real line breaks and drops at most one trailing
        	// break; for example the text a\nb\n, written with literal backslashes, is shown as a,
        	// newline, b.
        	fieldContent = fieldContent.replace("\\n", "\n");
        	if (fieldContent.endsWith("\n"))
        	{
        		fieldContent = fieldContent.substring(0, fieldContent.length() - 1);
                }
        	fieldContentText.setText(fieldContent);
        	fieldContentText.setVisibility(View.VISIBLE);
        }
        
        //将光标焦点移动至末尾
        if (edit.getText().length()>0){
            // Places the cursor after the initial value; the offset comes from baseStr because the
            // EditText was just filled from it.
            edit.setSelection(baseStr.length());
        }
    }

    private void initTitleBar()
    {
        topBar = findViewById(R.id.topbar);
        title = topBar.getTitle();
        topBar.setTitle("基本病情");
        topBar.setLeftIConInvisible(false, context);
        topBar.setLeftText(getString(R.string.common_cancel));

    }

    private void initListener()
    {
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener()
        {
            @Override
            public void rightClick()
            {

            }

            @Override
            public void leftClick()
            {
                showCancelDialog();
            }
        });

        edit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(final CharSequence s, final int start,
                    final int before, final int count)
            {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start,
                    final int count, final int after)
            {
            }

            @Override
            public void afterTextChanged(final Editable s)
            {
                isEdit = true;
            }

        });

        recordButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // On API 23 and above, recording starts only after the runtime permissions for
                // audio and phone state are granted, and a denial does nothing; on older versions,
                // where permissions are granted at install time, recording starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    PermissionUtil.checkAndRequestPermission(TemplateBaseinfoActivity.this, new String[]
                                    {
                                        "android.permission.RECORD_AUDIO",
                                        "android.permission.READ_PHONE_STATE",
                                    },
                            new PermissionUtil.onPermissionListener()
                            {
                                @Override
                                public void onGranted()
                                {
                                    startAudioConvert();
                                }

                                @Override
                                public void onDenied()
                                {

                                }
                            });
                } else {
                    startAudioConvert();
                }


                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        saveLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goBack();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Any Throwable raised while creating, configuring or showing the recognizer dialog is caught
     * and shown as a toast, so failed voice input never closes the screen.
     */
    final void startAudioConvert()
    {

        try
        {
            recognizer = new USCRecognizerDialog(this, getResources()
                    .getString(R.string.uscr_api));

            recognizer.setListener(new USCRecognizerDialogListener()
            {

                @Override
                public void onResult(String text, boolean last)
                {
                    // Recognized text goes in at the cursor when the cursor is inside the text,
                    // and is appended otherwise. For example, with "abc" and the cursor at 1, a
                    // result "x" gives "axbc". A cursor of -1 or one equal to the length leads to
                    // an append.
                    int cursor = edit.getSelectionStart();
                    if (cursor >= 0 && cursor < edit.length())
                    {
                        edit.getEditableText().insert(cursor, text);
                    }
                    else
                    {
                        edit.append(text);
                    }
                    isEdit = true;
                }

                @Override
                public void onEnd(USCError error)
                {

                }
            });
            // Sets 16000 Hz as the sample rate and selects the recognizer's "medical" engine
            // before the dialog is shown.
            recognizer.setSampleRate(16000);
            //医学Engine
            recognizer.setEngine("medical");
            recognizer.show();
            recognizer.setVADTimeout(3000, 3000);
        }
        catch (Throwable t)
        {
            ToastWrapper.showText(getString(R.string.gardario_error));
            t.printStackTrace();
        }
    }

    /**
     * Shared by the top bar's left button and the back key. Without edits it just finishes; with
     * edits it asks whether to save.
     */
    private void showCancelDialog()
    {
        if (isEdit)
        {
            DialogUtil.showCommonDialog(context, ""
                    , getString(R.string.common_save_edit)
                    , getString(R.string.common_not_save)
                    , getString(R.string.common_save)
                    , new CommonDialogCallback()
                    {
                        @Override
                        public void onOKButtonClick()
                        {
                            // goBack runs while isEdit is still true, so the value is saved before
                            // the flag is cleared; clearing it first would finish without saving.
                            ToastWrapper.success(R.string.common_save_success);
                            goBack();
                            isEdit = false;
                        }

                        @Override
                        public void onCancelButtonClick()
                        {
                            // Discards the edits: the activity finishes with no result set.
                            finish();
                        }
                    });

        }
        else
        {
            finish();
        }
    }

    private void showDateTimePicker(final EditText editText, String date )
    {
        // A null or empty value opens the picker at today's date from TimeUtil.getTimeYMD.
        if(date==null || date.equals("")){
            date = TimeUtil.getTimeYMD();
        }
        DateCustomView dateCustom = new DateCustomView(context);
        dateCustom.setOnSelectDateListener(new DateCustomView.onSelectDateListener() {
            @Override
            public void onSelectDate(String date) {
                editText.setText(date);
            }

            @Override
            public void onCancel() {

            }
        });
        dateCustom.showDateTimePicker(date);
    }

    @Override
    public void onBackPressed()
    {
        showCancelDialog();
    }

    /**
     * Builds a single UserTemplateFieldValue from the launch extras and the current text, and
     * passes it to saveOrUpdateFieldValue as a one-element list. Create and update time are both
     * set to the current time. When nothing was edited, the activity only finishes, so the caller
     * sees no result data.
     */
    private void goBack()
    {
        if (isEdit)
        {
            String content = edit.getText().toString();
            UserTemplateFieldValue fieldValue = new UserTemplateFieldValue();
            fieldValue.setTemplateFieldValue(content);
            fieldValue.setCreateTime(TimeUtil.gettimeYMDkkms());
            fieldValue.setUpdateTime(TimeUtil.gettimeYMDkkms());
            fieldValue.setTemplateFieldUid(fieldUid);
            fieldValue.setMedicalRecordUid(uid);
            fieldValue.setTemplateFieldName(fiedlName);
            fieldValue.setTemplateFieldParentId(fieldParentId);
            fieldValue.setTemplateFieldFormat(fieldFormat);
            fieldValue.setTemplateFieldSort(fieldSort);
            fieldValue.setTemplateFieldStatus(fieldStatus);
            fieldValue.setUserId(userId);
            UserTemplateFieldValueDao.getInstance().saveOrUpdateFieldValue(Arrays.asList(fieldValue));
            Intent data = new Intent();
            Bundle b = new Bundle();
            b.putString("fieldvalue", content);
            data.putExtras(b);
            // Callers read the new text from the "fieldvalue" extra under result code 100.
            setResult(100, data);
        }
        finish();
    }
}
