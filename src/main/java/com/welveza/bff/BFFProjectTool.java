package com.welveza.bff;

import android.content.Context;

import com.welveza.bff.module.project.ProjectUnreadCountBean;
import com.welveza.bff.module.project.ProjectUnreadCountBody;
import com.welveza.bff.module.project.config.ProjectEntryConfig;
import com.welveza.bff.module.project.config.ProjectFaceConfig;
import com.welveza.bff.network.BFFHttpClient;

import java.util.List;

import rx.Observable;

/**
 * Project entry, face verification and unread counters through the BFF. Results arrive on the
 * main thread.
 */
public class BFFProjectTool {

    public static Observable<ProjectEntryConfig> getEntryConfig(Context context, String projectId) {
        return BFFHttpClient.request(BFFHttpClient.getProjectService(context).getEntryConfig(projectId));
    }

    public static Observable<ProjectFaceConfig> getFaceVerConfig(Context context, String projectId) {
        return BFFHttpClient.request(BFFHttpClient.getProjectService(context).getFaceVerConfig(projectId));
    }

    /**
     * Unread counts of the given projects.
     */
    public static Observable<List<ProjectUnreadCountBean>> getProjectUnreadCount(Context context, List<String> projectIds) {
        ProjectUnreadCountBody body = new ProjectUnreadCountBody();
        body.setProjectIds(projectIds);
        return BFFHttpClient.request(BFFHttpClient.getProjectService(context).getProjectUnreadTotal(body));
    }
}
