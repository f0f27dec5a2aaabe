/*
 * Lets the user create a new medical-record tag, or rename or delete an existing one, with the
 * mode chosen by whether the "taguid" intent extra is non-blank. onCreate builds the views, then
 * initData loads the tag and its record count from the DAOs for editing, or hides edit-only UI for
 * creating. Saving checks the name for blankness, duplicates and rules, then updates or inserts
 * the group and finishes. An isEdit flag, set by a text watcher, decides whether leaving asks to
 * save, and the top-bar menu opens a confirmed soft delete.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.utils.PinYinUtil;
import com.welveza.medchart.index.MedicalRecordsEventBus;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;
import com.obleren.base.utils.ScreenUtil;

import java.util.HashMap;

/**
 * 编辑标签和创建标签
 */
public class EditTagActivity extends BaseActivity {

  /**
   * This activity itself, used as the context for dialogs, inflation and dp conversion.
   */
  private Context context;
  private EditText editText;
  private TextView countView;
  private String tagUid; // 要编辑的tagUid, 无（及空）为新建
  private MedicalRecord_Group currentTag;
  private PopupWindow popupWindow;
  /**
   * Number of records linked to the tag, set only in edit mode and reused in the delete
   * confirmation message.
   */
  private int count;
  private TopBarView topBarView;
  /**
   * True only when tagUid is non-blank, and then backSave updates currentTag instead of inserting
   * a new group.
   */
  private boolean isEditExisting;
  /**
   * Set by any text change after the watcher is attached, and read by showCancelDialog to decide
   * between leaving at once and asking to save.
   */
  private boolean isEdit;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    initUi();
    initData();
  }

  private void initUi() {
    setContentView(R.layout.edit_tag_layout);
    initTitleBar();
    ViewGroup rootView = (ViewGroup) findViewById(R.id.edit_root);
    editText = (EditText) findViewById(R.id.edit_tag);
    countView = (TextView) findViewById(R.id.edit_count);
    RelativeLayout saveLayout = (RelativeLayout) findViewById(R.id.edit_tag_save);
    // Any touch on the root closes the menu popup, and returning false lets the touch still reach
    // the views below.
    rootView.setOnTouchListener((v, event) -> {
      closePopupWindow();
      return false;
    });
    saveLayout.setOnClickListener(v -> {
      backSave();
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
  }

  private void initTitleBar() {
    topBarView = (TopBarView) findViewById(R.id.edit_tag_top_bar);
    topBarView.setRightImageBackground(R.drawable.title_bar_record_detail_more_btn);
    topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
      @Override
      public void leftClick() {
        showCancelDialog();
      }

      @Override
      public void rightClick() {
        // A second tap on the right image closes the open menu instead of opening another one.
        if (popupWindow != null && popupWindow.isShowing()) {
          closePopupWindow();
          return;
        }
        showMoreMenu(topBarView.getRightImageView());
      }
    });
  }

  private void showCancelDialog() {
    // Nothing was typed since loading, so the screen closes without a prompt.
    if (!isEdit) {
      finish();
      return;
    }
    DialogUtil.showCommonDialog(context, "",
        getString(R.string.common_save_edit),
        getString(R.string.common_not_save),
        getString(R.string.common_save), new CommonDialogCallback() {
          @Override
          public void onOKButtonClick() {
            backSave();
            // Clears the flag, so a later back press leaves without asking again.
            isEdit = false;
          }

          @Override
          public void onCancelButtonClick() {
            finish();
          }
        });
  }

  private void initData() {
    // A missing or blank extra means a new tag is being created.
    tagUid = getIntent().getStringExtra("taguid");
    if (StringUtils.isNotBlank(tagUid)) {
      isEditExisting = true;
    }

    if (isEditExisting) {
      showAsEdit();
    } else {
      showAsCreateNew();
    }

    // The watcher is added after showAsEdit has filled in the old name, so loading it does not
    // count as an edit.
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(final CharSequence s, final int start, final int before,
          final int count) {

      }

      @Override
      public void beforeTextChanged(final CharSequence s, final int start, final int count,
          final int after) {

      }

      @Override
      public void afterTextChanged(final Editable s) {
        isEdit = true;
      }
    });
  }

  /**
   * 处理编辑标签的数据显示
   */
  private void showAsEdit() {
    // uid对应的group
    currentTag = MedicalRecord_ManageGroupDao.getInstance()
        .findMedicalRecordGroup(tagUid);
    // The lookup failed, and the screen closes at once because the save and delete paths
    // dereference currentTag.
    if (currentTag == null) {
      ToastWrapper.faile(getString(R.string.common_db_error_for_display));
      finish();
      return;
    }
    count = GroupRelationShipDao.getInstance().getMedicalRecordCount(
        tagUid);
    countView.setText(String.format(getString(R.string.medicalrecord_relation_with_tag),
        count));
    editText.setText(currentTag.getGroupname());
    // Puts the cursor after the last character of the loaded name.
    editText.setSelection(currentTag.getGroupname().length());
    topBarView.setTitle(getString(R.string.edit_tag));
  }

  /**
   * 作为创建新标签隐藏多余的UI元素
   */
  private void showAsCreateNew() {
    // Create mode hides the record count and the top bar's right image, which opens the delete
    // menu.
    countView.setVisibility(View.GONE);
    topBarView.setRightImageViewVisible(false);
    topBarView.setTitle(getString(R.string.create_newtag));
  }

  private void backSave() {
    // Validation uses the raw text, but saving uses the trimmed text, and any space is rejected by
    // tagNameIsNotAllowed anyway.
    String tagName = editText.getText().toString();
    if (StringUtils.isBlank(tagName)) {
      // For a blank name, OK drops the edit and closes the screen, while cancel leaves the user on
      // it.
      DialogUtil.showCommonDialog(context, "",
          getString(R.string.tag_name_empty_tips),
          getString(R.string.common_cancel),
          getString(R.string.common_ok), new CommonDialogCallback() {

            @Override
            public void onOKButtonClick() {
              finish();
            }

            @Override
            public void onCancelButtonClick() {

            }
          });
      return;
    }
    // The duplicate check runs before the format rules, so a taken name only shows the "exists"
    // warning.
    if (tagNameAlreadyExists(tagName)) {
      ToastWrapper.warn(getString(R.string.tag_exist));
      return;
    }
    if (tagNameIsNotAllowed(tagName)) {
      return;
    }
    // Editing renames the loaded group in place and writes it back under the same uid.
    if (isEditExisting) {
      currentTag.setGroupname(tagName.trim());
      MedChartDataAnalyzerHelper.trackTagSave("编辑", "标签管理页", tagName.trim());
      MedicalRecord_ManageGroupDao.getInstance().updateMedicalRecord_Group(
          currentTag, tagUid, "0");
      finish();
    } else {
      createNewTag(tagName.trim());
      MedChartDataAnalyzerHelper.trackTagSave("新建", "标签管理页", tagName.trim());
      finish();
    }
    // finish only schedules the close, so this toast still shows on either branch.
    ToastWrapper.success(R.string.common_save_success);
  }

  /**
   * 检查标签名是否符合规定
   *
   * @param tagName 标签名
   */
  private boolean tagNameIsNotAllowed(String tagName) {
    // Length counts Java chars, so an 11-character name is rejected and a 10-character one passes
    // this check.
    if (tagName.length() > 10) {
      ToastWrapper.warn(getString(R.string.tag_name_too_long));
      return true;
    }
    // A name equal to this string resource is reserved and rejected.
    if (getString(R.string.common_no_regulation_medical_records).equals(tagName)) {
      ToastWrapper.warn(R.string.tag_name_illegel);
      return true;
    }
    char[] nameChars = tagName.toCharArray();
    // Rejects the name if any character appears in this separator set of commas, semicolons,
    // spaces and their full-width forms, for example "a,b" or "a b".
    for (int i = 0; i < nameChars.length; i++) {
      if (",; ，、； ".indexOf(nameChars[i])
          >= 0) {
        ToastWrapper.warn(R.string.tag_name_illegel);
        return true;
      }
    }
    return false;
  }

  /**
   * 标签是否已经存在
   *
   * @param tagName 标签名
   * @return 已经存在
   */
  private boolean tagNameAlreadyExists(String tagName) {
    // A match on the tag's own uid is not a duplicate, so saving an existing tag unchanged passes,
    // while in create mode any found uid counts.
    String foundUid = MedicalRecord_ManageGroupDao.getInstance().findGroupUid(tagName);
    return StringUtils.isNotBlank(foundUid) && !foundUid.equals(tagUid);
  }

  /**
   * Builds a fresh group with status "1", upload status "0", not default, a generated uid, the
   * current user, the same current time for create and update, and pinyin fields from the name,
   * then inserts it.
   */
  private MedicalRecord_Group createNewTag(String tagName) {
    MedicalRecord_Group tag = new MedicalRecord_Group();
    tag.setGroupname(tagName);
    tag.setStatus("1");
    tag.setCreatetime(TimeUtil.getCurrentFullTime());
    tag.setUpdatetime(TimeUtil.getCurrentFullTime());
    tag.setUserid(UserSystemUtil.getCurrentUserId());
    tag.setJianPin(PinYinUtil.getLimitedJianPin(tagName));
    tag.setQuanPin(PinYinUtil.getLimitedQuanPin(tagName));
    tag.setUploadstatus("0");
    tag.setDefault(0);
    tag.setUid(SystemUtils.generateUUID());
    MedicalRecord_ManageGroupDao.getInstance().insertMedicalRecord_Group(tag);
    return tag;
  }

  private void showMoreMenu(View view) {
    // The popup is rebuilt on each open as a 150×50 dp window, placed 12 dp from the right and 56
    // dp from the top.
    View deleteView = LayoutInflater.from(context)
        .inflate(R.layout.edittag_delete_layout, null);
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    int popuoWindowWidth = ScreenUtil.dip2px(context, 150f);
    int popuoWindowHeight = ScreenUtil.dip2px(context, 50f);
    popupWindow = new PopupWindow(deleteView, popuoWindowWidth,
        popuoWindowHeight);
    popupWindow.showAtLocation(
        view, Gravity.TOP | Gravity.RIGHT, ScreenUtil.dip2px(context, 12f),
        ScreenUtil.dip2px(context, 56f));
    // Tapping the popup closes it and asks for confirmation, showing how many records use the tag
    // and its name.
    deleteView.setOnClickListener(v -> {
      closePopupWindow();
      DialogUtil.showCommonDialog(context,
          getResources().getString(R.string.delete_tag_title),
          getString(R.string.ensure_delete_tag, count,
              currentTag.getGroupname()),
          getString(R.string.common_cancel),
          getString(R.string.common_ok), new CommonDialogCallback() {

            @Override
            public void onOKButtonClick() {
              deleteTag();
            }

            @Override
            public void onCancelButtonClick() {

            }
          });
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
  }

  /**
   * Records the analytics event first, then notifies if the tag is the default, marks the group
   * with status "0" and upload status "0" instead of removing its row, and deletes its record
   * relationships.
   */
  final void deleteTag() {
    trackDeleteTag(currentTag);

    if (currentTag.isDefault()) {
      MedicalRecordsEventBus.notifyDeleteDefaultTag();
    }

    currentTag.setStatus("0");
    currentTag.setUploadstatus("0");
    MedicalRecord_ManageGroupDao.getInstance().updateMedicalRecord_Group(
        currentTag, tagUid, "0");
    GroupRelationShipDao.getInstance().deleteRelationshipByGroupUid(tagUid);
    finish();
  }

  private void trackDeleteTag(MedicalRecord_Group group) {
    HashMap<String, Object> argsMap = new HashMap<>();
    argsMap.put("item_type", "标签");
    argsMap.put("item_nid", group.getUid());
    argsMap.put("item_title", group.getGroupname());
    argsMap.put("source", "标签管理页");
    MedChartDataAnalyzer.trackEvent("delete", argsMap);
  }

  /**
   * Resetting the field to null lets the rightClick check treat the menu as closed.
   */
  private void closePopupWindow() {
    if (popupWindow != null) {
      popupWindow.dismiss();
    }
    popupWindow = null;
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    // The back key runs the same save-or-leave flow as the top bar's left button.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      showCancelDialog();
    }
    return false;
  }

  @Override
  protected void onResume() {
    // These lifecycle overrides add nothing beyond the superclass calls.
    super.onResume();

  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

}
