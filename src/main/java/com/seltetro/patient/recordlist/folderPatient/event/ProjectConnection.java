package com.seltetro.patient.recordlist.folderPatient.event;

/**
 * Names the MQTT topic on which a project's (sponsor space's) changes are pushed, next to the
 * user's own "/message/common/topic/{userId}".
 */
public class ProjectConnection {

    public static String getProjectTopic(String projectId) {
        return "/message/project/topic/" + projectId;
    }
}
