/*
 * Routes videoRecorder-host URIs to video, course and live screens. Most branches copy query
 * parameters straight into an activity start call. liveCourse, courseDetail and playback pick
 * between a TRTC screen and a plain video-live screen by the liveType parameter. normalRecord asks
 * for storage, camera and audio permissions before it opens the camera recorder. The paths are
 * tested in one if-else chain, and unknown paths do nothing.
 */
package com.seltetro.cooperation.schemeAction;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.seltetro.patient.courseLibrary.CourseLibraryActivity;
import com.seltetro.patient.courseLibrary.ToVideoOrCourseLibraryActivity;
import com.seltetro.patient.courseLibrary.VideoLibraryPlusActivity;
import com.seltetro.patient.trtcvideolive.TRTCVideoLiveDetailActivity;
import com.seltetro.patient.trtcvideolive.TRTCVideoLiveListActivity;
import com.seltetro.patient.trtcvideolive.TRTCVideoLiveReplayActivity;
import com.seltetro.patient.videoLive.MyVideoLiveActivity;
import com.seltetro.patient.videoLive.VideoLiveDetailActivity;
import com.seltetro.patient.videoLive.VideoLiveReplayActivity;
import com.welveza.utils.PermissionUtils;
import com.obleren.xDesign.scheme.SchemeAction;

import io.pelvano.gopro.activity.CameraVideoActivity;

public class VideoRecorderSchemeAction implements SchemeAction {

    public static final String URI_HOST_NAME = "videoRecorder";
    public static final String URI_PATH_ACTION_SHEET = "/actionSheet";
    public static final String URI_PATH_PLAYBACK = "/playback";
    public static final String URI_PATH_VIDEO_LIBRARY = "/videoLibrary";
    public static final String URI_PATH_COURSEWARE = "/courseware";
    public static final String URI_PATH_NORMALRECORD = "/normalRecord";
    public static final String URI_PATH_LIVE_COURSE = "/liveCourse";
    public static final String URI_PATH_COURSE_DETAIL = "/courseDetail";
    public static final String URI_PATH_CREATE_LIVE = "/createLive";

    @Override
    public void doAction(Context context, Uri uri) {
        String path = uri.getPath();

        if (URI_PATH_ACTION_SHEET.equals(path)) {
            // actionSheet passes the four ids to ToVideoOrCourseLibraryActivity as read, with null
            // for any that are absent.
            String projectId = uri.getQueryParameter("projectId");
            String contextId = uri.getQueryParameter("contextId");
            String contextType = uri.getQueryParameter("contextType");
            String patientId = uri.getQueryParameter("patientId");
            ToVideoOrCourseLibraryActivity.go(context, projectId, contextId, contextType, patientId);
        } else if (URI_PATH_VIDEO_LIBRARY.equals(path)) {
            String projectId = uri.getQueryParameter("projectId");
            String contextId = uri.getQueryParameter("contextId");
            String contextType = uri.getQueryParameter("contextType");

            VideoLibraryPlusActivity.start(context, projectId, contextId, contextType);
        } else if (URI_PATH_COURSEWARE.equals(path)) {
            String projectId = uri.getQueryParameter("projectId");
            String contextId = uri.getQueryParameter("contextId");
            final String patientId = uri.getQueryParameter("patientId");

            CourseLibraryActivity.start(context, projectId, contextId, patientId);
        } else if (URI_PATH_LIVE_COURSE.equals(path)) {
            String projectId = uri.getQueryParameter("projectId");
            String contextId = uri.getQueryParameter("contextId");
            String roomType = uri.getQueryParameter("liveType");
            // Only the exact, case-sensitive value TRTC selects the TRTC screen, so liveType=trtc
            // or a missing liveType falls to MyVideoLiveActivity. The isEmpty check keeps a null
            // value from reaching equals.
            if (!TextUtils.isEmpty(roomType) && roomType.equals("TRTC")) {
                TRTCVideoLiveListActivity.start(context, projectId, contextId);
            } else {
                MyVideoLiveActivity.start(context, projectId, contextId);
            }
        } else if (URI_PATH_CREATE_LIVE.equals(path)) {
            // A non-empty liveType is forwarded through the five-argument overload. Without it the
            // four-argument overload runs and no live type is passed.
            if (!TextUtils.isEmpty(uri.getQueryParameter("liveType"))) {
                CourseLibraryActivity.createVideoLive(context, uri.getQueryParameter("projectId"), uri.getQueryParameter("contextId"), uri.getQueryParameter("patientId"), uri.getQueryParameter("liveType"));
            } else {
                CourseLibraryActivity.createVideoLive(context, uri.getQueryParameter("projectId"), uri.getQueryParameter("contextId"), uri.getQueryParameter("patientId"));
            }
        } else if (URI_PATH_COURSE_DETAIL.equals(path)) {
            String roomType = uri.getQueryParameter("liveType");
            if (!TextUtils.isEmpty(roomType) && roomType.equals("TRTC")) {
                String roomId = uri.getQueryParameter("roomId");
                // A TRTC detail needs a roomId, and when it is missing or empty the method returns
                // without opening anything. A non-empty value must still be a decimal integer for
                // Integer.valueOf.
                if (TextUtils.isEmpty(roomId)) {
                    return;
                }
                String patientId = uri.getQueryParameter("patientId");
                TRTCVideoLiveDetailActivity.start(context, Integer.valueOf(roomId), patientId, uri.getQueryParameter("contextId"));
            } else {
                String courseId = uri.getQueryParameter("courseId");
                // In the non-TRTC branch the project id is read from the contextId parameter, not
                // from projectId, and the patientId value is passed as the third argument.
                String projectId = uri.getQueryParameter("contextId");
                String param = uri.getQueryParameter("patientId");
                VideoLiveDetailActivity.start(context, courseId, projectId, param);
            }
        } else if (URI_PATH_PLAYBACK.equals(path)) {
            String roomType = uri.getQueryParameter("liveType");
            if (!TextUtils.isEmpty(roomType) && roomType.equals("TRTC")) {
                // A missing or non-numeric roomId both end the method quietly here, because
                // Integer.valueOf throws NumberFormatException for null as well as for bad digits.
                String roomId = uri.getQueryParameter("roomId");
                Integer replayRoomId;
                try {
                    replayRoomId = Integer.valueOf(roomId);
                } catch (NumberFormatException e) {
                    return;
                }
                TRTCVideoLiveReplayActivity.start(context, replayRoomId, uri.getQueryParameter("contextId"), uri.getQueryParameter("patientId"));
            } else {
                String courseId = uri.getQueryParameter("courseId");
                // As in courseDetail, the non-TRTC replay takes its project id from contextId.
                String projectId = uri.getQueryParameter("contextId");
                VideoLiveReplayActivity.start(context, courseId, projectId);
            }
        } else if (URI_PATH_NORMALRECORD.equals(path)) {
            // The recorder opens only from onGranted, which may run later; the captured uri is
            // read for projectId at that time. A denial opens nothing. The context must be an
            // Activity.
            PermissionUtils.checkStorageAndCameraAndAudio((Activity) context, new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    CameraVideoActivity.start(context, uri.getQueryParameter("projectId"));
                }

                @Override
                public void onDenied() {

                }
            });
        }
    }

    @Override
    public String getHostName() {
        return URI_HOST_NAME;
    }
}
