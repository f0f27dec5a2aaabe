/*
 * Fetches pages of library templates for the list screen. loadTemplates checks connectivity, then
 * subscribes to the DataSource page at the given offset. It hands the templates to the viewer's
 * showTemplate, or an error message id to showError.
 */
package com.seltetro.patient.recordlist.template;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.http.SafetyAction1;
import com.seltetro.patient.model.template.Template;

import java.util.List;

public class TemplateListPresenter {

    TemplateViewer templateViewer;
    DataSource templateDataSource;


    public TemplateListPresenter(TemplateViewer templateViewer, DataSource templateDataSource) {
        this.templateViewer = templateViewer;
        this.templateDataSource = templateDataSource;
    }

    public void loadTemplates(int offset){

        if (!NetworkUtils.isNetworkConnected()) {
            // When offline, the viewer gets the network error through showError. On the list
            // screen this keeps load-more enabled, so a later scroll tries again.
            templateViewer.showError(R.string.network_error);
            return;
        }

        templateDataSource.loadTemplate(offset)
                .subscribe(new SafetyAction1<List<Template>>() {
                    @Override
                    public void onRealCall(List<Template> templates) {
                        templateViewer.showTemplate(templates);
                    }
                }, throwable -> templateViewer.showError(R.string.load_template_failed));


    }

    public interface TemplateViewer{
        void showTemplate(List<Template> templates);
        void showError(int errorMessage);

    }
}
