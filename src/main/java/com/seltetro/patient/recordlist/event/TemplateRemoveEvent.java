package com.seltetro.patient.recordlist.event;

import com.seltetro.patient.model.template.Template;

/**
 * Posted when a template is removed from the patient's templates.
 */
public class TemplateRemoveEvent {
    private Template template;

    public Template getTemplate() {
        return template;
    }

    public TemplateRemoveEvent(Template template) {
        this.template = template;
    }
}
