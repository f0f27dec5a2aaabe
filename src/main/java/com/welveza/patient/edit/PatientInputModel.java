/*
 * Wraps one form field described by a PatientInputMeta in an XSLInputLayout, and the meta's format
 * picks free text, a date picker or an option picker. The constructor builds the layout at once,
 * setting mode, listeners, read-only state and then the default value, in that order. Pickers
 * write their choice straight into the layout and record it in selectIndex and isSelectEdited,
 * which getText and isSelectEdited read later. getText turns the shown text into the value to
 * submit, isTrue checks that value against the meta's required flag, range, length and pattern,
 * and setErrorTips shows the matching message.
 */
package com.welveza.patient.edit;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.bff.module.project.config.PatientInputMeta;
import com.welveza.patient.R;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.KeyBoardUtils;
import com.obleren.xDesign.datepicker.CustomDatePicker;
import com.obleren.xDesign.datepicker.CustomPickerDialog;
import com.obleren.xDesign.datepicker.DateFormatUtils;
import com.obleren.xDesign.textInputLayout.XSLInputLayout;

/*
    输入框管理类,用于管理输入框内容，模式
 */
public class PatientInputModel {
    /**
     * Created in initInputLayout, so it is non-null once the constructor returns.
     */
    private XSLInputLayout inputLayout;
    private Context context;
    private PatientInputMeta item;
    /**
     * May be null; the pickers and getHintColor check it before use.
     */
    private int[] themeColor;
    private int selectIndex = -1;//当前选择的索引
    private boolean isSelectEdited = false;//当选择下拉菜单或者选择日期的时候就算编辑过了
    private boolean readonly;
    /**
     * Works with readonly: the layout is editable only when this is true and readonly is false.
     */
    private boolean editable = true;
    /**
     * Both pickers are built on first open and reused, so their callbacks and min/max bounds are
     * fixed at that first use.
     */
    private CustomDatePicker datePicker;
    private CustomPickerDialog dataPicker;

    /**
     * item must be non-null, because every method reads it.
     */
    public PatientInputModel(Context context, PatientInputMeta item, int[] themeColor) {
        this.context = context;
        this.item = item;
        this.themeColor = themeColor;
        initInputLayout();
    }

