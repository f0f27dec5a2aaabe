/*
 * Binds one configurable patient form field, described by a PatientInputMeta, to a
 * PatientCustomInputView and keeps its value, validation and pickers in step. The constructor
 * builds the view and picks one of four modes from the field's format: date picker, option picker
 * for select or area, multi-line text area, or plain input with an optional option selector before
 * or after it. Typing, picker choices and setText all feed isTrue, which answers whether the
 * current text is valid and leaves the matching message in errorText for setErrorTips to show.
 * getText turns what is displayed back into the value to submit, such as an option value, an area
 * id or a date number. Area lookups run as Rx subscriptions collected in one CompositeSubscription
 * that stop ends.
 */
package com.welveza.patient.edit;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.drarorel.usercenter.utils.NetworkUtil;
import com.welveza.baseService.model.dict.AreaDetail;
import com.welveza.baseService.utils.DictTools;
import com.welveza.bff.module.project.config.PatientInputMeta;
import com.welveza.patient.edit.views.PatientCustomInputView;
import com.obleren.xDesign.R;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.KeyBoardUtils;
import com.drarorel.dossier.util.LogUtil;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.areapicker.AreaBean;
import com.obleren.xDesign.areapicker.AreaPickerDialog;
import com.obleren.xDesign.datepicker.CustomDatePicker;
import com.obleren.xDesign.datepicker.CustomPickerDialog;
import com.obleren.xDesign.datepicker.DateFormatUtils;
import com.obleren.xDesign.editInputLayout.XSLPatientEditLayout;
import com.obleren.xDesign.editInputLayout.XSLPatientTextArea;

import java.util.ArrayList;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

/**
 * isEdit is set by typing in either text widget and isSelectEdited by a choice in the date, option
 * or area picker; both only ever go from false to true.
 */
public class PatientCustomInputModel {
    private Context context;
    private PatientInputMeta item;
    private PatientCustomInputView inputLayout;
    private EditListener editListener;
    /**
     * Optional picker colours; getHintColor uses the last entry, and null leaves the pickers with
     * their own colours.
     */
    private int[] themeColor;
    // datePicker
    private CustomDatePicker datePicker;
    // dataPicker
    private CustomPickerDialog dataPicker;
    //  数据 selectIndex
    private int selectIndex = -1;
    /**
     * Id of the deepest chosen area, set by setText for area fields or by setAreaText, and
     * returned unchanged by getText.
     */
    private String areaId = "";
    private boolean isSelectEdited =  false;
    private boolean isEdit =  false;
    private boolean isPreview = false;
    private boolean readonly = false;
    /**
     * Only one of these two flags can become true, because the constructor reads the before add-on
     * first and looks at the after add-on only when before is off.
     */
    private boolean isBeforeReadOnly = false;
    private boolean isAfterReadOnly = false;
    /**
     * Parent area id for the next getAreaByParentId call; the level callbacks set it before each
     * fetch, and "0" is used for level one.
     */
    private String parentId = "0";
    private AreaPickerDialog areaPickerDialog;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * Written as a side effect of isTrue and its helpers; it also gets the empty-field message
     * when an empty optional field passes, so it is only meaningful right after a failed check.
     */
    private String errorText = "";
    /**
     * Enabled subset of an option list, filled by getOptions, which the code here calls only while
     * it is empty; selectIndex indexes into this list, not the raw options.
     */
    private List<PatientInputMeta.Option > enableOptions = new ArrayList<>();


    /**
     * Chosen area path ordered from top level down, set by the picker or rebuilt from an area
     * detail chain.
     */
    List<AreaBean> areaBeans = new ArrayList<>();

    /**
     * All view setup runs here, so the returned model already shows the default value and any
     * initial error tip.
     */
    public PatientCustomInputModel(Context context, PatientInputMeta item, int[] themeColor, EditListener l){
        this.context = context;
        this.item = item;
        this.themeColor = themeColor;
        this.editListener = l;
        initInputLayout();
    }

