/*
 * Shows the template library as an endless list. From it the user can preview a template, open the
 * selected-templates screen or open a feedback form. The activity is the presenter's
 * TemplateViewer: each load-more request asks the presenter for the page that starts at the
 * current item count. The presenter then calls back showTemplate or showError, which add rows and
 * tell the recycler view whether loading more is allowed.
 */
package com.seltetro.patient.recordlist.template;

import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.AppUrls;
import com.seltetro.patient.model.template.Template;
import com.seltetro.patient.patientlist.components.PatientItemDecoration;
import com.seltetro.views.TitleBar;
import com.seltetro.views.webview.CommonWebViewActivity;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.views.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TemplateListActivity extends BaseActivity implements TemplateListPresenter.TemplateViewer{

    @BindView(R.id.template_title)
    TitleBar templateTitle;

    @BindView(R.id.template_recycler_view)
    LoadMoreRecyclerView templateRecyclerView;


    TemplateAdapter templateAdapter;

    TemplateListPresenter templateListPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_list);

        ButterKnife.bind(this);
        initTitleBar();

        templateAdapter = new TemplateAdapter(new ArrayList<Template>());

        templateAdapter.setOnItemClickListener(template -> {
            // A tap opens a web preview built from the template's flow index URL.
            MedclipsWebViewActivity.start(this, AppUrls.patientPreviewTemplateUrl(template.getFlowIndexUrl()));
        });
        // Looks the view up directly when the ButterKnife field is still null.
        if(templateRecyclerView==null){
            templateRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.template_recycler_view);
        }

        templateRecyclerView.setAdapter(templateAdapter);
        templateRecyclerView.setAutoLoadMoreEnable(true);
        templateListPresenter = new TemplateListPresenter(this,new TemplateDataSource());
        templateRecyclerView.addItemDecoration(
                new PatientItemDecoration(this, R.dimen.applicant_list_divider_height));


        // The offset is the current row count, so with 100 rows the next request starts at 100.
        // postDelayed puts off the request by 200 ms through the view's handler.
        templateRecyclerView.setLoadMoreListener(() -> {
            templateRecyclerView.postDelayed(() ->
                    templateListPresenter.loadTemplates(
                            templateAdapter.getItemCount()),
                    200
            );
        });

        // Records a page view under this page's analytics labels.
        MedChartDataAnalyzer.trackPageView("模板库页", "", "患者");
    }


    private void initTitleBar() {
        // The left title button closes this screen, and the right one opens
        // SelectedTemplateActivity.
        templateTitle.setButtonClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {

                finish();
            }

            @Override
            public void onRightClick() {
                Intent intent = new Intent(TemplateListActivity.this, SelectedTemplateActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void showTemplate(List<Template> templates) {
        templateAdapter.addTemplates(templates);
        // More pages are expected only when a full page of 50 came back, so a page of 37 turns
        // load-more off.
        templateRecyclerView.notifyMoreFinish(templates.size() == 50);
    }

    @Override
    public void showError(int errorMessage) {
        if (templateRecyclerView != null) {
            // Passing true keeps load-more available after a failure, so a later scroll tries
            // again. The null check covers the case where the view field is unset.
            templateRecyclerView.notifyMoreFinish(true);
        }
        ToastWrapper.warn(errorMessage);
    }

    @OnClick(R.id.template_feedback)
    void onClick() {
        // Opens the feedback form in a web view and records the click.
        CommonWebViewActivity.start(this, "https://forms.example/f/9vdF7l");
        MedChartDataAnalyzer.trackClick("模板库页", "定制模板", "", "患者");
    }
}
