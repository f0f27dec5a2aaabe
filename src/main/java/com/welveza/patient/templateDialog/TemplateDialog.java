/*
 * Shows a bottom dialog that lists form templates for one patient and opens the one the user taps.
 * Templates go through a TemplateAdapter into a ListView that is built in onCreate. A tap either
 * dispatches the template's action URI or opens a web view with the flow URL, which templateUrl
 * extends with the patient id. The tap is recorded through MedChartDataAnalyzer, and then the
 * dialog closes. The confirm button opens the template list screen unless isHideAdded hides it.
 */
package com.welveza.patient.templateDialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.patient.Template;
import com.welveza.patient.track.MedChartDataAnalyzer;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.BottomCustomDialog;
import com.obleren.xDesign.scheme.XSLScheme;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateDialog extends BottomCustomDialog {

    private List<Template> templates;
    private ListView listView;
    private TemplateAdapter adapter;
    private int patientId;
    /**
     * When true, the confirm button is set to GONE, so the dialog only offers selection.
     */
    private boolean isHideAdded;// 隐藏添加模板

    public TemplateDialog(Context context, List<Template> templates, int patientId, boolean isHideAdded) {
        super(context);
        this.templates = templates;
        this.patientId = patientId;
        this.isHideAdded = isHideAdded;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the list after super.onCreate, because it uses tvTitle, tvConfirm and
        // bottomContent from the base dialog.
        initListView();
    }

    private void initListView() {
        tvTitle.setText("选择表单模板");
        tvConfirm.setText("添加模板");
        // Visibility is read once here, so changing isHideAdded after onCreate has no effect.
        tvConfirm.setVisibility(isHideAdded ? View.GONE : View.VISIBLE);

        listView = new ListView(getContext());
        listView.setDividerHeight(0);
        setAdapter();
        bottomContent.setMinimumHeight(ScreenUtil.dip2px(getContext(), 300));
        setBottomContentView(listView);

        tvConfirm.setOnClickListener(v -> {
            MedChartDataAnalyzer.trackClick("患者详情页", "添加模板", "", "患者");
            // The action string is prefixed with the app name from PackageUtil, so the target
            // screen resolves inside this app.
            Intent intent = new Intent(PackageUtil.getAppName(getContext()) + ".app.templateList");
            getContext().startActivity(intent);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            Template data = adapter.getItem(position);
            if (data == null) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }

            // A null maxUsageCount means no limit, and only exactly 0 blocks the template. The
            // dialog then stays open.
            if (data.getMaxUsageCount() != null && data.getMaxUsageCount() == 0) {
                XToast.makeText(getContext(), "该模板已达使用上限").show();
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }

            // actionUri takes precedence over flowIndexUrl. If both are empty, nothing opens, but
            // the click is still tracked and the dialog closes.
            if (!TextUtils.isEmpty(data.getActionUri())) {
                try {
                    XSLScheme.dispatch(getContext(), Uri.parse(data.getActionUri()));
                } catch (Exception e) {
                    e.printStackTrace();
                    XToast.makeText(getContext(), "模板打开失败").show();
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    // On a dispatch failure, the method returns before tracking and dismissing, so
                    // the dialog stays visible.
                    return;
                }
            } else if (!TextUtils.isEmpty(data.getFlowIndexUrl())) {
                // 获取模板地址
                Intent intent = new Intent(PackageUtil.getAppName(getContext()) + ".app.webview");
                intent.putExtra("url", templateUrl(data.getFlowIndexUrl(), patientId));
                getContext().startActivity(intent);
            }

            trackTemplateClick(data);

            dismiss();
            // Every exit path calls trackListView, including the early returns.
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });
    }

    /**
     * Copies into the list held since construction rather than replacing it, then rebuilds the
     * adapter. listView is created in onCreate, so onCreate must have run first.
     */
    public void setTemplates(List<Template> templates) {
        this.templates.clear();
        if (templates != null) {
            this.templates.addAll(templates);
        }
        setAdapter();
    }

    private void setAdapter() {
        adapter = new TemplateAdapter(getContext(), templates);
        listView.setAdapter(adapter);
    }

    private void trackTemplateClick(Template template) {
        Map<String, Object> event = new HashMap<>();
        event.put("page", "患者详情页");
        event.put("description", "已选模板");
        event.put("item_nid", String.valueOf(patientId));
        event.put("template_id", template.getTemplateId());
        event.put("item_title", template.getName());
        event.put("item_type", "患者");

        MedChartDataAnalyzer.trackClick(event);
    }

    public static String templateUrl(String url, int patientId) {
        StringBuilder stringBuilder = new StringBuilder(url);
        // Only a "?" after index 0 counts as an existing query. For example, "/flow?a=1" with
        // patient 7 gives "/flow?a=1&type=flow-patient&patientId=7", while "/flow" gives
        // "/flow?type=flow-patient&patientId=7".
        if (url.indexOf("?") > 0) {
            stringBuilder.append("&");
        } else {
            stringBuilder.append("?");
        }
        stringBuilder.append("type=flow-patient&patientId=").append(patientId);
        return stringBuilder.toString();
    }

}