    private void initInputLayout(){
        inputLayout = new PatientCustomInputView(context,item.getFormat().equals("textArea"));
        inputLayout.setTitle(item.getTitle(),item.isRequired());
        inputLayout.setPlaceholder(item.getPlaceholder());
        // The raw default is shown first; setDefaultValue later replaces it with the converted or
        // option text.
        inputLayout.setText(item.getDefaultValue());
        // Exactly one setup runs; "input" and any unknown format fall through to the plain input
        // mode.
        if("date".equals(item.getFormat())){
            setDateMode();
        }else if("select".equals(item.getFormat()) || "area".equals(item.getFormat())){
            setSelectMode();
        }else if("textArea".equals(item.getFormat())){
            setTextareaMode();
        }else {
            setInputMode();
        }
        // Typing marks the field edited, notifies the owner, restores the placeholder once emptied
        // and re-validates, so the error tip follows every change.
        inputLayout.getInputEdit().setListener(e -> {
            isEdit = true;
            editListener.editListener();
            if(TextUtils.isEmpty(inputLayout.getText())){
                inputLayout.setPlaceholder(item.getPlaceholder());
            }
            if(isTrue(inputLayout.getText())){
                inputLayout.hidErrorTips();
            }else {
                setErrorTips();
            }
            });
        // Gaining focus opens the soft keyboard and turns on text selection for the editor.
        inputLayout.getInputEdit().getEditText().setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus){
                KeyBoardUtils.showKeyBoard(inputLayout.getInputEdit());
                inputLayout.getInputEdit().getEditText().setTextIsSelectable(true);
            }
        });
        inputLayout.getInputEdit().getEditText().setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only on API levels up to 25, a press on an editor that already has focus reopens
                // the keyboard, since no focus change fires then; returning false leaves the touch
                // to the view's normal handling.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (inputLayout.getInputEdit().getEditText().hasFocus()) {
                            KeyBoardUtils.showKeyBoard(inputLayout.getInputEdit());
                        }
                    }
                }
                return false;
            }
        });
        // Changing either selector re-checks the add-on value against the main text.
        inputLayout.getBeforeSelect().setListener(e -> {
            checkBeforeOrAfterValue();
        });
        inputLayout.getAfterSelect().setListener(e -> {
            checkBeforeOrAfterValue();
        });
        if(item.isReadonly()){
            readonly = true;
        }
        // When both add-ons are enabled the before one wins, the same precedence used in
        // setInputMode, setDefaultValue and the getters.
        if(item.isEnableAddOnBefore()){
            isBeforeReadOnly =  item.getAddOnBefore().isReadonly();
        }else if(item.isEnableAddOnAfter()){
            isAfterReadOnly = item.getAddOnAfter().isReadonly();
        }
        // isPreview is still false here, so the first view state reflects only the read-only
        // flags; setEditAble applies preview later.
        inputLayout.setPreview(isPreview, readonly,isBeforeReadOnly,isAfterReadOnly);
        // The text area gets the same edit handling as the single-line editor; both listeners are
        // attached whatever the format.
        inputLayout.getTextArea().setListener(e ->   {
            isEdit = true;
            editListener.editListener();
            if(TextUtils.isEmpty(inputLayout.getText())){
                inputLayout.setPlaceholder(item.getPlaceholder());
            }
            if(isTrue(inputLayout.getText())){
                inputLayout.hidErrorTips();
            }else {
                setErrorTips();
            }
        });
        // Unlike the single-line editor, focusing the text area does not force the keyboard open;
        // only selection is enabled.
        inputLayout.getTextArea().getEditText().setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus){
                inputLayout.getTextArea().getEditText().setTextIsSelectable(true);
            }
        });

        inputLayout.getTextArea().getEditText().setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (inputLayout.getTextArea().getEditText().hasFocus()) {
                            KeyBoardUtils.showKeyBoard(inputLayout.getTextArea());
                        }
                    }
                }
                return false;
            }
        });
        // Defaults are applied after every listener exists, then checked once so a missing
        // required or invalid default shows its tip immediately.
        setDefaultValue() ;
        checkInputValue();
    }

    /**
     * Select defaults are option values, so they are mapped to the option text and index; other
     * formats pass through getValue, which turns integer date defaults into date strings. For
     * plain input the enabled add-on's default goes through the same option lookup.
     */
    private void setDefaultValue() {
        if(!TextUtils.isEmpty(item.getDefaultValue())){
            if("select".equals(item.getFormat())){
                setSelectIndex(item.getOptions(),inputLayout.getInputEdit(),item.getDefaultValue());
            }else{
                inputLayout.setText(getValue(item.getDefaultValue()));
            }
        }
        if("input".equals(item.getFormat())){
            if(item.isEnableAddOnBefore() || item.isEnableAddOnAfter()){
                if(item.isEnableAddOnBefore()){
                    setInputBeforeOrAfterText(item.getAddOnBefore().getDefaultValue());
                }else if(item.isEnableAddOnAfter()){
                    setInputBeforeOrAfterText(item.getAddOnAfter().getDefaultValue());
                }
            }
        }
    }

    /**
     * The add-on is checked only when the main text passes, so the main field's message takes
     * priority.
     */
    private void  checkInputValue(){
        if(isTrue(inputLayout.getText())){
            inputLayout.hidErrorTips();
            checkBeforeOrAfterValue();
        }else {
            setErrorTips();
        }
    }

    /**
     * An empty add-on is judged with isBeforeOrAfter set: when the main field is required it fails
     * with the main field's message, otherwise it fails only if the add-on itself is required,
     * with the add-on's title.
     */
    private void checkBeforeOrAfterValue(){
        if(isTrue(inputLayout.getText())){
            if(item.isEnableAddOnBefore()){
                if(isTrue(inputLayout.getBeforeSelect().getText(),true)){
                    inputLayout.hidErrorTips();
                }else {
                    setErrorTips();
                }
            }else if(item.isEnableAddOnAfter()){
                if(isTrue(inputLayout.getAfterSelect().getText(),true)){
                    inputLayout.hidErrorTips();
                }else {
                    setErrorTips();
                }
            }
        }
    }

    private void setTextareaMode(){
        XSLPatientTextArea textArea = inputLayout.getTextArea();
        textArea.isPreview(item.isReadonly());
        // The limit is maxLength, replaced by 500 only when negative; zero is passed through as
        // is.
        textArea.setMaxLength(item.getMaxLength());
        if(item.getMaxLength() < 0){
            textArea.setMaxLength(500);
        }
    }

    /**
     * Plain input: "tel" sets the phone input type, "number" uses setRawInputType, which changes
     * the requested keyboard without swapping the editor's key listener, and the length limit
     * falls back to 200 when maxLength is zero or less.
     */
    private void setInputMode(){
        inputLayout.enableAddOnBeforeOrAfter(item.isEnableAddOnBefore(),item.isEnableAddOnAfter());
        XSLPatientEditLayout edit = inputLayout.getInputEdit();
        edit.setEditModel("edit");
        if("tel".equals(item.getKeyboardType())){
            edit.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        }else if("number".equals(item.getKeyboardType())){
            edit.getEditText().setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }
        edit.setMaxLength(item.getMaxLength());
        if(item.getMaxLength() <= 0){
            edit.setMaxLength( 200);
        }
        if(item.isEnableAddOnBefore()){
            inputLayout.setBeforePlaceholder(item.getAddOnBefore().getPlaceholder());
            // Taps are ignored while the add-on is read-only or the form is in preview; the flags
            // are read at tap time, so later setEditAble calls take effect.
            inputLayout.getBeforeSelect().setOnClickListener(v -> {
                if (isBeforeReadOnly || isPreview) {
                } else {
                    selectShowDataPicker(inputLayout.getBeforeSelect(), item.getAddOnBefore().getOptions());
                }
            });
            if(item.getAddOnBefore().isReadonly()){
                inputLayout.getBeforeSelect().isPreview(true);
            }
        }else if(item.isEnableAddOnAfter()){
            inputLayout.setAfterPlaceholder(item.getAddOnAfter().getPlaceholder());
            inputLayout.getAfterSelect().setOnClickListener(v -> {
                if (isAfterReadOnly || isPreview) {
                } else {
                    selectShowDataPicker(inputLayout.getAfterSelect(), item.getAddOnAfter().getOptions());
                }
            });
            if(item.getAddOnAfter().isReadonly()){
                inputLayout.getAfterSelect().isPreview(true);
            }
        }
    }

    /**
     * Closes the keyboard, loads enableOptions only while it is empty so later calls reuse the
     * first list loaded, then opens the list picker for select and input formats and the area
     * picker for anything else.
     */
    private void selectShowDataPicker(XSLPatientEditLayout edit, List<PatientInputMeta.Option> options) {
        KeyBoardUtils.closeKeyboard(context, inputLayout);
        if (enableOptions.size() == 0) {
            getOptions(options);
        }
        if (item.getFormat().equals("select") || item.getFormat().equals("input")) {
            showDataPick(edit);
        } else {
            showAreaPick(edit);
        }
    }

    /**
     * Shows whatever message the last validation left in errorText.
     */
    public void setErrorTips(){
        inputLayout.showErrorTips(errorText);
    }

    public String getErrorText(){
        return errorText;
    }

    /**
     * Date fields use the editor in select mode, where a tap opens the date picker unless the
     * field is in preview or read-only.
     */
    private void setDateMode(){
        XSLPatientEditLayout edit = inputLayout.getInputEdit();
        edit.setEditModel("select");
        edit.setOnClickListener(v -> {
            if( isPreview || isReadonly()){//临时锁定
            }else {
                KeyBoardUtils.closeKeyboard(context,inputLayout);
                showDatePick(v);
            }
        });
    }

    public PatientCustomInputView getInputLayout(){
        return inputLayout;
    }
    public PatientInputMeta getItem(){
        return item;
    }

    /**
     * Returns the add-on's value to submit: the picked option's value when a pick index exists,
     * otherwise the value whose option text matches what the selector shows, otherwise empty.
     * Example: options [("Mr","1")] with "Mr" shown and no index give "1".
     */
    public String getBeforeOrAfterText(){
        if(selectIndex != -1){
            if(item.isEnableAddOnBefore()){
                return enableOptions.get(selectIndex).getValue();
            }else if(item.isEnableAddOnAfter()){
                return enableOptions.get(selectIndex).getValue();
            }
        }else {
            if(item.isEnableAddOnBefore()){

                String text = inputLayout.getBeforeSelect().getText();
                if(!TextUtils.isEmpty(text)){
                    return getSelectValue(text,item.getAddOnBefore().getOptions());
                }else {
                    return "";
                }
            }else if(item.isEnableAddOnAfter()){
                String text = inputLayout.getAfterSelect().getText();
                if(!TextUtils.isEmpty(text)){
                    return getSelectValue(text,item.getAddOnAfter().getOptions());
                }
            }
        }
        return "";
    }

    /**
     * Linear match on display text; the first option with equal text wins, and no match gives an
     * empty string.
     */
    private String getSelectValue( String text, List<PatientInputMeta.Option> options){
        if(!TextUtils.isEmpty(text)){
            for(int i = 0;i < options.size();i ++){
                if(options.get(i).getText().equals(text)){
                    return options.get(i).getValue();
                }
            }
        }
        return "";
    }

    /**
     * Field name under which the add-on value is submitted, empty when no add-on is enabled.
     */
    public String getBeforeOrAfterFieldName(){

        if(item.isEnableAddOnBefore()){
            return item.getAddOnBefore().getFieldName();
        }else if(item.isEnableAddOnAfter()){
            return item.getAddOnAfter().getFieldName();
        }
        return "";
    }

    /**
     * Converts the shown text into the value to submit by format: integer-typed dates become the
     * number from str2Long, selects give the picked or text-matched option value, area gives
     * areaId, and empty text gives "" for input but null for other formats such as textArea.
     */
    public String getText(){
        String text = inputLayout.getText();
        if("date".equals(item.getFormat()) && "integer".equals(item.getType())){
            return String.valueOf(DateFormatUtils.str2Long(text,false));
        }else if("select".equals(item.getFormat())){
            if(enableOptions == null)return null;
            String value = null;
            // The pick index is preferred; the text lookup covers values shown without an index,
            // such as a default that matches a disabled option.
            if(selectIndex >= 0){
                value =  enableOptions.get(selectIndex).getValue();
            }
            if(TextUtils.isEmpty(value)){
                return getSelectValue(text,item.getOptions());
            }else {
                return value;
            }
        }else if("area".equals(item.getFormat())){
            return areaId;
        }else if(TextUtils.isEmpty(text)){
            if("input".equals(item.getFormat())){
                return "";
            }
            return null;
        }
        return text;
    }

    /**
     * Accepts a String or number and routes it by format: select looks up option text and index,
     * input and other non-empty values are shown directly, area stores the id and fetches its
     * names over the network, and empty values for other formats clear the text and restore the
     * placeholder.
     */
    public void setText(Object text){
        String realText = getValue(text);
        if("select".equals(item.getFormat())){
            setSelectIndex(item.getOptions(),inputLayout.getInputEdit(),realText);
        }else if("input".equals(item.getFormat())){
            inputLayout.setText(realText);
        }else if("area".equals(item.getFormat())){
            areaId = realText;
            getAreaDetail();
        }else if(realText != null && !TextUtils.isEmpty(realText)){
            inputLayout.setText(realText);
        }else {
            inputLayout.setText("");
            inputLayout.setPlaceholder(item.getPlaceholder());
        }

        // For empty values validation runs only to refresh errorText; the tip itself is not shown
        // here.
        if(TextUtils.isEmpty(realText)){
            isTrue(inputLayout.getText());
        }

    }

    public void setInputBeforeOrAfterText(Object text){
        if(text == null)return;
        String realText = getValue(text);
        if(item.isEnableAddOnBefore()){
            setSelectIndex(item.getAddOnBefore().getOptions(),inputLayout.getBeforeSelect(),realText);
        }else if(item.isEnableAddOnAfter()){
            setSelectIndex(item.getAddOnAfter().getOptions(),inputLayout.getAfterSelect(),realText);
        }
        if(TextUtils.isEmpty(realText)){
            isTrue(realText,true);
        }
    }

    /**
     * Normalises a raw value to display text: for date fields, a Double, Integer or Long, or a
     * numeric string when the type is integer, is formatted as a date; other numbers use toString.
     * A failed string parse keeps the string, a failed numeric date conversion gives null, and any
     * other type, including null, gives null. Example: Integer 5 on an input field gives "5".
     */
    private String getValue(Object value){
        String realValue = null;
        if(value instanceof String){
            realValue = (String)value;
            if("date".equals(item.getFormat()) && "integer".equals(item.getType())){
                try{
                    realValue =  DateFormatUtils.long2Str(Long.valueOf(realValue),false);
                }catch (Exception e){

                }
            }
        }else if(value instanceof Double || value instanceof Integer || value instanceof Long  ){
            if("date".equals(item.getFormat())){
                try{
                    realValue =  DateFormatUtils.long2Str(((Number)value).longValue(),false);
                }catch (Exception e){
                }
            }else{
                return value.toString();
            }
        }
        return realValue;
    }

    /**
     * Shows the text of the last option whose value equals realValue, leaving the text unchanged
     * when none does, then points selectIndex at that value inside enableOptions, or -1 when it is
     * missing or disabled; a null realValue matches nothing.
     */
    private void setSelectIndex(List<PatientInputMeta.Option> options ,XSLPatientEditLayout editLayout,String realValue){
        if(options == null){
            return;
        }
        for(int i =0;i< options.size();i ++){
            if(options.get(i).getValue().equals(realValue)){
                editLayout.setText(options.get(i).getText());
            }
        }
        if(enableOptions.size() == 0){
            getOptions(options);
        }
        selectIndex = -1;
        for(int i =0;i< enableOptions.size();i ++){
            if(enableOptions.get(i).getValue().equals(realValue)){
                selectIndex = i;
            }
        }
    }

    /**
     * The picker is built once and reused, so the bounds and the edit target captured on first use
     * stay fixed; it opens on the current time when the field is empty, else on the shown date.
     */
    private void showDatePick(View view){

        if ( isPreview || isReadonly() ) { //临时锁定键盘
            return;
        }
        XSLPatientEditLayout edit = (XSLPatientEditLayout) view;
        if(datePicker == null ) {
            // A chosen time is written back as a date string and counted as a picker edit.
            datePicker = new CustomDatePicker(context,time -> {
                edit.setText(DateFormatUtils.long2Str(time,false));
                isSelectEdited = true;
                editListener.editListener();
            }, item.getMinInclusive(), item.getMaxInclusive());
            datePicker.setCanShowPreciseTime(false);
            datePicker.setCanShowAnim(false);
            if(themeColor != null) {
                datePicker.setThemeColor(themeColor);
            }
        }
        datePicker.show(TextUtils.isEmpty(edit.getText()) ? System.currentTimeMillis() : DateFormatUtils.str2Long(edit.getText(),false));
    }

    /**
     * First use builds the dialog and loads level one; each level click stores the parent id and
     * loads the next level, and the final selection rebuilds areaBeans top-down before setting the
     * text and areaId. Later opens pass areaBeans to show() when it has entries.
     */
    private void showAreaPick(View view) {
        if (areaPickerDialog == null) {
            areaPickerDialog = new AreaPickerDialog(context, new AreaPickerDialog.AreaPickerListener() {
                @Override
                public void levelOneClick() {
                    // Level one always reloads with parent "0", the value the model starts with.
                    parentId = "0";
                    getAreaByParentId(1);
                }

                @Override
                public void levelTwoClick(String parentId) {
                    PatientCustomInputModel.this.parentId = parentId;
                    getAreaByParentId(2);
                }

                @Override
                public void levelThreeClick(String parentId) {
                    PatientCustomInputModel.this.parentId = parentId;
                    getAreaByParentId(3);

                }

                @Override
                public void onSelected(AreaBean levelOne, AreaBean levelTwo, AreaBean levelThree) {
                    isSelectEdited = true;
                    editListener.editListener();
                    areaBeans.clear();
                    if (levelOne != null) {
                        areaBeans.add(levelOne);
                    }
                    if (levelTwo != null) {
                        areaBeans.add(levelTwo);
                    }
                    if (levelThree != null) {
                        areaBeans.add(levelThree);
                    }
                    setAreaText();
                }
            });
            getAreaByParentId(1);
        }
        if (areaBeans.size() > 0) {
            areaPickerDialog.show(areaBeans);
        } else {
            areaPickerDialog.show();
        }
    }

    /**
     * Joins names with " / " in path order and leaves areaId at the last bean's id. Example: [A,
     * B, C] gives "A / B / C" and C's id; an empty list sets empty text and keeps the old areaId.
     */
    private void setAreaText() {
        String areaStr = "";
        for (AreaBean areaBean : areaBeans) {
            areaId = areaBean.getId();
            if (TextUtils.isEmpty(areaStr)) {
                areaStr = areaBean.getName();
            } else {
                areaStr = areaStr + " / " + areaBean.getName();
            }
        }
        inputLayout.setText(areaStr);
    }

    /**
     * A third level that comes back null or empty turns the third-level view off instead of
     * setting data; any other result goes to the dialog, and a non-empty third level turns that
     * view back on.
     */
    public void showAreaData(List<AreaBean> area, int level) {
        if (level == 3 && (area == null || area.size() == 0)) {
            areaPickerDialog.canShowLevelThreeView(!(level == 3 && (area == null || area.size() == 0)));

        } else {
            if (level == 3) {
                areaPickerDialog.canShowLevelThreeView(true);
            }
            areaPickerDialog.setData(area, level);
        }
    }

    /**
     * The adapter reads enableOptions live, so the dialog built once still lists the current
     * cached options; it opens on selectIndex, or on the first row when there is none.
     */
    private void showDataPick(View view) {
        XSLPatientEditLayout edit = (XSLPatientEditLayout) view;
        if(dataPicker == null){
            CustomPickerDialog.Adapter adapter = new CustomPickerDialog.Adapter() {
                @Override
                public int getCount() {
                    return enableOptions == null ? 0 : enableOptions.size();
                }

                @Override
                public String getString(int i) {
                    return enableOptions.get(i).getText();
                }
            };
            // Only the first wheel index is used; it becomes selectIndex and its text is shown in
            // the edit target captured on first use.
            dataPicker = new CustomPickerDialog(context,(integer, Integer, Integer1) -> {
                selectIndex = integer;
                isSelectEdited = true;
                editListener.editListener();
                edit.setText(adapter.getString(integer));
            },1);
            dataPicker.setMAdapter(adapter);
            if(themeColor != null) {
                dataPicker.setThemeColor(themeColor);
            }
        }
        dataPicker.show(selectIndex < 0 ? 0 : selectIndex,0,0);
    }

    /**
     * Select and area fields open a picker on tap through selectShowDataPicker with the main
     * options, which chooses the dialog by format.
     */
    private void setSelectMode(){
        XSLPatientEditLayout edit = inputLayout.getInputEdit();
        edit.setEditModel("select");
        edit.getEditText().setFocusable(true);

        edit.setOnClickListener(v -> {
            if( isPreview || isReadonly() ){//临时锁定键盘
            }else {
                selectShowDataPicker(edit,item.getOptions());
            }
        });
    }

    /**
     * Replaces enableOptions with the enabled entries of a non-empty list; a null or empty list
     * leaves the cache as it was. The shared list itself is returned, so callers see later
     * changes.
     */
    public List<PatientInputMeta.Option > getOptions( List<PatientInputMeta.Option > options){
        if(options != null && options.size() > 0){
            enableOptions.clear();
            for(int i = 0;i < options.size();i ++){
                if(options.get(i).isEnabled()){
                    enableOptions.add(options.get(i));
                }
            }
        }
        return enableOptions;
    }



    /**
     * Called on every user change: typing in either editor or a choice from any picker.
     */
    public interface EditListener{
        void editListener();
    }



    /**
     * True puts the field into non-editable preview; the read-only flags from the constructor are
     * re-sent on each call.
     */
    public void setEditAble(boolean isPreview){
        this.isPreview = isPreview;
        inputLayout.setPreview(isPreview,readonly,isBeforeReadOnly,isAfterReadOnly);
    }

    public boolean isReadonly(){
        return readonly;
    }

    public boolean isSelectEdited(){
        return isSelectEdited;
    }
    public boolean isEdited(){
        return isEdit;
    }

    public boolean isTrue(String text){
        return isTrue(text,false);
    }

    /**
     * Validates text and records any failure message in errorText. Empty text passes only when not
     * required, with the add-on rules when isBeforeOrAfter is set; non-empty dates must parse and
     * fall within the bounds; non-empty main input or textArea text is checked as integer or
     * string by type; everything else passes.
     */
    public boolean isTrue(String text, boolean isBeforeOrAfter){

        if(TextUtils.isEmpty(text))text = "";
        if(text.length() == 0) {
            errorText = "请输入" + item.getTitle();
            if( isBeforeOrAfter && !item.isRequired()){//isBeforeOrAfter 是enableAddOn模式并且不能为空 但主title可以为空
                if(item.isEnableAddOnBefore() && item.getAddOnBefore() != null){
                    errorText = "请输入" + item.getAddOnBefore().getTitle();
                    return !item.getAddOnBefore().isRequired();
                }else if(item.isEnableAddOnAfter() && item.getAddOnAfter() != null){
                    errorText = "请输入" + item.getAddOnAfter().getTitle();
                    return !item.getAddOnAfter().isRequired();
                }
            }
            return !item.isRequired();
        }else if("date".equals(item.getFormat())){
            return isDateTrue(text);
        }else if(("input".equals(item.getFormat()) || "textArea".equals(item.getFormat())) && !isBeforeOrAfter){
            if("integer".equals(item.getType())){
                return isIntergeTrue(text);
            }else if("string".equals(item.getType())){
                return isStringTrue(text);
            }else {
                return true;
            }
        }
        return true;
    }

    /**
     * Parses with the same str2Long used for submission; a parse error gives a general message, an
     * out-of-range date a message naming both bounds formatted as dates.
     */
    private boolean isDateTrue(String text){
        try {
            long number = DateFormatUtils.str2Long(text, false);
            if ( number > item.getMaxInclusive() || number < item.getMinInclusive()){
                errorText = "请选择 " + DateFormatUtils.long2Str(item.getMinInclusive(), false) + "至 " + DateFormatUtils.long2Str(item.getMaxInclusive(), false) + " 区间的日期";
                return false;
            }
        }catch (Exception e){
            errorText = "输入有误，请检查";
            return false;
        }
        return true;
    }

    /**
     * Accepts any text Long.parseLong reads, including a leading minus sign. Example: min 1, max
     * 10 and "12" fail with the 1-10 range message, min equal to max gives a single-value message,
     * and "abc" fails with the integer-format message.
     */
    private boolean isIntergeTrue(String text){
        try {
            long number = Long.parseLong(text);
            if ( number > item.getMaxInclusive() || number < item.getMinInclusive()){
                if (item.getMinInclusive() == item.getMaxInclusive()) {
                    errorText = "请输入" + item.getMinInclusive();
                }else {
                    errorText = "请输入 " + item.getMinInclusive() + "-" + item.getMaxInclusive() + " 区间的数值";
                }
                return false;
            }
        }catch (Exception e){
            errorText = "请输入正整数或负整数";
            return false;
        }
        return true;
    }

    /**
     * Uses the widgets' length defaults: 500 for a text area with negative maxLength, where zero
     * stays zero, and 200 for other fields with maxLength of zero or less. Length is checked
     * before the pattern, which must match the whole text as String.matches requires. Example:
     * minLength 2 and maxLength 0 on input give limit 200, so "a" fails with a 2-200 message.
     */
    private boolean isStringTrue(String text){
        int maxLength = item.getMaxLength();
        if ("textArea".equals(item.getFormat())) {
            if (maxLength < 0) maxLength = 500;
        } else if (maxLength <= 0) {
            maxLength = 200;
        }
        if (text.length() > maxLength || text.length() < item.getMinLength()){//判断范围
            if (item.getMinLength() == maxLength) {
                errorText = "请输入 " + item.getMinLength() + " 个字符";
            }else {
                errorText = "请输入 " + item.getMinLength() + "-" + maxLength + " 个字符";
            }
            return false;
        }
        if(!TextUtils.isEmpty(item.getPattern()) && !TextUtils.isEmpty(text)){
            if (!text.matches(item.getPattern())){//判断  正则表达式
                errorText = "输入有误，请检查";
            }
            return text.matches(item.getPattern());
        }
        return true;
    }

    /**
     * Optional fields use a faint black; required ones use the last theme colour at alpha 55, or a
     * fixed main colour when no theme is given.
     */
    public int getHintColor(){
        if (!item.isRequired()) return context.getResources().getColor(R.color.xsl_black_alpha_30);
        if(themeColor == null || themeColor.length <= 0) return context.getResources().getColor(R.color.xsl_main_alpha_55);
        return ColorUtils.getAlphaColor(themeColor[themeColor.length - 1],55);
    }

    /**
     * Uses the current parentId, so it must be set before the call; with no network a toast is
     * shown and nothing loads. Results go to showAreaData for the given level, and errors are only
     * logged.
     */
    public void getAreaByParentId(int level) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            XToast.makeText(context, context.getString(com.welveza.patient.R.string.patient_check_network_failed)).show();
            return;
        }

        compositeSubscription.add(DictTools.getAreaByParentId(context, parentId)
                .subscribe(areaBeen -> {
                    showAreaData(areaBeen, level);
                }, e -> LogUtil.d("getAreaByParentId", e.getMessage())));
    }
    /**
     * Looks up areaId and, from the first detail returned, rebuilds areaBeans from its parent
     * chain and refreshes the text; an empty result leaves the display alone.
     */
    public void getAreaDetail() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            XToast.makeText(context, context.getString(com.welveza.patient.R.string.patient_check_network_failed)).show();
            return;
        }
        compositeSubscription.add(DictTools.getAreaDetail(context, areaId)
                .subscribe(areaDetails -> {
                    if(areaDetails != null && areaDetails.size() > 0){
                        AreaDetail detail = areaDetails.get(0);
                        if (detail != null) {
                            areaBeans.clear();
                            getAreaBean(detail);
                            setAreaText();
                            LogUtil.i("areaBeans" + (areaBeans != null ? areaBeans.size() : 0));
                        }
                    }
                }, e -> LogUtil.d("getAreaDetail", e.getMessage())));

    }

    /**
     * Walks from the given area up through its parents, inserting each at the front. Example: C
     * with parent B, whose parent is A, yields [A, B, C].
     */
    private void getAreaBean(AreaDetail detail) {
        if (detail == null) {
            return;
        }
        AreaBean bean = new AreaBean();
        if (detail.getParent() != null) {
            bean.setParentId(detail.getParent().getId());
        }
        bean.setName(detail.getName());
        bean.setOrderValue(detail.getOrderValue());
        bean.setId(detail.getId());
        areaBeans.add(0, bean);

        getAreaBean(detail.getParent());
    }
    /**
     * Ends all area requests; once unsubscribed, a CompositeSubscription unsubscribes anything
     * added later at once, so area lookups no longer deliver results for this model.
     */
    public void stop(){
        if (!compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }
}
