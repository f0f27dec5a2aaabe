/*
 * A labelled form row made of a name label, an editable value field and an icon that marks the
 * field as required, all inflated from one layout into this RelativeLayout. Callers configure the
 * row through setters that mostly forward to the value field. They read it back with getValue and
 * can observe edits through textChanged. The three child fields are filled by ButterKnife during
 * construction, so every setter depends on initView having run.
 */
package com.welveza.medchart.patientinfo.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.ScreenUtil;

import rx.Observable;

public class PatientInfoInputView extends RelativeLayout {

    @BindView(R.id.patient_info_field_name)
    TextView fieldName;

    @BindView(R.id.patient_info_field_value)
    EditText fieldValue;

    @BindView(R.id.nullable_icon)
    TextView nullableIcon;

    public PatientInfoInputView(Context context) {
        this(context, null);
    }

    public PatientInfoInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so inflation and binding happen once per instance
     * whichever constructor the framework or a caller uses.
     */
    public PatientInfoInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as root attaches the inflated children directly to this layout. ButterKnife
        // then assigns the annotated fields, and binding throws if any of the three ids is missing
        // from the layout.
        View view = LayoutInflater.from(context).inflate(R.layout.patient_info_input_view, this);
        ButterKnife.bind(this, view);
    }

    public String getValue() {
        return String.valueOf(fieldValue.getText());
    }

    public void setValue(String value) {
        fieldValue.setText(value);
    }

    public void setName(String name) {
        fieldName.setText(name);
    }

    public void setValueHint(String hint) {
        fieldValue.setHint(hint);
    }

    /**
     * Makes the field act like a button: it cannot take focus or raise the keyboard, and a tap on
     * it is forwarded to performClick on the whole row, so the row's own click listener handles
     * it. A later setValueClickListener replaces this forwarding listener, and setValueFocusable
     * restores focus without removing it.
     */
    public void setValueUnFocusable() {
        fieldValue.setFocusable(false);
        fieldValue.setFocusableInTouchMode(false);
        fieldValue.setOnClickListener(v -> {
            performClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public void setValueFocusable() {
        fieldValue.setFocusable(true);
        fieldValue.setFocusableInTouchMode(true);
    }

    public void setNumberKeyboard() {
        fieldValue.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void setMaxLength(int maxLength) {
        setFilter(new InputFilter.LengthFilter(maxLength));
    }

    public void setInPutFilter(InputFilter inPutFilter) {
        setFilter(inPutFilter);
    }

    /**
     * Appends to the existing filter array instead of replacing it, so filters accumulate across
     * calls. For example, setMaxLength(20) followed by setMaxLength(10) keeps both length filters,
     * and input stops at 10 characters.
     */
    private void setFilter(InputFilter inPutFilter) {
        InputFilter[] oldFilters = fieldValue.getFilters();
        InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
        System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
        newFilters[oldFilters.length] = inPutFilter;
        fieldValue.setFilters(newFilters);
    }

    public void setNullable(boolean nullable) {
        // A nullable field hides the required marker; INVISIBLE rather than GONE keeps the icon's
        // space in the layout.
        nullableIcon.setVisibility(nullable ? INVISIBLE : VISIBLE);
    }

    public void setMultipleLines() {
        fieldValue.setSingleLine(false);
        // Adds 5dp of extra space between lines, converted to pixels, and leaves the spacing
        // multiplier at 1.
        fieldValue.setLineSpacing(ScreenUtil.dip2px(getContext(), 5), 1);
    }

    public void setOnValueFocusChangeListener(OnFocusChangeListener listener) {
        fieldValue.setOnFocusChangeListener(listener);
    }

    public void setValueTextColor(int color) {
        fieldValue.setTextColor(color);
    }

    public void setValueClickListener(OnClickListener listener) {
        fieldValue.setOnClickListener(listener);
    }

    public Observable<CharSequence> textChanged() {
        // RxTextView emits the current text as soon as it is subscribed; skip(1) drops that first
        // emission so subscribers see only later edits.
        return RxTextView.textChanges(fieldValue).skip(1);
    }
}