    private void initInputLayout() {
        inputLayout = new XSLInputLayout(context);
        // Required fields get the "(必填)" suffix, and getHintColor picks the hint color from the
        // same flag.
        inputLayout.setHint(item.isRequired() ? (item.getTitle() + "(必填)") : item.getTitle(), getHintColor());
        inputLayout.getInputLayout().setFacusLineThemeColors(themeColor);
        inputLayout.setTips(item.getPlaceholder());
        inputLayout.settMode((("date" == item.getFormat()) ||
                ("date" == item.getFormat())) ?
                XSLInputLayout.MODE_SELECT : XSLInputLayout.MODE_INPUT);
        // "select" and "selectValue" share the option picker; any other format, null included,
        // falls through to plain input mode.
        if (("date").equals(item.getFormat())) {
            setDateMode();
        } else if (("select").equals(item.getFormat()) || ("selectValue").equals(item.getFormat())) {
            setSelectMode();
        } else {
            setInputMode();
        }
        // Any text change, typed or set in code, clears the tip line.
        inputLayout.getInputLayout().getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputLayout.hideTips();
            }
        });
        // readonly is set before setEditAble runs, so that call locks the layout whatever the
        // editable flag says.
        if (item.isReadonly()) {
            readonly = true;
            setEditAble(false);
            inputLayout.getInputLayout().getEditText().setTextColor(context.getResources().getColor(R.color.xsl_black_alpha_30));
        } else {
            inputLayout.setEditable(true);
        }
        // The default value is applied last, so the mode is already set and select formats can
        // look up the matching key.
        if (!TextUtils.isEmpty(item.getDefaultValue())) {
            setText(item.getDefaultValue());
        }
    }

    private void setInputMode() {
        inputLayout.settMode(XSLInputLayout.MODE_INPUT);
        EditText editText = inputLayout.getInputLayout().getEditText();
        // An integer type wins over a "number" keyboard type; only the latter branch also sets max
        // ems.
        if ("integer".equals(item.getType())) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("number".equals(item.getKeyboardType())) {
            editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setMaxEms(item.getMaxLength());
        }
        // A max length of 0 or less leaves the field without a length cap.
        if (item.getMaxLength() > 0) {
            inputLayout.getInputLayout().setMaxLength(item.getMaxLength());
        }
        // On losing focus, non-empty text is validated and shows the error or clears the tip,
        // while empty text brings the placeholder tip back.
        inputLayout.getInputLayout().setFacusChangeListener(hasFocus -> {
            if (hasFocus) {
                inputLayout.hideTips();
            } else {
                if (!TextUtils.isEmpty(getText())) {
                    if (!isTrue()) {
                        setErrorTips();
                    } else {
                        inputLayout.hideTips();
                    }
                } else {
                    inputLayout.setTips(item.getPlaceholder());
                }
            }
        });
    }

    public void setErrorTips() {
        inputLayout.setErrorTips(getErrorText());
    }

    /**
     * For an integer field with min 0 and max 150, this gives the title followed by "应在0~150";
     * every other type gets a generic "enter a correct" message.
     */
    public String getErrorText() {
        if ("integer".equals(item.getType())) {
            return item.getTitle() + "应在" + item.getMinInclusive() + "~" + item.getMaxInclusive();
        } else {
            return "请输入正确的" + item.getTitle();
        }
    }

    private void setDateMode() {
        inputLayout.settMode(XSLInputLayout.MODE_SELECT);
        inputLayout.getInputLayout().getEditText().setFocusable(true);
        inputLayout.setOnClickListener(view -> {
            if (editable && !isReadonly()) {
                // A disabled view cannot take focus, so the field is enabled just long enough to
                // request focus and then disabled again to block typing.
                inputLayout.getInputLayout().getEditText().setEnabled(true);
                inputLayout.getInputLayout().getEditText().requestFocus();
                inputLayout.getInputLayout().getEditText().findFocus();
                inputLayout.getInputLayout().getEditText().setEnabled(false);
                KeyBoardUtils.closeKeyboard(context, inputLayout);
                showDatePick(view);
            }
            // Tracking runs on every click, even when the field is locked and no picker opens.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    public XSLInputLayout getInputLayout() {
        return inputLayout;
    }

    public PatientInputMeta getItem() {
        return item;
    }

    /**
     * Returns the value to submit, which can differ from the shown text depending on format and
     * type.
     */
    public String getText() {
        String text = inputLayout.getText();
        if ("date".equals(item.getFormat())) {
            if ("integer".equals(item.getType())) {
                // A date field of integer type submits the shown date as epoch milliseconds in
                // decimal, parsed by str2Long.
                return String.valueOf(DateFormatUtils.str2Long(inputLayout.getText(), false));
            } else {
                if (TextUtils.isEmpty(text)) {
                    text = null;
                }
                return text;
            }
        }
        if ("selectValue".equals(item.getFormat())) {
            // keys holds the shown labels and values the submitted ones at the same index; null
            // until something has been picked.
            return selectIndex >= 0 ? item.getValues().get(selectIndex) : null;
        }
        // An empty field gives "" for the input format and null for every other format.
        if (TextUtils.isEmpty(text)) {
            if ("input".equals(item.getFormat())) {
                text = "";
            } else {
                text = null;
            }
        }
        return text;
    }

    /**
     * Strings pass through as they are; Double, Integer and Long become strings, or a date string
     * when the format is date; any other type clears the field.
     */
    public void setText(Object text) {
        if (text instanceof String) {
            text = (String) text;
        } else if (text instanceof Double || text instanceof Integer || text instanceof Long) {
            if (!"date".equals(item.getFormat())) {
                text = text.toString();
            } else {
                // The number is cast to Long and formatted; if that throws, the text becomes null
                // and the field is cleared below.
                try {
                    text = DateFormatUtils.long2Str((Long) text, false);
                } catch (Exception e) {
                    text = null;
                }
            }
        } else {
            text = null;
        }
        // Each entry in values is compared with the text, and a match shows the key at that index
        // and sets selectIndex; with no match, both the field and selectIndex stay as they were.
        // isSelectEdited is not set here.
        if ("select".equals(item.getFormat()) || "selectValue".equals(item.getFormat())) {
            for (int i = 0; i < item.getValues().size(); i++) {
                if (item.getValues().get(i).equals(text)) {
                    selectIndex = i;
                    inputLayout.setText(item.getKeys().get(i));
                }
            }
        } else {
            if (text != null && !TextUtils.isEmpty((String) text)) {
                inputLayout.setText((String) text);
                inputLayout.hideTips();
            } else {
                // Empty or null text clears the field and shows the placeholder as a tip again.
                inputLayout.setText("");
                inputLayout.setTips(item.getPlaceholder());
            }
        }

    }

    private void showDatePick(View textView) {
        // This repeats the click guard, so a locked field never opens the picker.
        if (!editable || isReadonly()) {
            return;
        }
        // The view passed in is the clicked XSLInputLayout, which is this model's own inputLayout.
        XSLInputLayout layout = (XSLInputLayout) textView;
        if (datePicker == null) {
            // The chosen time is written back in the same format str2Long reads, so reopening the
            // picker starts from the current value.
            datePicker = new CustomDatePicker(context, time -> {
                layout.setText(DateFormatUtils.long2Str(time, false));
                layout.hideTips();
                isSelectEdited = true;
            }, item.getMinInclusive(), item.getMaxInclusive());
            datePicker.setCanShowPreciseTime(false);
            datePicker.setCanShowAnim(false);
            if (themeColor != null) {
                datePicker.setThemeColor(themeColor);
            }
        }
        // An empty field opens at the current time; otherwise the picker opens at the shown date.
        datePicker.show(TextUtils.isEmpty(layout.getText()) ? System.currentTimeMillis() : DateFormatUtils.str2Long(layout.getText(), false));
    }

    private void showDataPick(View textView) {
        if (!editable || isReadonly()) {
            return;
        }
        XSLInputLayout layout = (XSLInputLayout) textView;
        if (dataPicker == null) {
            // selectValue lists keys, the same list getText indexes into through values; select
            // lists enums.
            CustomPickerDialog.Adapter minuteAdapter = new CustomPickerDialog.Adapter() {
                @Override
                public int getCount() {
                    return ("selectValue".equals(item.getFormat()) ? item.getKeys() : item.getEnums()).size();
                }

                @Override
                public String getString(int index) {
                    return ("selectValue".equals(item.getFormat()) ? item.getKeys() : item.getEnums()).get(index);
                }
            };
            dataPicker = new CustomPickerDialog(context, (index1, index2, index3) -> {
                layout.setText(minuteAdapter.getString(index1));
                layout.hideTips();
                // selectIndex is the row position in that list, and it is also where the next
                // show() starts.
                selectIndex = index1;
                isSelectEdited = true;
            }, 1);
            dataPicker.setMAdapter(minuteAdapter);
            if (themeColor != null) {
                dataPicker.setThemeColor(themeColor);
            }
        }
        // With nothing chosen yet (-1), the picker starts at the first row.
        dataPicker.show(selectIndex < 0 ? 0 : selectIndex, 0, 0);
    }

    private void setSelectMode() {
        inputLayout.settMode(XSLInputLayout.MODE_SELECT);
        inputLayout.getInputLayout().getEditText().setFocusable(true);
        // Works the same way as the date-mode click, but opens the option picker.
        inputLayout.setOnClickListener(view -> {
            if (editable && !isReadonly()) {
                inputLayout.getInputLayout().getEditText().setEnabled(true);
                inputLayout.getInputLayout().getEditText().requestFocus();
                inputLayout.getInputLayout().getEditText().findFocus();
                inputLayout.getInputLayout().getEditText().setEnabled(false);
                KeyBoardUtils.closeKeyboard(context, inputLayout);
                showDataPick(view);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    public void setEditAble(boolean editAble) {
        this.editable = editAble;
        // A read-only field stays locked even when setEditAble(true) is called.
        inputLayout.setEditable(!readonly && editAble);
    }

    public boolean isReadonly() {
        return readonly;
    }

    public boolean isSelectEdited() {
        // Plain input counts as edited at all times; picker formats count only after a picker
        // callback has run.
        if ("input".equals(item.getFormat())) {
            return true;
        } else {
            return isSelectEdited;
        }
    }

    /**
     * For a required integer field with min 1 and max 120: "" gives false, "120" gives true, "121"
     * gives false.
     */
    public boolean isTrue() {
        String text = getText();
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        // Empty text is valid only for a field that is not required.
        if (text.length() == 0) {
            return !item.isRequired();
        }

        // Any non-empty value from a date or select field passes without further checks.
        if (!"input".equals(item.getFormat())) {
            return true;
        }
        if ("integer".equals(item.getType())) {
            return isIntergeTrue(text);
        } else if ("string".equals(item.getType())) {
            return isStringTrue(text);
        } else {
            return true;
        }
    }

    /**
     * Both bounds are inclusive, so a value equal to min or max passes.
     */
    private boolean isIntergeTrue(String text) {
        try {
            long longValue = Long.parseLong(text);
            boolean isError = longValue > item.getMaxInclusive() || longValue < item.getMinInclusive();
            if (isError) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return !TextUtils.isDigitsOnly(text);
        }

    }

    private boolean isStringTrue(String text) {
        // Length bounds are inclusive; a max of 0 or less sets no upper bound, as in setInputMode.
        // String.matches needs the whole text to match, so pattern "\\d+" rejects "12a".
        boolean isError = (item.getMaxLength() > 0 && text.length() > item.getMaxLength()) || text.length() < item.getMinLength();
        if (isError) {
            return false;
        } else {
            if (!TextUtils.isEmpty(item.getPattern()) && !TextUtils.isEmpty(text)) {
                return text.matches(item.getPattern());
            }
            return true;
        }
    }

    /**
     * 获取提示的文字颜色值
     */
    public int getHintColor() {
        // Required fields use the last theme color passed through getAlphaColor, or the library's
        // main color when there is no theme; optional fields use a fixed gray.
        if (item.isRequired()) {
            if (themeColor != null && themeColor.length > 0) {
                return ColorUtils.getAlphaColor(themeColor[themeColor.length - 1], 55);
            } else {
                return context.getResources().getColor(com.obleren.xDesign.R.color.xsl_main_alpha_55);
            }
        } else {
            return context.getResources().getColor(com.obleren.xDesign.R.color.xsl_black_alpha_30);
        }
    }
}
