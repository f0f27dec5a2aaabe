/*
 * Shows a patient's record timeline as a paged list with a sort toggle, plus toolbar entries for
 * writing a case note or starting from a template. onCreateView binds the views and listeners and
 * shows the menu entries the tab config asks for. It then creates a PatientJourneyPresent, which
 * loads data and calls back into showData, loadMoreData, stopLoadMore and setTemplatePager. The
 * presenter is stopped in onDestroyView. If a pause was requested before the view existed, its
 * flag is applied once the view is built.
 */
package com.welveza.patient.fragment.patientJourney;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.config.MenuBean;
import com.welveza.baseService.model.config.TabsBean;
import com.welveza.baseService.model.patient.Template;
import com.welveza.baseService.model.record.BasicRecord;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.patient.R;
import com.welveza.patient.base.BaseActivity;
import com.welveza.patient.fragment.PatientFragment;
import com.welveza.patient.patientNote.PatientNoteActivity;
import com.welveza.patient.record.RecordAdapter;
import com.welveza.patient.screenRecord.ScreenRecordActivity;
import com.welveza.patient.templateDialog.TemplateDialog;
import com.welveza.views.LoadMoreItemDecoration;
import com.welveza.views.LoadMoreRecyclerView;
import com.welveza.views.WrapContentLinearLayoutManager;

import java.util.List;

public class PatientJourneyFragment extends PatientFragment implements View.OnClickListener {

    private PatientJourneyPresent present;
    private RecordAdapter adapter;
    private LoadMoreRecyclerView record_list;
    private ImageView imgScreen;

    private View take_template;
    private TextView take_template_tv;
    private View take_course;
    private TextView patient_course_tv;

    private View ll_take;
    private View tool_line;

    private TemplateDialog templateDialog;


