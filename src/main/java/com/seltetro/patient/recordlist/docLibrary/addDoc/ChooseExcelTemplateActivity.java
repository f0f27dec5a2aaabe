/*
 * Lets the user pick one Excel template for a project and then go on to choosing patients.
 * onCreate reads the project id extra, binds the views, wires the list and buttons, then requests
 * the template list. The response fills the adapter; tapping a row opens a file preview, and
 * checking a row recolors the next button. Next starts ChoosePatientActivity for a result, and a
 * result code of RESULT_CODE_SUCESS closes this screen too.
 */
package com.seltetro.patient.recordlist.docLibrary.addDoc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.office.FilePreviewActivity;
import com.seltetro.patient.recordlist.docLibrary.model.ExcelTemplate;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.RxUtils;
import com.obleren.xDesign.customview.TopBarView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ChooseExcelTemplateActivity extends BaseActivity {
    /**
     * Request code passed to ChoosePatientActivity; onActivityResult checks only the result code,
     * not this value.
     */
    public static final int REQUEST_CODE_PATIENT = 21;
    public static final int RESULT_CODE_SUCESS = 11;

    @BindView(com.obleren.R.id.title_bar)
    TopBarView titleBar;
    @BindView(R.id.excel_list)
    ListView excelList;
    @BindView(io.pelvano.gopro.R.id.next)
    TextView next;
    private ChooseExcelAdapter adapter;
    private String projectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_excel_template);

        projectId = getIntent().getStringExtra("projectId");
        // Binding must follow setContentView and come before initView, which uses the bound
        // fields.
        ButterKnife.bind(this);
        initView();
        loadData();
    }

    private void initView() {
        titleBar.setTitle("选择Excel模板");
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                ChooseExcelTemplateActivity.this.finish();
            }

            @Override
            public void rightClick() {

            }
        });
        adapter = new ChooseExcelAdapter(new ArrayList<ExcelTemplate>(), new ChooseExcelAdapter.Callback() {
            @Override
            public void itemChecked() {
                // Guards against next having been cleared before a checked callback arrives.
                if (null != next) {
                    next.setBackgroundColor(getResources().getColor(com.obleren.userinfoconfig.R.color.main_color));
                }
            }
        });
        // The list starts empty, so the empty view shows until loadData fills the adapter.
        excelList.setEmptyView(findViewById(R.id.empty_view));
        excelList.setAdapter(adapter);
        excelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExcelTemplate excelTemplate = (ExcelTemplate) adapter.getItem(position);
                // This handler only previews the file; changes of selection come from the checkbox
                // listener in the adapter.
                FilePreviewActivity.show(ChooseExcelTemplateActivity.this, excelTemplate.getExcelUrl(), excelTemplate.getExcel(), excelTemplate.getExcelUid(),excelTemplate.getName());
                SensorsDataAutoTrackHelper.trackListView(parent,view,position);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExcelTemplate excelTemplate = adapter.getCheckedExcelTemplate();
                // With nothing checked, the button does nothing beyond tracking the click.
                if (null != excelTemplate) {
                    ChoosePatientActivity.start(ChooseExcelTemplateActivity.this, excelTemplate.getDefindUids(), excelTemplate.getExcelUid(), projectId, excelTemplate.getName(), REQUEST_CODE_PATIENT);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void loadData() {
        // throttleFirst passes the first emission and drops any others within the following
        // second.
        addSubscription(HttpClient.getCreateExcelService().getTemplateList(
                projectId)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe((list) -> {
                    // Errors are printed and shown in a toast. The list then stays empty and the empty view shows.
                    adapter.updateDatasource(list);
                }, (e) -> {
                    e.printStackTrace();
                    Toast.makeText(ChooseExcelTemplateActivity.this, "模板加载失败", Toast.LENGTH_SHORT).show();
                }));
    }

    /**
     * Needs an Activity because the screen is started for a result under the caller's request
     * code.
     */
    public static void start(Activity context, String projectId, int requestCode) {
        Intent intent = new Intent(context, ChooseExcelTemplateActivity.class);
        intent.putExtra("projectId", projectId);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; only RESULT_CODE_SUCESS (11) from a started screen
        // finishes this one.
        if (resultCode == RESULT_CODE_SUCESS) {
            finish();
        }
    }
}
