/*
 * Edits one patient's text record. The launching intent supplies the starting text, a length
 * limit, the record id and the patient id. Saving hands the edited text back as the activity
 * result, and the delete button removes the record on the server. A text-change subscription
 * tracks whether the text was modified and trims input past the limit. The back key and the title
 * bar's left button both go through beforeFinish, which asks whether to save when the text was
 * modified.
 */
package com.seltetro.patient.recordlist.recordtext

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.drarorel.dossier.R
import com.drarorel.dossier.common.BaseActivity
import com.drarorel.dossier.medicalrecord.common.DisplayUtils
import com.drarorel.dossier.medicalrecord.common.ToastWrapper
import com.drarorel.dossier.model.CommonDialogCallback
import com.drarorel.dossier.util.DialogUtil
import com.drarorel.dossier.util.StringUtils
import com.jakewharton.rxbinding.widget.RxTextView
import com.seltetro.patient.recordlist.RecordDataSource
import com.seltetro.patient.recordlist.RecordEventBus
import com.seltetro.patient.recordlist.upload.ContentUploader
import com.seltetro.tools.KeyboardChangeListener
import com.seltetro.views.TitleBar
import com.welveza.utils.RxUtils
import kotlinx.android.synthetic.main.record_text_layout.*
import rx.functions.Action1

class TextRecordActivity : BaseActivity(), View.OnClickListener {
    /**
     * Updated only while the content is non-blank, so clearing the field keeps its last value.
     * beforeFinish reads it to decide whether to prompt before closing.
     */
    private var modified = false
    private var maxLength = 0
    /**
     * Starting text from the intent. The change handler compares the content against it to set
     * modified.
     */
    private var oldText: String? = null
    var patientId = 0
    var recordId: String? = null

    private var keyboardChangeListener: KeyboardChangeListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.record_text_layout)
        initView()
        initListener()
        // Falls back to 500 characters when the caller gives no limit.
        maxLength = intent.getIntExtra(MAX_LENGTH, 500)
        oldText = intent.getStringExtra(TEXT_CONTENT)
        recordId = intent.getStringExtra(TEXT_ID)
        patientId = intent.getIntExtra(PATIENT_ID, 0)

        // The filter allows one character more than the limit so that overflow still reaches the
        // change handler, which trims it back and warns. With a limit of 500, a 501st character is
        // accepted here and then cut to 500.
        edit_text.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength + 1)))

        record_text_title_bar.enableRightButton()
        // The keyboard listener, which hides the delete button while the keyboard is up, exists
        // only when starting text was given; onDestroy releases it.
        if (StringUtils.isNotBlank(oldText)) {
            showTextContent()
            keyboardChangeListener = KeyboardChangeListener(this).apply {
                this.setKeyBoardListener(object : KeyboardChangeListener.KeyBoardListener {
                    override fun onKeyboardChange(isShow: Boolean, keyboardHeight: Int) {
                        // hide the delete button while the keyboard is shown
                        text_delete.visibility = if (isShow) View.GONE else View.VISIBLE
                    }
                })
            }
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // The title bar and edit text are the views handed to the helper as exceptions when a
        // touch lands elsewhere.
        val imagesExceptEdit = arrayListOf<View>(record_text_title_bar, edit_text)
        DisplayUtils.hideInputWhenTouchOtherView(this, event, imagesExceptEdit)
        return super.dispatchTouchEvent(event)
    }

    private fun showTextContent() {
        edit_text.setText(oldText)
        // Puts the cursor after the last character. It is called only after the isNotBlank check,
        // so oldText is non-null here.
        edit_text.setSelection(oldText!!.length)
    }

    internal fun initView() {
        record_text_title_bar.setLeftIcon(com.obleren.R.drawable.common_cancel)
        record_text_title_bar.setRightText(getString(R.string.common_save))
        record_text_title_bar.setTitle(getString(R.string.record_text_title))
        record_text_title_bar.setButtonClickListener(object : TitleBar.ButtonClickListener {
            override fun onLeftClick() {
                beforeFinish()
            }

            override fun onRightClick() {
                saveText()
            }
        })

        text_delete.setOnClickListener(this)

    }

    fun saveText() {
        // The trimmed copy is used only for the emptiness check. The result extra carries the
        // untrimmed text, so surrounding whitespace is returned.
        val content = edit_text.text.toString().trim()
        if (content.isEmpty()) {
            DialogUtil.showCommonMsgTips(this@TextRecordActivity, getString(R.string.text_empty_name_tips))
        } else {
            val intent = Intent()
            intent.putExtra(TEXT_CONTENT, edit_text.text.toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

    }

    private fun beforeFinish() {
        // The dialog's OK button calls saveText, which may show the empty-text tip instead of
        // finishing. Its cancel button closes without returning a result.
        if (modified) {
            DialogUtil.showCommonDialog(this@TextRecordActivity, "", getString(R.string.ensure_save_content),
                    getString(R.string.common_not_save), getString(R.string.common_save),
                    object : CommonDialogCallback {
                        override fun onOKButtonClick() {
                            saveText()
                        }

                        override fun onCancelButtonClick() {
                            finish()
                        }
                    })
        } else {
            finish()
        }

    }

    internal fun initListener() {
        RxTextView.textChanges(edit_text)
                .skip(1)
                .subscribe(Action1<CharSequence> {
                    val content = edit_text.text.toString()
                    if (StringUtils.isNotBlank(content)) {
                        modified = content != oldText
                    }
                    if (content.length > maxLength) {
                        // Keeps the first maxLength characters. Setting the text fires the handler
                        // again at exactly maxLength, so no further trim happens.
                        edit_text.text = it.subSequence(0, maxLength) as Editable
                        edit_text.setSelection(maxLength)
                        ToastWrapper.warn(getString(R.string.common_str_over_length, maxLength))
                    }
                    // The save button is re-enabled after every change.
                    record_text_title_bar.enableRightButton()
                })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed so that it follows the same unsaved-changes prompt as the
        // cancel icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            beforeFinish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        keyboardChangeListener?.destroy()
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // After confirmation the record is deleted. Success notifies the record event bus, shows a
        // toast, tracks the deletion and closes the screen. Failure only warns and keeps the
        // screen open.
        DialogUtil.showDeleteDialog(this, getString(R.string.confirm_delete_content), getString(R.string.confirm_delete_content_tips), object : CommonDialogCallback {
            override fun onOKButtonClick() {
                RecordDataSource().deleteRecord(patientId.toString(), recordId)
                        .compose(RxUtils.applySchedulers())
                        .subscribe(
                                { it: JSONObject ->
                                    RecordEventBus.notifyRecordDeleted(recordId)
                                    ToastWrapper.success(R.string.common_delete_successful)
                                    ContentUploader.trackNoteSave("文本", "删除", patientId.toString(), "成功", "")
                                    finish()
                                },
                                {
                                    er: Throwable ->
                                    ToastWrapper.warn(R.string.common_delete_failed)
                                }
                        )
            }

            override fun onCancelButtonClick() {

            }
        })
    }

    companion object {
        /**
         * The same TEXT_CONTENT key names both the incoming starting text and the returned result
         * extra.
         */
        private const val MAX_LENGTH = "max_length"
        private const val TEXT_CONTENT = "text_content"
        private const val TEXT_ID = "text_id"
        private const val PATIENT_ID = "patient_id"
    }
}