    /**
     * Stores the patient, project, theme colours and tab in the arguments so that
     * PatientFragment.onCreate restores them. No group id is stored, so groupId stays 0 for this
     * tab.
     */
    public static PatientJourneyFragment newInstance(int patientId, String patientName, String patientImg, String projectId, int[] themeColor, TabsBean tab) {
        PatientJourneyFragment fragment = new PatientJourneyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PATIENT_ID, patientId);
        args.putString(ARG_PATIENT_NAME, patientName);
        args.putString(ARG_PATIENT_IMG, patientImg);
        args.putString(ARG_PROJECT_ID, projectId);
        args.putIntArray(ARG_THEME_COLOR, themeColor);
        args.putParcelable(ARG_TAB_CONFIG, tab);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p_fragment_patient_journey, container, false);
        // The lookups must come first, because the listener setup and setToolMenu both work on
        // these views.
        bindView(view);
        // Also creates the adapter, which must exist before adapter.setPatientName below and
        // before any presenter callback.
        setOnClickListener();
        setToolMenu();
        present = new PatientJourneyPresent(this, patientName, patientImg, themeColor);
        // Stores the ids in the presenter, then starts the first record page and template requests
        // and subscribes to reload events.
        present.start(patientId, projectId);

        adapter.setPatientName(patientName);
        // A setProjectPause call made before the view existed only set the flag, because its view
        // checks failed. Replaying it here applies the disabled look to the new views.
        if (isPause) {
            setProjectPause();
        }
        return view;
    }

    private void bindView(View view) {
        imgScreen = view.findViewById(R.id.img_screen);
        ll_take = view.findViewById(R.id.ll_take);
        take_course = view.findViewById(R.id.take_course);
        patient_course_tv = view.findViewById(R.id.patient_course_tv);
        take_template = view.findViewById(R.id.take_template);
        take_template_tv = view.findViewById(R.id.take_template_tv);
        record_list = view.findViewById(R.id.record_list);
        tool_line = view.findViewById(R.id.tool_line);
    }

    private void setOnClickListener() {
        // Makes this fragment the click handler for the three toolbar views, through
        // BaseActivity.preventRepeatedClick.
        BaseActivity.preventRepeatedClick(take_course, this);
        BaseActivity.preventRepeatedClick(take_template, this);
        BaseActivity.preventRepeatedClick(imgScreen, this);

        // orientation 1 = vertical
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext(), 1, false);
        record_list.setLayoutManager(layoutManager);
        // The decoration's callback flips the sort order and reloads from offset 0 with a scroll
        // to the top. getSort already returns the new order at that point, because
        // refreshRecordsReverse sets sort before any request. For example, "desc" becomes "asc"
        // and the adapter receives "asc".
        record_list.addItemDecoration(new LoadMoreItemDecoration(() -> {
            present.refreshRecordsReverse(true);
            adapter.setSort(present.getSort());
        }));
        // Waits 200 ms, then asks for the next page. The presenter keeps its current offset and
        // sort for that request.
        record_list.setLoadMoreListener(() -> record_list.postDelayed(() -> present.loadRecords(false), 200));
        // Starts with no data; the presenter's first showData call fills the list.
        adapter = new RecordAdapter(null);
        // A tapped row is passed to the presenter, which picks the destination screen from the
        // record's template type.
        adapter.setOnItemClickListener((int position) -> {
            present.goDetail(adapter.getItem(position), patientId, themeColor);
        });
        record_list.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        // A null view is only logged and causes no action.
        if (v == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (R.id.img_screen == v.getId()) {
            // Opens the screen-record view with the presenter's current sort order, so it matches
            // the list the user sees.
            ScreenRecordActivity.start(getActivity(), String.valueOf(patientId), patientName, patientImg, projectId, themeColor,
                    present.getSort());
        } else if (R.id.take_course == v.getId()) {
            // Writing a case note needs a connection. Offline, this branch shows a toast, logs the
            // click itself and returns, so the shared tracking call below is not reached.
            if (!NetworkUtils.isNetworkConnected()) {
                showToast(R.string.patient_check_network_failed);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The last argument is true only while the list holds no items.
            PatientNoteActivity.start(getContext(), patientId, themeColor, "", adapter.getItemCount() < 1);
        } else if (R.id.take_template == v.getId()) {

            // The dialog exists only after a template request has succeeded and reached
            // setTemplatePager; until then this tap does nothing.
            if (templateDialog != null) {
                templateDialog.show();
            }
        }
        // Each early return above logs its own click, so every click is tracked exactly once.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Replaces the list with a first page. The screen-record image is hidden when there are no
     * records and shown when records exist and the sort is "desc". For a non-empty "asc" page the
     * image keeps whatever visibility it already had.
     */
    public void showData(List<BasicRecord> datas, String sort, boolean scrollToTop) {
        adapter.setData(datas);
        if (datas == null || datas.size() < 1) {
            imgScreen.setVisibility(View.GONE);
        } else {
            if ("desc".equals(sort)) {
                imgScreen.setVisibility(View.VISIBLE);
            }
        }
        if (scrollToTop) {
            record_list.scrollToPosition(0);
        }
    }

    /**
     * Appends a later page through addFormerData, leaving the rows already shown in place.
     */
    public void loadMoreData(List<BasicRecord> datas) {
        adapter.addFormerData(datas);
    }

    /**
     * The presenter passes true after a page of 20 or more records, which keeps load-more active;
     * a shorter page ends it.
     */
    public void stopLoadMore(boolean hasMore) {
        record_list.notifyMoreFinish(hasMore);
    }

    /**
     * Shows one toolbar entry for each recognised menu type, labelled with the menu title, and
     * ignores other types. The counter t decides the layout: 0 hides the whole bar, 1 hides the
     * divider, and 2 keeps both. Duplicates are counted twice. For example, two
     * "patientCaseTemplate" items give t = 2, so the divider stays next to a single button. If the
     * menu is null or empty, nothing here changes. tab must be non-null.
     */
    public void setToolMenu() {
        List<MenuBean> list = tab.getMenu();
        int t = 0;
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                MenuBean tabsBean = list.get(i);
                switch (tabsBean.getType()) {
                    case "patientCaseTemplate":
                        take_template_tv.setText(tabsBean.getTitle());
                        take_template.setVisibility(View.VISIBLE);
                        t++;
                        break;
                    case "patientCaseHistory":

                        patient_course_tv.setText(tabsBean.getTitle());
                        take_course.setVisibility(View.VISIBLE);
                        t++;
                        break;
                    default:
                        break;
                }
            }

            if (t == 0) {
                ll_take.setVisibility(View.GONE);
            }

            if (1 == t) {
                tool_line.setVisibility(View.GONE);
            }

        }
    }


    /**
     * The first call builds the dialog; later calls, such as those after ReloadTodoEvent, only
     * swap in the new template list. The last argument is true when projectId is non-empty.
     */
    public void setTemplatePager(List<Template> list) {
        if (templateDialog == null) {
            templateDialog = new TemplateDialog(getContext(), list, patientId, !TextUtils.isEmpty(projectId));
        } else {
            templateDialog.setTemplates(list);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (present != null) {
            // Stops the presenter when the view goes, so its subscriptions end with the view that
            // their callbacks touch.
            present.stop();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public boolean onBackPress() {
        return super.onBackPress();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Set only by setProjectPause and never cleared. onCreateView reads it to re-apply the pause
     * to freshly inflated views.
     */
    private boolean isPause;

    @Override
    public void setProjectPause() {

        isPause = true;
        // Before onCreateView these views are null, so only the flag is set. After that, the entry
        // is disabled, its left drawable is dimmed to alpha 50 of 255, and its text takes the
        // tertiary font colour.
        if (take_template != null && take_template_tv != null) {
            take_template.setEnabled(false);
            take_template_tv.getCompoundDrawables()[0].setAlpha(50);
            take_template_tv.setTextColor(getResources().getColor(R.color.p_tertiary_font));
        }
    }

    @Override
    public void refresh() {
        // Reloads the first record page in the current sort, plus the template list.
        present.refresh();
    }
}
