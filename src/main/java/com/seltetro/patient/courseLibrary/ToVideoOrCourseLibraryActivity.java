/*
 * A chooser screen that receives project, context, context-type and patient IDs as intent extras.
 * Depending on the button pressed, it forwards them to the course library or the video library and
 * then closes itself.
 */
package com.seltetro.patient.courseLibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.drarorel.dossier.R;

public class ToVideoOrCourseLibraryActivity extends AppCompatActivity {

    private String projectId;
    private String contextId;
    private String contextType;
    private String patientId;

    /**
     * The extra keys written here must match the ones read in onCreate.
     */
    public static void go(Context context, String projectId, String contextId, String contextType, String patientId) {
        Intent intent = new Intent(context, ToVideoOrCourseLibraryActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("key_contextId", contextId);
        intent.putExtra("key_contextType", contextType);
        intent.putExtra("KEY_PATIENT_ID", patientId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_video_or_course_library);
        Intent intent = getIntent();
        projectId = intent.getStringExtra("KEY_PROJECT_ID");
        contextId = intent.getStringExtra("key_contextId");
        contextType = intent.getStringExtra("key_contextType");
        patientId = intent.getStringExtra("KEY_PATIENT_ID");
    }

    /**
     * The course library gets the patient ID but no context type; the video library in
     * toVideoLibrary gets the context type but no patient ID.
     */
    public void toCourseLibrary(View view) {
        CourseLibraryActivity.start(this, projectId,contextId,patientId);
        // Finishing removes the chooser, so going back from the opened library skips it.
        finish();
    }

    public void toVideoLibrary(View view) {
        VideoLibraryPlusActivity.start(this, projectId, contextId, contextType);
        finish();
    }

    /**
     * Cancel and back both hide the ll_content container before the screen closes.
     */
    public void cancel(View view) {
        findViewById(R.id.ll_content).setVisibility(View.GONE);
        finish();
    }

    @Override
    public void onBackPressed() {
        findViewById(R.id.ll_content).setVisibility(View.GONE);
        super.onBackPressed();
    }
}
