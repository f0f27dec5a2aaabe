/*
 * Renders the header of a medical record detail screen: patient identity and details, tags,
 * diagnoses and basic condition text, plus sort buttons and a loading indicator for the list shown
 * below it. A MedicalRecordDetailPresenter drives it and must be set through setPresenter before
 * the view is created. onCreateView binds the views and asks the presenter for a remote load, and
 * the presenter then calls back the show, fold and selection methods of the HeadView contract.
 * Clicks on a section open its editing screen with the record uid taken from the presenter, while
 * sort clicks go to an optional ReverseCallback. Bound views are null once onDestroyView unbinds,
 * so the list and sort helpers check each view for null before touching it.
 */
package com.welveza.medchart.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseFragment;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.medicalrecord.activity.main.TagListActivity;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.views.FlowLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.baseinfo.BaseInformationActivity;
import com.welveza.medchart.diagnosis.DiagnosisActivity;
import com.welveza.medchart.patientinfo.PatientInfoActivity;
import com.welveza.medchart.views.FormItemView;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;

public class MRDetailHeadFragment extends BaseFragment implements
        MedicalRecordDetailContract.HeadView {

    @BindView(R.id.patient_name) TextView patientName;
    @BindView(R.id.switch_button) TextView switchButton;
    @BindView(R.id.tag_root_view) LinearLayout tagRootView;
    @BindView(R.id.diagnose_content) LinearLayout diagnoseContent;
    @BindView(R.id.diagnose_root_view) LinearLayout diagnoseRootView;
    @BindView(R.id.diagnose_title) TextView diagnoseTitle;
    @BindView(R.id.basic_info_root_view) LinearLayout basicInfoRootView;
    @BindView(R.id.basic_information_title) TextView basicInformationTitle;
    @BindView(R.id.tag_list) FlowLayout tagList;
    @BindView(R.id.tag_title) TextView tagTitle;
    @BindView(R.id.list_pb) LinearLayout listPb;
    @BindView(R.id.list_title) LinearLayout listTitle;
    @BindView(R.id.list_tip) FrameLayout listTip;
    @BindView(R.id.patient_tel) TextView patientTel;
    @BindView(R.id.other_patient_info_layout) LinearLayout otherPatientInfoLayout;
    @BindView(com.welveza.crowd.R.id.tag_layout) FrameLayout tagLayout;
    @BindView(R.id.diagnose_layout) FrameLayout diagnoseLayout;
    @BindView(R.id.basic_info_layout) FrameLayout basicInfoLayout;
    @BindView(R.id.basic_info_content_layout) LinearLayout basicInfoContentLayout;
    @BindView(R.id.sort_asc) TextView sortAsc;
    @BindView(R.id.sort_desc) TextView sortDesc;

    /**
     * Supplies the record uid and createNew flag for navigation and performs loads and click
     * handling; it is null until setPresenter, and onCreateView dereferences it at once.
     */
    private MedicalRecordDetailPresenter presenter;

    private Unbinder unbinder;
    /**
     * Host activity captured in onAttach and used to build every dynamic view and intent, so those
     * paths only work while the fragment is attached.
     */
    private Activity context;
    /**
     * Optional receiver of sort clicks; while it is null, tapping either sort button does nothing.
     */
    private ReverseCallback reverseCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.medical_record_detail_head, container, false);
        // Binding has to happen before the load, because the presenter's callbacks write straight
        // into these bound fields.
        unbinder = ButterKnife.bind(this, view);
        presenter.loadFromRemote();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every bound field and removes the click listeners; the binder throws if unbind
        // runs a second time.
        unbinder.unbind();
    }

    public void setPresenter(MedicalRecordDetailPresenter presenter) {
        this.presenter = presenter;
    }

    public void setReverseCallback(ReverseCallback reverseCallback) {
        this.reverseCallback = reverseCallback;
    }

    @Override
    public void showEmptyTag() {
        // Each empty-state method shows the section's placeholder title and hides its content
        // root; the matching show method reverses both.
        tagTitle.setVisibility(View.VISIBLE);
        tagRootView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyDiagnose() {
        diagnoseTitle.setVisibility(View.VISIBLE);
        diagnoseRootView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyBasicInformation() {
        basicInformationTitle.setVisibility(View.VISIBLE);
        basicInfoRootView.setVisibility(View.GONE);
    }

    @Override
    public void showPatientInfo(MedicalRecord medicalRecord,
                                ArrayList<UserTemplateFieldValue> customInfos) {
        // Rebuilds the detail rows from scratch on every call; rows before the Space marker stay
        // visible, rows after it are the ones foldPatientInfoView hides.
        patientName.setText(medicalRecord.getPatientName());
        // A blank gender skips setGenderIcon, leaving any drawable already on the name untouched.
        if (StringUtils.isNotBlank(medicalRecord.getGender())) {
            setGenderIcon(medicalRecord.getGender());
        }
        patientTel.setText(medicalRecord.getCell());
        // Old rows are removed first, so repeated calls do not stack duplicates.
        otherPatientInfoLayout.removeAllViews();
        addPatientInfoItem(getString(com.welveza.followup.R.string.patient_detail_age),
                medicalRecord.getAgeForDisplay());
        addPatientInfoItem(medicalRecord.getCaseCodeType(), medicalRecord.getCaseCode());
        addPatientInfoItem(medicalRecord.getOtherCaseCodeType(),
                medicalRecord.getOtherCaseCode());
        //占位符-填充需要折叠的按钮之间的空间
        Space mSpace = new Space(context);
        // The Space is the fold marker; without it foldPatientInfoView keeps separatorIndex at 0
        // and hides every row after the first, e.g. the case code rows would fold along with the
        // rest.
        otherPatientInfoLayout.addView(mSpace);
        //非默认信息
        addPatientInfoItem(getString(R.string.patient_detail_id_number),
                medicalRecord.getIDCardNumber());
        addPatientInfoItem(getString(R.string.patient_detail_date_encounter),
                medicalRecord.getEncounterTime());
        //科室
        String dept = MediacalspecialityDao.getInstance(
                XSLApplicationLike.getInstance())
                .getDepartmentNameById(medicalRecord.getDepartment());
        addPatientInfoItem(getString(R.string.patient_detail_department), dept);
        //自定义字段
        for (UserTemplateFieldValue userTemplateFieldValue : customInfos) {
            addPatientInfoItem(userTemplateFieldValue.getTemplateFieldName(),
                    userTemplateFieldValue.getTemplateFieldValue());
        }
        addPatientInfoItem(getString(R.string.patient_detail_contact_phone),
                medicalRecord.getTel());
        addPatientInfoItem(getString(R.string.patient_detail_contact_email),
                medicalRecord.getEmail());
        addPatientInfoItem(getString(R.string.patient_detail_contact_address),
                medicalRecord.getAddress());
        addPatientInfoItem(getString(R.string.patient_detail_job),
                medicalRecord.getPatientOccupation());
        addPatientInfoItem(getString(R.string.patient_detail_contact_name),
                medicalRecord.getContactPersonName());
        addPatientInfoItem(getString(R.string.patient_detail_introduce_name),
                medicalRecord.getIntroducer());
        addPatientInfoItem(getString(R.string.patient_detail_remark),
                medicalRecord.getOtherMemo());
    }

    private void setGenderIcon(String gender) {
        Drawable icon;
        // Gender is compared with the localized male and female strings; any other value returns
        // before touching the name view.
        if (getString(R.string.patient_detail_male).equals(gender)) {
            icon = getResources().getDrawable(R.drawable.male);
        } else if (getString(R.string.patient_detail_female).equals(gender)) {
            icon = getResources().getDrawable(R.drawable.female);
        } else {
            return;
        }
        // setCompoundDrawables draws nothing for a drawable without bounds, so bounds are taken
        // from the icon's minimum size.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        patientName.setCompoundDrawables(null, null, icon, null);
    }

    @Override
    public void showTags(ArrayList<String> tags) {
        tagTitle.setVisibility(View.GONE);
        tagRootView.setVisibility(View.VISIBLE);
        // The listener sits on the flow layout itself so taps on the chips area also open the tag
        // list, and each tap is reported to the analytics helper.
        tagList.setOnClickListener(v -> {
            onTagListClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Previous chips are cleared so reloading does not duplicate tags.
        tagList.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            tagList.addView(getTagTextView(getContext(), tags.get(i)));
        }
    }

    /**
     * Builds one tag chip: 14sp text centred vertically, 8dp padding on every side, rounded
     * background.
     */
    public TextView getTagTextView(Context context, String text) {
        int padding = ScreenUtil.dip2px(context, 8f);
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(text);
        tv.setTextColor(getResources().getColor(R.color.subsidiary_font));
        tv.setPadding(padding, padding, padding, padding);
        tv.setBackgroundResource(R.drawable.round_bg_f9);
        return tv;
    }

    @Override
    public void showDiagnose(ArrayList<String> diagnoseTexts) {
        diagnoseTitle.setVisibility(View.GONE);
        diagnoseRootView.setVisibility(View.VISIBLE);
        diagnoseContent.removeAllViews();
        // Every diagnosis line shares one color and one layout-params object giving a 5dp top
        // margin, and lines are stacked in list order.
        int color = Color.parseColor("#444444");
        int topPadding = ScreenUtil.dip2px(context, 5f);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, topPadding, 0, 0);
        for (int i = 0; i < diagnoseTexts.size(); i++) {
            TextView tv = new TextView(context);
            tv.setTextColor(color);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setText(diagnoseTexts.get(i));
            tv.setLayoutParams(lp);
            diagnoseContent.addView(tv);
        }
    }

    @Override
    public void showBasicInformation(String baseInfo,
                                     ArrayList<UserTemplateFieldValue> customFieldValueList) {
        basicInformationTitle.setVisibility(View.GONE);
        basicInfoRootView.setVisibility(View.VISIBLE);
        basicInfoContentLayout.removeAllViews();
        // Free-text base info comes first, only when non-blank; custom fields follow it one per
        // line.
        if (StringUtils.isNotBlank(baseInfo)) {
            TextView baseInfoView = getBaseInfoView(baseInfo);
            basicInfoContentLayout.addView(baseInfoView);
        }
        for (UserTemplateFieldValue userTemplateFieldValue : customFieldValueList) {
            // Each custom field is shown as name, colon, four spaces, value; e.g. name "Allergy"
            // and value "none" give "Allergy:    none".
            String userDefinedInfo = userTemplateFieldValue.getTemplateFieldName() + ":    " +
                    userTemplateFieldValue.getTemplateFieldValue();
            TextView baseInfoView = getBaseInfoView(userDefinedInfo);
            basicInfoContentLayout.addView(baseInfoView);
        }
    }

    /**
     * Shared line style for basic information: 5dp top padding, 1.2x line spacing, 16sp dark text,
     * and 0.05em letter spacing on API 21 and above where setLetterSpacing exists.
     */
    private TextView getBaseInfoView(String userDefinedInfo) {
        int color = Color.parseColor("#444444");
        int topPadding = ScreenUtil.dip2px(context, 5f);
        TextView baseInfoView = new TextView(context);
        baseInfoView.setPadding(0, topPadding, 0, 0);
        baseInfoView.setTextColor(color);
        baseInfoView.setLineSpacing(0, 1.2f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            baseInfoView.setLetterSpacing(0.05f);
        }
        baseInfoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        baseInfoView.setText(userDefinedInfo);
        return baseInfoView;
    }

    @Override
    public void foldPatientInfoView(boolean isFold) {
        //折叠按钮之间的控件
        int separatorIndex = 0;
        for (int i = 0; i < otherPatientInfoLayout.getChildCount(); i++) {
            View child = otherPatientInfoLayout.getChildAt(i);
            if (child instanceof Space) {
                separatorIndex = i;
                break;
            }
        }
        for (int i = separatorIndex + 1; i < otherPatientInfoLayout.getChildCount(); i++) {
            otherPatientInfoLayout.getChildAt(i).setVisibility(isFold ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setSwitchBtnText(String text) {
        switchButton.setText(text);
    }

    @Override
    public void setDescBtnSelected() {
        // Highlights the chosen sort in dark text and greys the other; the null check skips the
        // update when the views are not bound.
        if (sortAsc != null && sortDesc != null) {
            sortDesc.setTextColor(Color.parseColor("#444444"));
            sortAsc.setTextColor(Color.parseColor("#BBBBBB"));
        }
    }

    @Override
    public void setAscBtnSelected() {
        if (sortAsc != null && sortDesc != null) {
            sortAsc.setTextColor(Color.parseColor("#444444"));
            sortDesc.setTextColor(Color.parseColor("#BBBBBB"));
        }
    }

    @Override
    public void showNumberClickDialog(String number) {
        // Opens the call dialog for the number, then records the click event.
        DialogUtil.showCallDialog(getContext(), number);
        MedChartDataAnalyzer.trackClick("病历详情页", "拨打患者电话");
    }

    @OnClick(R.id.switch_button) void onSwitchBtnClick() {
        presenter.handleHeadSwitch();
    }

    @OnClick(R.id.patient_info_layout) void onPatientInfoClick() {
        // Opens the patient info editor with extras "uid" and "createNew"; the tag screen below
        // uses the key "medicalRecordUid" instead, and the diagnosis screen receives no createNew
        // flag.
        Intent intent = new Intent();
        intent.setClass(context, PatientInfoActivity.class);
        intent.putExtra("uid", presenter.getMedicalRecordUid());
        intent.putExtra("createNew", presenter.isCreateNew());
        startActivity(intent);
        MedChartDataAnalyzer.trackPageView("患者信息页");
    }

    @OnClick(com.welveza.crowd.R.id.tag_layout) void onTagListClick() {
        Intent intent = new Intent(context, TagListActivity.class);
        intent.putExtra("medicalRecordUid", presenter.getMedicalRecordUid());
        intent.putExtra("createNew", presenter.isCreateNew());
        startActivity(intent);
    }

    @OnClick(R.id.diagnose_layout) void onDiagnoseClick() {
        Intent intent = new Intent();
        intent.setClass(context, DiagnosisActivity.class);
        intent.putExtra("uid", presenter.getMedicalRecordUid());
        startActivity(intent);
        MedChartDataAnalyzer.trackPageView("诊断页");
    }

    @OnClick(R.id.basic_info_layout) void onBasicInfoClick() {
        Intent intent = new Intent(context, BaseInformationActivity.class);
        intent.putExtra("uid", presenter.getMedicalRecordUid());
        intent.putExtra("createNew", presenter.isCreateNew());
        startActivity(intent);
        MedChartDataAnalyzer.trackPageView("基本病情页");
    }

    @OnClick(R.id.sort_desc) void sortDescClick() {
        // Descending passes true, ascending false; button colors change only through
        // setDescBtnSelected and setAscBtnSelected, not here.
        if (reverseCallback != null) {
            reverseCallback.sort(true);
        }
    }

    @OnClick(R.id.sort_asc) void sortAscClick() {
        if (reverseCallback != null) {
            reverseCallback.sort(false);
        }
    }

    @OnClick(R.id.patient_tel) void handlePhoneNumberClick() {
        presenter.handlePhoneNumberClick();
    }

    private void addPatientInfoItem(String name, String value) {
        // Blank values add no row, so an absent field leaves no empty line; the label is shown as
        // given.
        if (StringUtils.isBlank(value)) {
            return;
        }
        FormItemView formItemView = new FormItemView(context);
        formItemView.setContent(name, value);
        otherPatientInfoLayout.addView(formItemView);
    }

    /**
     * Reloads from local storage, unlike the remote load started in onCreateView.
     */
    public void refresh() {
        presenter.loadFromLocal();
    }

    /**
     * Shows the progress bar and hides the list title; hideLoading leaves the title hidden, so
     * showNoteTitle is needed to bring it back.
     */
    public void showLoading() {
        if (listPb != null) {
            listPb.setVisibility(View.VISIBLE);
        }
        if (listTitle != null) {
            listTitle.setVisibility(View.GONE);
        }
    }

    public void hideLoading() {
        if (listPb != null) {
            listPb.setVisibility(View.GONE);
        }
    }

    public void showNoteTitle() {
        if (listTitle != null) {
            listTitle.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoteTitle() {
        if (listTitle != null) {
            listTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void finishSelf() {
        // getActivity returns null once the fragment is detached, so this only works while
        // attached.
        getActivity().finish();
    }

    /**
     * desc is true for descending and false for ascending order.
     */
    public interface ReverseCallback {
        void sort(boolean desc);
    }
}
