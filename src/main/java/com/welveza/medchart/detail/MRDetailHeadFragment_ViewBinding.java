/*
 * Connects MRDetailHeadFragment's view fields and click handlers to its inflated header layout.
 * The constructor looks up each view by id, fails with an error naming the field when a required
 * view is absent or of the wrong type, stores it in the fragment and, for the clickable ones,
 * installs a debouncing listener that calls the matching handler. The patient info layout gets
 * only a listener and no field. Each clickable view is also kept in a private field so unbind can
 * detach its listener, and unbind clears everything and may run only once per binding.
 */
package com.welveza.medchart.detail;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.views.FlowLayout;

public class MRDetailHeadFragment_ViewBinding implements Unbinder {

    /**
     * Fragment being bound; set to null by unbind and doubling as the already-cleared flag.
     */
    private MRDetailHeadFragment target;

    /**
     * Clickable views kept only so unbind can remove their listeners; the field names carry no
     * meaning here.
     */
    private View view2131298490;
    private View view2131297915;
    private View view2131298530;
    private View view2131296835;
    private View view2131296457;
    private View view2131298413;
    private View view2131298412;
    private View view2131297889;

    public MRDetailHeadFragment_ViewBinding(final MRDetailHeadFragment target, View source) {
        this.target = target;

        View view;
        // Looks up and type-checks in one step for views that need no click handler.
        target.patientName = Utils.findRequiredViewAsType(source, R.id.patient_name,
                "field 'patientName'", TextView.class);
        // Clickable views are found first as plain views, then cast, because the same view is both
        // the typed field and the listener owner.
        view = Utils.findRequiredView(source, R.id.switch_button, "field 'switchButton' and method 'onSwitchBtnClick'");
        target.switchButton = Utils.castView(view, R.id.switch_button, "field 'switchButton'", TextView.class);
        view2131298490 = view;
        // The debouncing listener drops further clicks that arrive before the main thread runs its
        // re-enable post, so a quick double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSwitchBtnClick();
            }
        });
        target.tagRootView = Utils.findRequiredViewAsType(source, R.id.tag_root_view,
                "field 'tagRootView'", LinearLayout.class);
        target.diagnoseContent = Utils.findRequiredViewAsType(source, R.id.diagnose_content,
                "field 'diagnoseContent'", LinearLayout.class);
        target.diagnoseRootView = Utils.findRequiredViewAsType(source, R.id.diagnose_root_view,
                "field 'diagnoseRootView'", LinearLayout.class);
        target.diagnoseTitle = Utils.findRequiredViewAsType(source, R.id.diagnose_title,
                "field 'diagnoseTitle'", TextView.class);
        target.basicInfoRootView = Utils.findRequiredViewAsType(source, R.id.basic_info_root_view,
                "field 'basicInfoRootView'", LinearLayout.class);
        target.basicInformationTitle = Utils.findRequiredViewAsType(source, R.id.basic_information_title,
                "field 'basicInformationTitle'", TextView.class);
        target.tagList = Utils.findRequiredViewAsType(source, R.id.tag_list,
                "field 'tagList'", FlowLayout.class);
        target.tagTitle = Utils.findRequiredViewAsType(source, R.id.tag_title,
                "field 'tagTitle'", TextView.class);
        target.listPb = Utils.findRequiredViewAsType(source, R.id.list_pb,
                "field 'listPb'", LinearLayout.class);
        target.listTitle = Utils.findRequiredViewAsType(source, R.id.list_title,
                "field 'listTitle'", LinearLayout.class);
        target.listTip = Utils.findRequiredViewAsType(source, R.id.list_tip,
                "field 'listTip'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.patient_tel,
                "field 'patientTel' and method 'handlePhoneNumberClick'");
        target.patientTel = Utils.castView(view, R.id.patient_tel,
                "field 'patientTel'", TextView.class);
        view2131297915 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handlePhoneNumberClick();
            }
        });
        target.otherPatientInfoLayout = Utils.findRequiredViewAsType(source,
                R.id.other_patient_info_layout, "field 'otherPatientInfoLayout'", LinearLayout.class);
        // This id comes from another module's R class, matching the fragment's annotations for the
        // same view.
        view = Utils.findRequiredView(source, com.welveza.crowd.R.id.tag_layout,
                "field 'tagLayout' and method 'onTagListClick'");
        target.tagLayout = Utils.castView(view, com.welveza.crowd.R.id.tag_layout, "field 'tagLayout'",
                FrameLayout.class);
        view2131298530 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTagListClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.diagnose_layout, "field 'diagnoseLayout' and method 'onDiagnoseClick'");
        target.diagnoseLayout = Utils.castView(view, R.id.diagnose_layout, "field 'diagnoseLayout'", FrameLayout.class);
        view2131296835 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDiagnoseClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.basic_info_layout, "field 'basicInfoLayout' and method 'onBasicInfoClick'");
        target.basicInfoLayout = Utils.castView(view, R.id.basic_info_layout,
                "field 'basicInfoLayout'", FrameLayout.class);
        view2131296457 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBasicInfoClick();
            }
        });
        target.basicInfoContentLayout = Utils.findRequiredViewAsType(source, R.id.basic_info_content_layout,
                "field 'basicInfoContentLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.sort_asc, "field 'sortAsc' and method 'sortAscClick'");
        target.sortAsc = Utils.castView(view, R.id.sort_asc, "field 'sortAsc'", TextView.class);
        // The ascending button is held in the field whose name ends in 2412 and the descending one
        // in the field ending in 2413, the reverse of their declaration order.
        view2131298412 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sortAscClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.sort_desc, "field 'sortDesc' and method 'sortDescClick'");
        target.sortDesc = Utils.castView(view, R.id.sort_desc, "field 'sortDesc'", TextView.class);
        view2131298413 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sortDescClick();
            }
        });
        // patient_info_layout has no field in the fragment, so only its listener is bound.
        view = Utils.findRequiredView(source, R.id.patient_info_layout, "method 'onPatientInfoClick'");
        view2131297889 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPatientInfoClick();
            }
        });
    }

    @Override
    public void unbind() {
        // Copying target into a local and nulling the field makes a second unbind throw instead of
        // clearing twice.
        MRDetailHeadFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this every bound field in the fragment is null, which is what the fragment's null
        // checks guard against.
        target.patientName = null;
        target.switchButton = null;
        target.tagRootView = null;
        target.diagnoseContent = null;
        target.diagnoseRootView = null;
        target.diagnoseTitle = null;
        target.basicInfoRootView = null;
        target.basicInformationTitle = null;
        target.tagList = null;
        target.tagTitle = null;
        target.listPb = null;
        target.listTitle = null;
        target.listTip = null;
        target.patientTel = null;
        target.otherPatientInfoLayout = null;
        target.tagLayout = null;
        target.diagnoseLayout = null;
        target.basicInfoLayout = null;
        target.basicInfoContentLayout = null;
        target.sortAsc = null;
        target.sortDesc = null;

        // Removing the listeners stops the views from holding on to the fragment through the
        // anonymous handlers once the view is destroyed.
        view2131298490.setOnClickListener(null);
        view2131298490 = null;
        view2131297915.setOnClickListener(null);
        view2131297915 = null;
        view2131298530.setOnClickListener(null);
        view2131298530 = null;
        view2131296835.setOnClickListener(null);
        view2131296835 = null;
        view2131296457.setOnClickListener(null);
        view2131296457 = null;
        view2131298412.setOnClickListener(null);
        view2131298412 = null;
        view2131298413.setOnClickListener(null);
        view2131298413 = null;
        view2131297889.setOnClickListener(null);
        view2131297889 = null;
    }
}
