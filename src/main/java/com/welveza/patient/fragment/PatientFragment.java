/*
 * Base for the tab fragments of a patient screen. The static factory picks a concrete subclass
 * from the tab config's type string, and each subclass's newInstance packs patient and tab values
 * into an arguments Bundle. onCreate reads those values back into the protected fields. Each
 * subclass must implement refresh and setProjectPause, so a host can reload or lock any tab
 * through this type alone.
 */
package com.welveza.patient.fragment;

import android.os.Bundle;

import com.welveza.baseService.model.config.MenuBean;
import com.welveza.baseService.model.config.TabsBean;
import com.welveza.patient.base.BaseFragment;
import com.welveza.patient.fragment.patientJourney.PatientJourneyFragment;
import com.welveza.patient.fragment.patientToDo.PatientTodoListFragment;
import com.welveza.patient.fragment.patientWebview.PatientWebViewFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class PatientFragment extends BaseFragment {

    protected static final String ARG_PATIENT_ID = "patientId";
    protected static final String ARG_PATIENT_NAME = "patientName";
    protected static final String ARG_PATIENT_IMG = "patientImg";
    protected static final String ARG_PROJECT_ID = "projectId";
    protected static final String ARG_THEME_COLOR = "themeColor";
    protected static final String ARG_TAB_CONFIG = "tabConfig";
    protected static final String ARG_TOOL_MENU="toolMenu";

    protected int patientId;
    protected String patientName;
    protected String patientImg;
    protected String projectId;
    protected int[] themeColor;
    protected TabsBean tab;
    protected int groupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A fragment built without arguments skips this block. PatientDefaultFragment, made with
        // its plain constructor, is one such case. Its ids stay 0, and its strings, colour array
        // and tab stay null.
        if (getArguments() != null) {
            patientId = args.getInt(ARG_PATIENT_ID);
            patientName = args.getString(ARG_PATIENT_NAME);
            patientImg = args.getString(ARG_PATIENT_IMG);
            projectId = args.getString(ARG_PROJECT_ID);
            // This value is read under the literal key "groupId", not an ARG_ constant. A subclass
            // whose newInstance never stores it, such as PatientJourneyFragment, ends up with
            // groupId 0.
            groupId = args.getInt("groupId");
            themeColor = args.getIntArray(ARG_THEME_COLOR);
            tab = args.getParcelable(ARG_TAB_CONFIG);
        }
    }


    /**
     * Both tab and tab.getType() are dereferenced, so neither may be null; a null type would throw
     * inside the string switch. For example, "patientHistory" gives a PatientJourneyFragment that
     * carries the patient image but no groupId. "customization" passes only the tab URL, the ids
     * and groupId. Any unmatched type gives a PatientDefaultFragment with no arguments at all.
     */
    public static PatientFragment getPatientFragment(int patientId, String patientName, String patientImg, String projectId, int[] themeColor, TabsBean tab, int groupId) {
        List<MenuBean> list = new ArrayList<>();
        if (tab.getMenu() != null) {
            list.addAll(tab.getMenu());
        }

        switch (tab.getType()) {
            case "todo":
                return PatientTodoListFragment.newInstance(patientId, patientName, projectId, themeColor, tab);
            case "patientHistory":
                return PatientJourneyFragment.newInstance(patientId, patientName, patientImg, projectId, themeColor, tab);
            case "customization":
                return PatientWebViewFragment.newInstance(tab.getUrl(), patientId, projectId, groupId);
            default:
                return new PatientDefaultFragment();
        }
    }


    /**
     * Lets a host reload the tab's content. PatientJourneyFragment reloads the first record page
     * and the templates.
     */
    public abstract void refresh();

    /**
     * Switches the tab into its paused-project state. PatientJourneyFragment disables and dims its
     * template entry; PatientDefaultFragment ignores the call.
     */
    public abstract void setProjectPause();
}
