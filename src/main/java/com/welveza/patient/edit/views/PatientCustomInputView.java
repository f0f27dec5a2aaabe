/*
 * A LinearLayout that inflates p_custom_input_layout and shows either a single-line row or a
 * multi-line text area, chosen by isTextArea at construction. The row has a main edit field and
 * may show a select field before or after it. Title, placeholder, text and error-tip calls are
 * sent to whichever part is active. setPreview stores the preview and read-only flags, and
 * resetView applies them to the child views.
 */
package com.welveza.patient.edit.views;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveza.patient.R;
import com.obleren.xDesign.editInputLayout.EditTextScrollClash;
import com.obleren.xDesign.editInputLayout.XSLPatientEditLayout;
import com.obleren.xDesign.editInputLayout.XSLPatientTextArea;

public class PatientCustomInputView extends LinearLayout {
    private LinearLayout editInputLayout;
    private TextView mInputTitleTip;
    private TextView mInputTitle;
    private XSLPatientEditLayout mInputBeforeSelect;
    private XSLPatientEditLayout mInputEdit;
    private XSLPatientEditLayout mInputAfterSelect;
    private LinearLayout mInputErrorTipsLayout;
    private TextView mInputErrorTips;
    private XSLPatientTextArea mTextArea;
    /*对于输入框的操作*/
    private boolean enableAddOnBefore = false;
    private boolean enableAddOnAfter = false;
    /*判断只读*/
    private boolean isPreview = false;
    /**
     * Locks only the active main field, either the edit field or the text area.
     */
    private boolean isReadOnly = false;
    private boolean isBeforeReadOnly = false;
    private boolean isAfterReadOnly = false;
    /**
     * Only the two-argument boolean constructor sets this, and it cannot change after init.
     */
    private boolean isTextArea = false;

    public PatientCustomInputView(Context context) {
        super(context);
        init();
    }

    public PatientCustomInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PatientCustomInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PatientCustomInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public PatientCustomInputView(Context context, boolean isTextArea) {
        super(context);
        // Assigned before init(), which reads it to choose which part to show.
        this.isTextArea = isTextArea;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.p_custom_input_layout, this);
        editInputLayout = view.findViewById(R.id.p_edit_input_view);
        mInputTitleTip = view.findViewById(R.id.p_edit_input_title_tip);
        mInputTitle = view.findViewById(R.id.p_edit_input_title);
        mInputBeforeSelect = view.findViewById(R.id.p_edit_before_select);
        mInputEdit = view.findViewById(R.id.p_edit_input);
        mInputAfterSelect = view.findViewById(R.id.p_edit_after_select);
        mInputErrorTipsLayout = view.findViewById(R.id.p_edit_input_tips_view);
        mInputErrorTips = view.findViewById(R.id.p_edit_input_tips);
        mTextArea = view.findViewById(R.id.p_edit_textarea);
        // Both parts are always inflated and found; the flag only hides one of them.
        mTextArea.setVisibility(isTextArea ? VISIBLE : GONE);
        // The touch listener is attached even when the text area is hidden.
        mTextArea.getEditText().setOnTouchListener(new EditTextScrollClash(mTextArea.getEditText()));
        editInputLayout.setVisibility(isTextArea ? GONE : VISIBLE);
        // The text area skips resetView here; setPreview still runs it later for both layouts.
        if (!isTextArea) {
            resetView();
        }
    }

    /**
     * The shared isPreview is applied first, and then each read-only flag can only force preview
     * on, so a part ends up in preview if either flag holds.
     */
    private void resetView() {
        mInputEdit.getEditText().setMovementMethod(ScrollingMovementMethod.getInstance());
        mInputBeforeSelect.setEditModel("select");
        mInputAfterSelect.setEditModel("select");
        mInputEdit.isPreview(isPreview);
        mInputBeforeSelect.isPreview(isPreview);
        mInputAfterSelect.isPreview(isPreview);
        mTextArea.isPreview(isPreview);
        if (isBeforeReadOnly) {
            mInputBeforeSelect.isPreview(true);
        }
        if (isAfterReadOnly) {
            mInputAfterSelect.isPreview(true);
        }
        if (isReadOnly && isTextArea) {
            mTextArea.isPreview(true);
        }
        if (isReadOnly && !isTextArea) {
            mInputEdit.isPreview(true);
        }
    }

    public void setTitle(final String title, final boolean required) {
        mInputTitleTip.setVisibility(required ? VISIBLE : GONE);
        // Required titles get a full-width "（必填）" suffix and show the title tip view.
        mInputTitle.setText(title + (required ? "（必填）" : ""));
    }

    public void setText(final String text) {
        if (isTextArea) {
            mTextArea.setText(text);
        } else {
            mInputEdit.setText(text);
        }
    }

    public String getText() {
        if (isTextArea) {
            // Non-empty text is trimmed; empty text, null or "", is returned unchanged.
            return TextUtils.isEmpty(mTextArea.getText()) ? mTextArea.getText() : mTextArea.getText().trim();
        } else {
            return TextUtils.isEmpty(mInputEdit.getText()) ? mInputEdit.getText() : mInputEdit.getText().trim();
        }
    }

    public void setPlaceholder(final String placeholder) {
        if (isTextArea) {
            mTextArea.setHint(placeholder);
        } else {
            mInputEdit.setHint(placeholder);
        }
    }

    //显示错误提示
    public void showErrorTips(final String tips) {
        mInputErrorTips.setText(tips);
        mInputErrorTipsLayout.setVisibility(VISIBLE);
    }

    //设置预览及只读状态
    public void setPreview(boolean isPreview, boolean isReadOnly, boolean isBeforeReadOnly, boolean isAfterReadOnly) {
        this.isReadOnly = isReadOnly;
        this.isPreview = isPreview;
        this.isBeforeReadOnly = isBeforeReadOnly;
        this.isAfterReadOnly = isAfterReadOnly;
        resetView();
    }

    public void hidErrorTips() {
        // INVISIBLE keeps the tip row's space, so the layout does not shift when the tip comes
        // back.
        mInputErrorTipsLayout.setVisibility(INVISIBLE);
    }

    public XSLPatientEditLayout getInputEdit() {
        return mInputEdit;
    }

    public XSLPatientTextArea getTextArea() {
        return mTextArea;
    }

    public XSLPatientEditLayout getBeforeSelect() {
        return mInputBeforeSelect;
    }

    public void setBeforePlaceholder(final String placeholder) {
        mInputBeforeSelect.setHint(placeholder);
    }

    public XSLPatientEditLayout getAfterSelect() {
        return mInputAfterSelect;
    }

    public void setAfterPlaceholder(final String placeholder) {
        mInputAfterSelect.setHint(placeholder);
    }

    //输入框Add on before
    public void enableAddOnBeforeOrAfter(final boolean enableBefore, final boolean enableAfter) {
        // When both flags are true, only the before field is shown; at most one add-on is ever
        // visible.
        if (enableBefore) {
            mInputBeforeSelect.setVisibility(VISIBLE);
            mInputAfterSelect.setVisibility(GONE);
        } else if (enableAfter) {
            mInputBeforeSelect.setVisibility(GONE);
            mInputAfterSelect.setVisibility(VISIBLE);
        } else {
            mInputBeforeSelect.setVisibility(GONE);
            mInputAfterSelect.setVisibility(GONE);
        }
    }
}
