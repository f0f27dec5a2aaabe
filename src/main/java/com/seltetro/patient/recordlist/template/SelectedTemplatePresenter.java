/*
 * Loads the user's selected templates and removes one on request, reporting each result to a
 * TemplateViewer. Both actions check connectivity first and stop there when offline. Otherwise
 * they subscribe to a DataSource observable and turn success, failure or error into viewer calls.
 */
package com.seltetro.patient.recordlist.template;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.patient.model.template.Template;

import java.util.List;

public class SelectedTemplatePresenter {

    TemplateViewer templateViewer;
    DataSource templateDataSource;


    public SelectedTemplatePresenter(TemplateViewer templateViewer, DataSource templateDataSource) {
        this.templateViewer = templateViewer;
        this.templateDataSource = templateDataSource;
    }

    public void loadTemplates() {
        if(!NetworkUtils.isNetworkConnected()){

            // When offline, loading uses the viewer's own network-error display, while removal
            // shows a toast instead.
            templateViewer.showNetError();
            return;
        }
        // Only the first page is requested, offset 0 with at most 50 items, and nothing here asks
        // for later pages.
        templateDataSource.loadSelectedTemplate(0,50)
                .subscribe(templates -> {
                    templateViewer.showTemplate(templates);
                }, throwable -> {
                    templateViewer.showError(R.string.load_template_failed);
                });

    }

    public void removeSelectedTemplate(String templateId,int position) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.warn(R.string.common_check_network_failed);
            return;
        }
        // The row is removed only after the call emits true. A false value or an error keeps the
        // row and shows the failure message.
        templateDataSource.removeTemplate(templateId)
        .subscribe(aBoolean -> {
            if (Boolean.TRUE.equals(aBoolean)) {
                templateViewer.removeTemplate(position);
            } else {
                templateViewer.showError(R.string.remove_template_failed);
            }
        },throwable -> {
            templateViewer.showError(R.string.remove_template_failed);
        });
    }

    /**
     * The screen implements this interface. removeTemplate receives the same adapter position that
     * was passed into removeSelectedTemplate.
     */
    public interface TemplateViewer{
        void showTemplate(List<Template> templates);
        void showError(int errorMessage);
        void showNetError();
        void removeTemplate(int adapterPosition);
    }
}
