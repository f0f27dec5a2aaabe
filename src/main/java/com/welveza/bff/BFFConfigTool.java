package com.welveza.bff;

import android.content.Context;

import com.welveza.bff.module.project.config.PatientProjectConfig;
import com.welveza.bff.module.project.config.ProjectConfigStatus;
import com.welveza.bff.network.BFFHttpClient;

import rx.Observable;

/**
 * Project configuration through the BFF. Results arrive on the main thread.
 */
public class BFFConfigTool {

    /**
     * The status of the given config items (comma separated) of a project.
     */
    public static Observable<ProjectConfigStatus> getConfigStatus(Context context, String projectId, String configItems) {
        return BFFHttpClient.request(BFFHttpClient.getConfigService(context).getStatusList(projectId, configItems));
    }

    public static Observable<PatientProjectConfig> getPatientConfigByProjectId(Context context, int version,
                                                                               String projectId, String scene) {
        return BFFHttpClient.request(BFFHttpClient.getConfigService(context)
                .getPatientConfigByProjectId(version, projectId, scene));
    }
}
