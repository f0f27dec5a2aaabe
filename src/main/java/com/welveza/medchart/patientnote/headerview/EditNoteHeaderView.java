package com.welveza.medchart.patientnote.headerview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.welveza.medchart.patientnote.EditNotePresenter;
import com.welveza.medchart.patientnote.customfields.EditNoteCustomField;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The top of the note editor: the course type (a tap picks one of the known types), the course
 * text, and one labelled input per custom field. getCustomFields returns the fields with what
 * was typed into them.
 */
public class EditNoteHeaderView extends LinearLayout implements IEditNoteHeaderView {
    private final Activity activity;
    private final TextView courseTypeView;
    private final EditText courseDetailsView;
    private final LinearLayout customFieldContainer;
    private final List<EditNoteCustomField> customFields = new ArrayList<>();
    private final List<EditText> customFieldInputs = new ArrayList<>();
    private EditNotePresenter presenter;
    /** True while a stored note is filled in, which is no edit. */
    private boolean filling;

    public EditNoteHeaderView(Activity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        int padding = dp(16);
        setPadding(padding, padding, padding, 0);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        courseTypeView = new TextView(activity);
        courseTypeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        courseTypeView.setTextColor(Color.parseColor("#1E88E5"));
        courseTypeView.setPadding(0, 0, 0, dp(8));
        courseTypeView.setOnClickListener(v -> pickCourseType());
        addView(courseTypeView);

        courseDetailsView = new EditText(activity);
        courseDetailsView.setGravity(Gravity.TOP | Gravity.START);
        courseDetailsView.setMinLines(4);
        courseDetailsView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        addView(courseDetailsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Typed details mark the note changed (type 71), so leaving the editor saves it.
        courseDetailsView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!filling) {
                    EventBus.getDefault().post(new EventMessage.EditPatientNoteEventMessage(71));
                }
            }
        });

        customFieldContainer = new LinearLayout(activity);
        customFieldContainer.setOrientation(VERTICAL);
        addView(customFieldContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void pickCourseType() {
        if (presenter == null) {
            return;
        }
        List<String> types = presenter.getAllCourseTypes();
        if (types == null || types.isEmpty()) {
            return;
        }
        String[] items = types.toArray(new String[0]);
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(items, types.indexOf(getCourseType()), (dialog, which) -> {
                    setCourseType(items[which]);
                    dialog.dismiss();
                })
                .show();
    }

    @Override
    public void setPresenter(EditNotePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public String getCourseType() {
        return courseTypeView.getText().toString();
    }

    @Override
    public void setCourseType(String courseType) {
        courseTypeView.setText(courseType);
    }

    @Override
    public String getCourseDetails() {
        return courseDetailsView.getText().toString();
    }

    @Override
    public void setCourseDetails(String courseDetails) {
        filling = true;
        courseDetailsView.setText(courseDetails);
        filling = false;
    }

    @Override
    public List<EditNoteCustomField> getCustomFields() {
        List<EditNoteCustomField> fields = new ArrayList<>();
        for (int i = 0; i < customFields.size(); i++) {
            EditNoteCustomField field = customFields.get(i);
            fields.add(new EditNoteCustomField(field.getFieldId(), field.getFieldName(),
                    customFieldInputs.get(i).getText().toString()));
        }
        return fields;
    }

    @Override
    public void setCustomFields(List<EditNoteCustomField> fields) {
        customFields.clear();
        customFieldInputs.clear();
        customFieldContainer.removeAllViews();
        if (fields == null) {
            return;
        }
        for (EditNoteCustomField field : fields) {
            TextView label = new TextView(activity);
            label.setText(field.getFieldName());
            label.setTextColor(Color.parseColor("#999999"));
            label.setPadding(0, dp(12), 0, 0);
            customFieldContainer.addView(label);
            EditText input = new EditText(activity);
            input.setText(field.getFieldValue());
            customFieldContainer.addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            customFields.add(field);
            customFieldInputs.add(input);
        }
    }

    @Override
    public void showKeyboard() {
        courseDetailsView.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(courseDetailsView, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
