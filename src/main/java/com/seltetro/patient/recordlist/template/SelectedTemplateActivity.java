/*
 * Shows the patient-selected templates in a paged list and lets the user open or remove one.
 * onCreate binds the views, builds the presenter with a TemplateDataSource and the adapter, wires
 * the listeners and starts the first load. The presenter answers through the TemplateViewer
 * methods. These toggle the empty and no-network layouts, append templates, show error toasts and
 * drop removed rows by position.
 */
package com.seltetro.patient.recordlist.template;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.DialogUtil;
import com.seltetro.patient.model.template.Template;
import com.seltetro.patient.patientlist.components.PatientItemDecoration;
import com.seltetro.views.TitleBar;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.views.LoadMoreRecyclerView;
import com.obleren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选用模版
 *
 */

public class SelectedTemplateActivity extends BaseActivity implements SelectedTemplatePresenter.TemplateViewer {

    @BindView(com.drarorel.dossier.R.id.template_title)
    TitleBar templateTitle;

    @BindView(com.drarorel.dossier.R.id.template_recycler_view)
    LoadMoreRecyclerView templateRecyclerView;

    @BindView(R.id.no_net_layout)
    LinearLayout noNetView;

    @BindView(R.id.empty_layout)
    LinearLayout emptyView;

    SelectedTemplatePresenter selectedTemplatePresenter;
    SelectedTemplateAdapter selectedTemplateAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.drarorel.dossier.R.layout.activity_selected);
        // Binding must come before anything below touches the views.
        ButterKnife.bind(this);

        selectedTemplatePresenter = new SelectedTemplatePresenter(this, new TemplateDataSource());
        // The adapter starts empty and is attached before loadTemplates runs, so the first results
        // have a place to land.
        selectedTemplateAdapter = new SelectedTemplateAdapter(new ArrayList<>());
        templateRecyclerView.addItemDecoration(new PatientItemDecoration(this, com.drarorel.dossier.R.dimen.applicant_list_divider_height));
        templateRecyclerView.setAdapter(selectedTemplateAdapter);

        initListener();
        selectedTemplatePresenter.loadTemplates();
        // Records a page view under a fixed page name for analytics.
        MedChartDataAnalyzer.trackPageView("我的病历模板页");
    }

    private void initListener() {
        selectedTemplateAdapter.setOnItemClickListener(new SelectedTemplateAdapter.OnItemClickListener() {

            @Override
            public void onRemove(Template template, int position) {
                // Removal waits for confirmation. Only the OK button tracks the click and asks the
                // presenter to remove the template by id and list position.
                DialogUtil.showCommonDialog(
                        SelectedTemplateActivity.this,
                        getString(com.drarorel.dossier.R.string.remove_template),
                        null,
                        new CommonDialogCallback() {
                            @Override
                            public void onOKButtonClick() {
                                MedChartDataAnalyzer.trackClick("我的病历模板页", "移除");
                                selectedTemplatePresenter.removeSelectedTemplate(template.getTemplateId(), position);
                            }

                            @Override
                            public void onCancelButtonClick() {

                            }
                        }
                );
            }

            @Override
            public void onItemClick(Template template) {
                // Tapping a row opens the template's flow index URL, converted by AppUrls, in a
                // web view.
                MedclipsWebViewActivity.start(SelectedTemplateActivity.this, AppUrls.viewTemplateUrl(template.getFlowIndexUrl()));
            }
        });

        templateTitle.setButtonClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                // The left title button closes the screen; the right one does nothing.
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    @Override
    public void showTemplate(List<Template> templates) {
        // Any answer from the presenter hides the no-network layout. An empty list shows the empty
        // layout and leaves the adapter as it is. A non-empty list is appended to the rows already
        // shown.
        noNetView.setVisibility(View.GONE);
        if (templates.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            selectedTemplateAdapter.addTemplates(templates);
        }
    }

    @Override
    public void showError(int message) {
        // message is a string resource id, shown as a failure toast.
        ToastWrapper.faile(message);
    }

    @Override
    public void showNetError() {
        // Only shows the no-network layout; showTemplate hides it again once data arrives.
        noNetView.setVisibility(View.VISIBLE);
    }

    @Override
    public void removeTemplate(int position) {
        // position is the one handed to onRemove, so it must still match the adapter row when the
        // presenter calls back.
        selectedTemplateAdapter.removeItem(position);
    }
}
