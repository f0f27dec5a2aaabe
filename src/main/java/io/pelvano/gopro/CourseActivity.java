package io.pelvano.gopro;

import android.app.Activity;
import android.content.Intent;

import io.pelvano.gopro.activity.CourseRecordActivity;

/**
 * The course (PPT) recording screen as the course library and the web plug-in open it; the
 * recording itself is CourseRecordActivity's. The eight-argument start is CourseRecordActivity's
 * own. The course-library start also names the project and the workflow context the course
 * belongs to.
 */
public class CourseActivity extends CourseRecordActivity {

    public static void start(Activity activity, String pptUid, String projectId, String contextId, String pptName,
                             String pptImages) {
        Intent intent = new Intent(activity, CourseActivity.class);
        intent.putExtra("pptUid", pptUid);
        intent.putExtra("pptName", pptName);
        intent.putExtra("pptImages", pptImages);
        intent.putExtra("projectId", projectId);
        intent.putExtra("contextId", contextId);
        activity.startActivity(intent);
    }
}
