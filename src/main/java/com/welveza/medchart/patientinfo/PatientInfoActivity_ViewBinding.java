/*
 * Connects PatientInfoActivity's annotated fields and its click handler to the views under a given
 * root. The constructor looks up each required view by id, casts it to the field's type and stores
 * it on the activity. The nine clickable views are also kept in fields of their own and given a
 * debouncing listener that forwards to target.onClick. unbind reverses all of this exactly once:
 * it clears the activity's fields, detaches every listener and drops the stored views. Binding
 * must happen before the activity's fields are used.
 */
package com.welveza.medchart.patientinfo;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.views.TopBarView;
import com.welveza.medchart.patientinfo.views.PatientInfoInputView;

public class PatientInfoActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which also marks the bindings as cleared.
   */
  private PatientInfoActivity target;

  /**
   * Clickable views are kept in these fields only so that unbind can remove their listeners.
   */
  private View view2131297236;

  private View view2131297235;

  private View view2131297864;

  private View view2131297880;

  private View view2131296821;

  private View view2131296600;

  private View view2131296601;

  /**
   * This field and the next hold the age and more-toggle containers, which have no activity field;
   * holding them here is what lets unbind reach their listeners.
   */
  private View view2131297862;

  private View view2131297746;

  public PatientInfoActivity_ViewBinding(PatientInfoActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  public PatientInfoActivity_ViewBinding(final PatientInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted field description if the id is missing or the
    // view has another type.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.edit_course_title, "field 'topBar'", TopBarView.class);
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patient_name, "field 'patientName'", PatientInfoInputView.class);
    // Views that are both a field and a click target are found once, then cast and stored, so the
    // field and the listener refer to the same view.
    view = Utils.findRequiredView(source, R.id.gender_male, "field 'genderMale' and method 'onClick'");
    target.genderMale = Utils.castView(view, R.id.gender_male, "field 'genderMale'", ImageView.class);
    view2131297236 = view;
    // DebouncingOnClickListener drops further clicks until the current one has been handled, then
    // passes the clicked view to onClick, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.gender_female, "field 'genderFemale' and method 'onClick'");
    target.genderFemale = Utils.castView(view, R.id.gender_female, "field 'genderFemale'", ImageView.class);
    view2131297235 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.patient_birthday, "field 'patientBirthday' and method 'onClick'");
    target.patientBirthday = Utils.castView(view, R.id.patient_birthday, "field 'patientBirthday'", PatientInfoInputView.class);
    view2131297864 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Fields without a click handler are simply looked up and cast.
    target.patientAge = Utils.findRequiredViewAsType(source, R.id.patient_age, "field 'patientAge'", EditText.class);
    target.patientIdNumber = Utils.findRequiredViewAsType(source, R.id.patient_id_number, "field 'patientIdNumber'", PatientInfoInputView.class);
    view = Utils.findRequiredView(source, R.id.patient_encounter_time, "field 'patientEncounterTime' and method 'onClick'");
    target.patientEncounterTime = Utils.castView(view, R.id.patient_encounter_time, "field 'patientEncounterTime'", PatientInfoInputView.class);
    view2131297880 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.department, "field 'department' and method 'onClick'");
    target.department = Utils.castView(view, R.id.department, "field 'department'", PatientInfoInputView.class);
    view2131296821 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.case_code_type_1, "field 'caseCodeType1' and method 'onClick'");
    target.caseCodeType1 = Utils.castView(view, R.id.case_code_type_1, "field 'caseCodeType1'", PatientInfoInputView.class);
    view2131296600 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.caseCodeValue1 = Utils.findRequiredViewAsType(source, R.id.case_code_value_1, "field 'caseCodeValue1'", PatientInfoInputView.class);
    view = Utils.findRequiredView(source, R.id.case_code_type_2, "field 'caseCodeType2' and method 'onClick'");
    target.caseCodeType2 = Utils.castView(view, R.id.case_code_type_2, "field 'caseCodeType2'", PatientInfoInputView.class);
    view2131296601 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.caseCodeValue2 = Utils.findRequiredViewAsType(source, R.id.case_code_value_2, "field 'caseCodeValue2'", PatientInfoInputView.class);
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.patient_phone_number, "field 'phoneNumber'", PatientInfoInputView.class);
    target.ageUnit = Utils.findRequiredViewAsType(source, R.id.patient_age_unit, "field 'ageUnit'", TextView.class);
    target.moreArea = Utils.findRequiredViewAsType(source, R.id.more_area, "field 'moreArea'", RelativeLayout.class);
    target.moreToggle = Utils.findRequiredViewAsType(source, R.id.more_toggle, "field 'moreToggle'", TextView.class);
    target.customFieldContainer = Utils.findRequiredViewAsType(source, R.id.custom_field_container, "field 'customFieldContainer'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.patient_scrollview, "field 'scrollView'", ScrollView.class);
    // Found by id only for its click, with no activity field to fill.
    view = Utils.findRequiredView(source, R.id.patient_age_container, "method 'onClick'");
    view2131297862 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_toggle_container, "method 'onClick'");
    view2131297746 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PatientInfoActivity target = this.target;
    // A second call fails instead of silently doing nothing, since the target reference is already
    // gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so the check above catches any later call.
    this.target = null;

    // Field references are dropped so the activity no longer holds these views.
    target.topBar = null;
    target.patientName = null;
    target.genderMale = null;
    target.genderFemale = null;
    target.patientBirthday = null;
    target.patientAge = null;
    target.patientIdNumber = null;
    target.patientEncounterTime = null;
    target.department = null;
    target.caseCodeType1 = null;
    target.caseCodeValue1 = null;
    target.caseCodeType2 = null;
    target.caseCodeValue2 = null;
    target.phoneNumber = null;
    target.ageUnit = null;
    target.moreArea = null;
    target.moreToggle = null;
    target.customFieldContainer = null;
    target.scrollView = null;

    // Each stored view loses its listener, which holds the activity as its target, and is then
    // released.
    view2131297236.setOnClickListener(null);
    view2131297236 = null;
    view2131297235.setOnClickListener(null);
    view2131297235 = null;
    view2131297864.setOnClickListener(null);
    view2131297864 = null;
    view2131297880.setOnClickListener(null);
    view2131297880 = null;
    view2131296821.setOnClickListener(null);
    view2131296821 = null;
    view2131296600.setOnClickListener(null);
    view2131296600 = null;
    view2131296601.setOnClickListener(null);
    view2131296601 = null;
    view2131297862.setOnClickListener(null);
    view2131297862 = null;
    view2131297746.setOnClickListener(null);
    view2131297746 = null;
  }
}
