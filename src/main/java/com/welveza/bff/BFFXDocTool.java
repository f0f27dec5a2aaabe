package com.welveza.bff;

import android.content.Context;

import com.welveza.bff.module.xDoc.CourseDeletePreCheckResult;
import com.welveza.bff.module.xDoc.CourseDetail;
import com.welveza.bff.module.xDoc.CourseTransformResult;
import com.welveza.bff.module.xDoc.CourseTransformTaskDetail;
import com.welveza.bff.module.xDoc.CreateCoursewareBean;
import com.welveza.bff.network.BFFHttpClient;

import rx.Observable;

/**
 * Coursewares through the BFF. Results arrive on the main thread.
 */
public class BFFXDocTool {

    public static Observable<CourseDetail> getCourseDetail(Context context, String coursewareId) {
        return BFFHttpClient.request(BFFHttpClient.getXDocService(context).getCourseDetail(coursewareId));
    }

    public static Observable<CourseTransformTaskDetail> getCourseTransformById(Context context, String taskId) {
        return BFFHttpClient.request(BFFHttpClient.getXDocService(context).getCourseTransformById(taskId));
    }

    public static Observable<CourseTransformResult> pptTransform(Context context, CreateCoursewareBean bean) {
        return BFFHttpClient.request(BFFHttpClient.getXDocService(context).pptTransform(bean));
    }

    public static Observable<CourseDeletePreCheckResult> courseDeletePreCheck(Context context, String[] mediaIds) {
        return BFFHttpClient.request(BFFHttpClient.getXDocService(context).courseDeletePreCheck(mediaIds));
    }
}
