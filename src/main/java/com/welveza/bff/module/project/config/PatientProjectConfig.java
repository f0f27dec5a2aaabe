package com.welveza.bff.module.project.config;

import java.util.List;

/**
 * The patient form a project asks for.
 */
public class PatientProjectConfig {
    private List<PatientInputMeta> meta;

    public List<PatientInputMeta> getMeta() {
        return meta;
    }
}
